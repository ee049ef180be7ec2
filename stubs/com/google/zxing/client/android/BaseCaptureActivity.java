// Stand-in for BaseCaptureActivity of the zxing camera-activity library (com.google.zxing.client.android, not
// served by any registry): the scan screen base. From onResume to onPause it previews through the camera
// stand-in (CameraManager); each frame handed in is decoded with zxing core, and a decoded code goes to
// dealDecode. After a hit, scanning waits until reScan(), as the library does.
package com.google.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/** 扫码界面基类：相机画面交给 zxing 解码，解出后回调 dealDecode。 */
public abstract class BaseCaptureActivity extends Activity implements CameraManager.FrameListener {
    protected CameraManager cameraManager;
    private boolean scanning;
    private ToneGenerator beep;

    /** The surface the camera previews on. */
    public abstract SurfaceView getSurfaceView();

    /** Called on the main thread with each decoded code, the frame it came from and the frame's scale. */
    public abstract void dealDecode(Result rawResult, Bitmap barcode, float scaleFactor);

    @Override
    protected void onResume() {
        super.onResume();
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
        cameraManager.startPreview(getSurfaceView().getHolder(), this);
        beep = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        scanning = true;
    }

    @Override
    protected void onPause() {
        scanning = false;
        cameraManager.stopPreview();
        beep.release();
        beep = null;
        super.onPause();
    }

    @Override
    public void onFrame(final Bitmap frame) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!scanning) {
                    return;
                }
                Result result = decode(frame);
                if (result != null) {
                    scanning = false;
                    dealDecode(result, frame, 1f);
                }
            }
        });
    }

    private static Result decode(Bitmap frame) {
        int w = frame.getWidth();
        int h = frame.getHeight();
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
        } catch (NotFoundException e) {
            return null; // 此帧没有码，等下一帧
        }
    }

    /** Scans again after a decoded code was handled. */
    public void reScan() {
        scanning = cameraManager.isPreviewing();
    }

    /** Beeps and/or vibrates to confirm a scan. */
    public void playBeepSoundAndVibrate(boolean playBeep, boolean vibrate) {
        if (playBeep && beep != null) {
            beep.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
        if (vibrate) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200);
        }
    }
}
