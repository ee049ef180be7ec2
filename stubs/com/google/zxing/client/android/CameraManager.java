// Stand-in for the camera manager of the zxing camera-activity library (com.google.zxing.client.android, not
// served by any registry): a camera device stand-in. There is no real camera; while the preview runs, each
// frame handed to deliverFrame (by a test or the start) goes to the preview listener, as camera frames would.
package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;

/** 相机替身：预览期间把交给它的画面转给监听者（扫码界面）。 */
public class CameraManager {

    /** Receives the preview frames. */
    public interface FrameListener {
        void onFrame(Bitmap frame);
    }

    private FrameListener listener;
    private SurfaceHolder holder;

    /** Opens the "camera" on the preview surface; frames go to the listener from now on. */
    public void startPreview(SurfaceHolder holder, FrameListener listener) {
        this.holder = holder;
        this.listener = listener;
    }

    public void stopPreview() {
        holder = null;
        listener = null;
    }

    public boolean isPreviewing() {
        return listener != null;
    }

    /** Hands one camera frame to the preview listener; ignored while the preview is stopped. */
    public void deliverFrame(Bitmap frame) {
        FrameListener l = listener;
        if (l != null) {
            l.onFrame(frame);
        }
    }
}
