/*
 * Stand-in for the camera colour picker library's helpers, which are not served: choose a preview
 * size, turn the preview with the display, and fit the preview into a container.
 */
package lib.camera.color.picker.utils;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

public final class CameraUtils {
    private CameraUtils() {
    }

    /** The size whose aspect ratio is nearest the container's, seen upright when portrait. */
    public static Camera.Size getBestPreviewSize(List<Camera.Size> sizes, int width, int height, boolean portrait) {
        double target = portrait ? (double) height / Math.max(1, width) : (double) width / Math.max(1, height);
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (best == null || Math.abs((double) size.width / size.height - target)
                    < Math.abs((double) best.width / best.height - target)) {
                best = size;
            }
        }
        return best;
    }

    public static void setDisplayOrientation(Activity activity, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180 : rotation == Surface.ROTATION_270 ? 270 : 0;
        camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
    }

    /** The largest width and height with the preview's aspect ratio that fit the container. */
    public static int[] getPreviewDimensions(Camera.Size size, int width, int height, boolean portrait) {
        double ratio = portrait ? (double) size.height / size.width : (double) size.width / size.height;
        if (width / ratio <= height) return new int[]{width, (int) (width / ratio)};
        return new int[]{(int) (height * ratio), height};
    }
}
