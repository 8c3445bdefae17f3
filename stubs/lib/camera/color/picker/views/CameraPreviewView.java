/*
 * Stand-in for the camera colour picker library's preview view, which is not served: shows the
 * camera's preview and reports the colour at the centre of each NV21 frame to its listener.
 */
package lib.camera.color.picker.views;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraPreviewView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final Camera camera;
    private OnColorSelectedListener listener;

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    public CameraPreviewView(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
        camera.setPreviewCallback(this);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (listener == null || data == null) return;
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width, height = size.height;
        if (data.length < width * height * 3 / 2) return;
        int x = width / 2, y = height / 2;
        int luma = data[y * width + x] & 0xFF;
        int chroma = width * height + (y / 2) * width + (x & ~1);
        int v = (data[chroma] & 0xFF) - 128;
        int u = (data[chroma + 1] & 0xFF) - 128;
        listener.onColorSelected(Color.rgb(clamp(luma + 1.402f * v), clamp(luma - 0.344f * u - 0.714f * v), clamp(luma + 1.772f * u)));
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
