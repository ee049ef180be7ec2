// Stand-in for AutoScannerView of the zxing camera-activity library (com.google.zxing.client.android, not
// served by any registry): the scan-window overlay; it draws the scan frame while the camera previews.
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** 扫描框：相机预览时在中间画出取景框。 */
public class AutoScannerView extends View {
    private final Paint paint = new Paint();
    private CameraManager cameraManager;

    public AutoScannerView(Context context) {
        this(context, null);
    }

    public AutoScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cameraManager == null || !cameraManager.isPreviewing()) {
            return;
        }
        // 取景框：居中的正方形，边长为短边的 5/8
        int side = Math.min(getWidth(), getHeight()) * 5 / 8;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        canvas.drawRect(left, top, left + side, top + side, paint);
    }
}
