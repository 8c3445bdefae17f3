/*
 * Shows a live camera preview and tracks the color under a pointer ring. That color goes to a
 * Bluetooth device on every report when auto-select is on, or when the preview is tapped.
 * PreviewTask opens and sizes the camera off the main thread, then onPostExecute hands it to a
 * CameraPreviewView. The view reports colors back through onColorSelected and taps through
 * onClick. startPreview and stopPreview bracket the camera's life, guarded by previewStarted. They
 * are driven from onResume, onPause and setUserVisibleHint, so the camera is opened when the page
 * is both resumed and visible and released on pause or when hidden.
 */
package com.ixnenia.smartd.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixnenia.smartd.rgb_lighting.R;

import lib.camera.color.picker.utils.CameraUtils;
import lib.camera.color.picker.views.CameraPreviewView;

/**
 * A {@link Fragment} for selecting colors with a camera preview.
 */
public class CameraColorPickerFragment extends BaseDeviceFragment implements CameraPreviewView.OnColorSelectedListener, View.OnClickListener {
    /**
     * Log tag shared with the inner PreviewTask.
     */
    protected static final String TAG = CameraColorPickerFragment.class.getSimpleName();
    /**
     * The five bound views are filled by ButterKnife.bind in bindViews during onCreateView and are
     * null before that.
     */
    @Bind(R.id.btn_toggle_auto_select) SwitchCompat toggleButtonAutoSelect;
    @Bind(R.id.activity_color_picker_preview_container) protected FrameLayout mPreviewContainer;
    @Bind(R.id.activity_color_picker_color_preview)     protected View mPickedColorPreview;
    @Bind(R.id.activity_color_picker_animated_preview)       protected View mPickedColorPreviewAnimated;
    @Bind(R.id.activity_color_picker_pointer_ring)      protected View mPointerRing;
    /**
     * Animates the property name "pickedColorProgress" on this fragment from 1 to 0;
     * ObjectAnimator resolves such a name through a matching setter by reflection.
     */
    protected ObjectAnimator pickedColorAnimator;
    /**
     * Latest color reported by the preview; a tap commits this value.
     */
    protected int pickedColor;
    /**
     * Color committed by the last tap; the still swatch takes it when the commit animation ends.
     */
    protected int pendingColor;
    /**
     * offsetX and offsetY hold the pointer ring's top-left corner relative to the animated
     * swatch's, in pixels, measured once after the first layout.
     */
    protected float offsetX;
    protected float offsetY;
    /**
     * Whether the torch was last switched on; it picks the next flash mode and the menu icon, and
     * is cleared when the camera is released.
     */
    protected boolean flashOn;
    /**
     * Assigned only in PreviewTask.onPostExecute and nulled in stopPreview, so null means no open
     * camera.
     */
    protected Camera camera;
    protected CameraPreviewView preview;
    /**
     * Most recent task; stopPreview cancels it so a camera opened late is released in onCancelled.
     */
    protected PreviewTask previewTask;
    protected ObjectAnimator saveAnimator;

    /**
     * Keeps startPreview from launching a second task while one run is active; stopPreview and
     * onStop clear it.
     */
    boolean previewStarted = false;

    /**
     * A safe way to get an instance of the Camera object.
     */
    private static Camera openCamera() {
        Camera c = null;
        try {
            // Opens camera id 0. Any failure, such as the camera being busy or absent, is logged
            // and turns into a null return.
            c = Camera.open(0); // attempt to get a Camera instance
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * Each start needs a new PreviewTask, because an AsyncTask instance can be executed only once.
     */
    private void startPreview() {
        Log.i(TAG, "startPreview");
        if(!previewStarted) {
            previewTask = new CameraColorPickerFragment.PreviewTask();
            previewTask.execute();
            // The task assigns camera later in onPostExecute, so here it is null unless a camera
            // from an earlier run is still held.
            if (camera != null)
                camera.startPreview();

            previewStarted = true;
        }

    }

    /**
     * Safe to call repeatedly: each step checks for null, and the flag is cleared every time.
     */
    private void stopPreview() {

        Log.i(TAG, "stopPreview: ");
        if (previewTask != null) {
            // cancel(true) interrupts the background work. If the task still returns a camera,
            // onCancelled releases it instead of onPostExecute taking it.
            previewTask.cancel(true);
        }
        if (camera != null) {
            camera.stopPreview();
            // The callback is detached before release so preview frames stop reaching the old
            // callback.
            camera.setPreviewCallback(null);
            camera.release();
            // Nulling the field makes toggleFlash a no-op until a new camera arrives.
            camera = null;
            // The torch goes off with the released camera.
            flashOn = false;
        }

        previewStarted = false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Helpers
    ///////////////////////////////////////////////////////////////////////////

    private void requestCameraPermission() {
        // Asks only when CAMERA is not yet granted. The request goes through the activity with
        // code 123, so the answer is delivered to the activity, and this method does not wait for
        // it.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 123);
        }
    }

    @SuppressLint("NewApi")
    protected void measurePointerOffset() {
        // View rectangles are empty until layout, so the measurement waits for the first global
        // layout pass.
        ViewTreeObserver viewTreeObserver = mPointerRing.getViewTreeObserver();

        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // The listener removes itself so the offset is measured only once. The older
                    // method name is used at or below JELLY_BEAN, since the newer one does not
                    // exist before that level.
                    ViewTreeObserver obs = mPointerRing.getViewTreeObserver();
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                        obs.removeGlobalOnLayoutListener(this);
                    } else {
                        obs.removeOnGlobalLayoutListener(this);
                    }
                    Rect pointerRect = new Rect();
                    Rect colorViewRect = new Rect();
                    mPointerRing.getGlobalVisibleRect(pointerRect);
                    mPickedColorPreviewAnimated.getGlobalVisibleRect(colorViewRect);

                    // Example: ring left 300 px and swatch left 250 px give offsetX 50.
                    offsetX = pointerRect.left - colorViewRect.left;
                    offsetY = pointerRect.top - colorViewRect.top;
                }
            });
        }
    }

    @Override
    public void onColorSelected(int color) {
        // Runs for every color report from the preview. With auto-select on, each report is also
        // sent to the device, and an exception, such as no service yet, leaves it unsent without notice.
        pickedColor = color;
        // SRC_ATOP tints only the ring drawable's own pixels, so its shape stays and takes the
        // reported color.
        mPointerRing.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        if(toggleButtonAutoSelect.isChecked()) {
            try {
                // The service is looked up before each send, so a service that became ready after
                // the view was built is still used.
                getBluetoothService();
                bluetoothService.setColor(deviceAddress, color);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Must run after the layout is inflated and before measurePointerOffset, which reads
     * mPointerRing.
     */
    protected void bindViews(View view) {
        ButterKnife.bind(this, view);
    }

    /**
     * Opens and configures the camera in doInBackground. It also computes the preview's layout
     * size there, and attaches both on the main thread in onPostExecute.
     */
    private class PreviewTask extends AsyncTask<Void, Void, Camera> {

        /**
         * Written on the background thread and read in onPostExecute, which runs after
         * doInBackground returns.
         */
        protected FrameLayout.LayoutParams layoutParams;

        @Override
        protected Camera doInBackground(Void... params) {
            Camera result = null;
            try {
                result = openCamera();
                if (result == null) {
                    Log.w(TAG, "doInBackground: camera instance not found.");
                    return null;
                }

                // The container is read from the background thread; if it has not been laid out
                // yet, both sizes are 0.
                int width = mPreviewContainer.getWidth();
                int height = mPreviewContainer.getHeight();
                Camera.Parameters cameraParams = result.getParameters();

                // The chosen supported size is written back to the camera before orientation and
                // layout size are derived from it.
                Camera.Size picked = CameraUtils.getBestPreviewSize(cameraParams.getSupportedPreviewSizes(), width, height, true);
                cameraParams.setPreviewSize(picked.width, picked.height);
                result.setParameters(cameraParams);

                CameraUtils.setDisplayOrientation(getActivity(), result);

                // Element 0 is used as the view width and element 1 as the height.
                int[] previewSize = CameraUtils.getPreviewDimensions(picked, width, height, true);

                layoutParams = new FrameLayout.LayoutParams(previewSize[0], previewSize[1]);
                // Centers the preview in the container when its size differs from the container's.
                layoutParams.gravity = Gravity.CENTER;

                return result;
            } catch (Exception e) {
                e.printStackTrace();
                if (result != null) {
                    result.setPreviewCallback(null);
                    result.stopPreview();
                    result.release();
                    result = null;
                }
            }
            return result;
        }

        @Override
        protected void onCancelled(Camera camera) {
            Log.d(TAG, "onCancelled: ");
            super.onCancelled(camera);
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
            }
        }

        @Override
        protected void onPostExecute(Camera result) {
            super.onPostExecute(result);
            // A task cancelled after its work finished still lands here, so this check keeps it
            // from taking the camera.
            if (!isCancelled()) {
                CameraColorPickerFragment.this.camera = result;
                if (CameraColorPickerFragment.this.camera == null) {
                    Log.w(TAG, "onPostExecute: camera instance not found.");
                    return;
                }
                // Drops the previous preview view so the container holds only one.
                if (CameraColorPickerFragment.this.preview != null) {
                    CameraColorPickerFragment.this.mPreviewContainer.removeView(CameraColorPickerFragment.this.preview);
                }
                CameraColorPickerFragment.this.preview = new CameraPreviewView(getActivity(), CameraColorPickerFragment.this.camera);
                CameraColorPickerFragment.this.preview.setOnColorSelectedListener(CameraColorPickerFragment.this);
                CameraColorPickerFragment.this.preview.setOnClickListener(CameraColorPickerFragment.this);
                // Index 0 puts the preview beneath the ring and swatches from the layout, which
                // are drawn after it.
                CameraColorPickerFragment.this.mPreviewContainer.addView(CameraColorPickerFragment.this.preview, 0, layoutParams);
            } else {
                Log.i(TAG, "onPostExecute: canceled.");
            }
        }
    }

    /**
     * The commit animation runs for 400 ms. The animated swatch shows the color at start and hides
     * again when the run ends or is cancelled.
     */
    protected void setupAnimator() {
        pickedColorAnimator = ObjectAnimator.ofFloat(this, "pickedColorProgress", 1f, 0f);
        pickedColorAnimator.setDuration(400);
        pickedColorAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mPickedColorPreviewAnimated.setVisibility(View.VISIBLE);
                // pickedColor still equals pendingColor at this point, since onColorPicked starts
                // the animation with the tapped color.
                mPickedColorPreviewAnimated.getBackground().setColorFilter(pickedColor, PorterDuff.Mode.SRC_ATOP);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // ObjectAnimator.cancel also calls onAnimationEnd, so a run cut short by a new tap
                // still applies pendingColor, which already holds the new color.
                showPickedColor(pendingColor);
                mPickedColorPreviewAnimated.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mPickedColorPreviewAnimated.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    protected void showPickedColor(int color) {
        mPickedColorPreview.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * A second tap during a run cancels it and restarts from 1, so each tap gives one full 400 ms
     * animation. The color is then sent, and any exception is dropped.
     */
    protected void onColorPicked(int color) {
        pendingColor = color;
        if (pickedColorAnimator.isRunning())
            pickedColorAnimator.cancel();
        pickedColorAnimator.start();
        try {
            getBluetoothService();
            bluetoothService.setColor(deviceAddress, pendingColor);
        } catch (Exception e) {
        }

    }

    /**
     * Reports whether the device has a camera flash feature at all, not whether the open camera
     * supports torch mode.
     */
    protected boolean hasFlash() {
        return getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * The preview is stopped around setParameters, then flashOn is flipped and the menu rebuilt so
     * its icon matches. Example: flashOn false sets FLASH_MODE_TORCH and leaves flashOn true.
     * Without a camera nothing changes.
     */
    protected void toggleFlash() {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            params.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
            camera.stopPreview();
            camera.setParameters(params);
            camera.startPreview();
            flashOn = !flashOn;
            getActivity().invalidateOptionsMenu();
        }
    }

    protected void setupSaveAnimator() {
        // Targets the property name "saveCompletedProgress" from 1 to 0 with the default duration;
        // nothing in this class starts it.
        saveAnimator = ObjectAnimator.ofFloat(this, "saveCompletedProgress", 1f, 0f);
    }



    ///////////////////////////////////////////////////////////////////////////
    // Application life cycle
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onAttach(Context context) {
        Log.i(TAG, "onAttach: ");
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        // Only taps on the current preview view commit, and they commit the last reported color
        // rather than a color at the tap point.
        if (v == preview) {
            onColorPicked(pickedColor);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Without a flash feature no menu is inflated here, so the flash action never appears.
        if (hasFlash()) {
            menu.clear();
            inflater.inflate(R.menu.menu_color_picker, menu);

            MenuItem flashOn = menu.findItem(R.id.menu_color_picker_action_flash);
            // The icon shows what a tap will do: torch on shows the flash-off icon.
            int icon = this.flashOn ? R.drawable.ic_action_flash_off
                    : R.drawable.ic_action_flash_on;
            flashOn.setIcon(ContextCompat.getDrawable(getActivity(), icon));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments are loaded before the animators, menu and views are set up.
        loadArguments(getArguments());
        View view = inflater.inflate(R.layout.fragment_camera_color_picker, container,false);
        setupAnimator();
        setupSaveAnimator();
        setHasOptionsMenu(true);
        bindViews(view);

        // Measured after binding, since the listener is attached to mPointerRing's observer.
        measurePointerOffset();

        return view;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        super.onDestroy();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home closes the whole hosting activity, not just this fragment.
        if (id == android.R.id.home) {
            getActivity().finish();
            return true;
        } else if (id == R.id.menu_color_picker_action_flash) {
            toggleFlash();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        // Releases the camera whenever the fragment pauses, whether or not it is visible.
        stopPreview();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        // The permission request does not block, so startPreview runs right away even on the first
        // launch.
        requestCameraPermission();
        // getUserVisibleHint is true unless a pager set it to false, so a standalone fragment
        // starts the preview here.
        if(getUserVisibleHint())
            startPreview();
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop: ");
        super.onStop();

        // The preview view is detached on stop; the camera itself was already released in onPause.
        if (preview != null) {
            mPreviewContainer.removeView(preview);
            preview = null;
        }
        // Clearing the flag lets the next onResume or visibility change start a fresh task.
        previewStarted = false;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        Log.i(TAG, "setUserVisibleHint: " + visible);
        super.setUserVisibleHint(visible);

        // Visibility changes open or release the camera. Repeated starts are ignored through
        // previewStarted. A page made visible before its views exist starts in onResume.
        if(visible) {
            if (isResumed())
                startPreview();
        } else {
            stopPreview();
        }

    }
}
