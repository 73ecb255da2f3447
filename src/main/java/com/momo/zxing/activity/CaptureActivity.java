/*
 * Scans QR codes from the live camera preview and returns the first decoded text to the caller.
 * The camera is opened in onResume and released in onPause, while the surface callbacks record in
 * hasSurface whether a drawing surface exists. The preview starts from whichever of onResume or
 * surfaceCreated runs second, because it needs both an open camera and a surface. Every preview
 * frame goes to onPreviewFrame, which tries a QR decode and, on success, sets an OK result holding
 * the text as "data" and the launching intent's "callback" extra, then finishes.
 */
package com.momo.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫码：识别相机画面中的二维码，结果 data 和网页回调 callback 返回给调用者
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceView surfaceView;
    private Camera camera;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed, so onResume knows whether it must
     * start the preview itself.
     */
    private boolean hasSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open();
        // Registered before the preview starts so that every frame reaches onPreviewFrame.
        camera.setPreviewCallback(this);
        if (hasSurface) {
            startPreview(surfaceView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        // The callback is removed before release so no frame arrives for a released camera;
        // nulling the field keeps surfaceCreated from starting a preview while paused.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        super.onPause();
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            // With no preview display nothing can be scanned, so the activity closes without
            // setting a result, which the caller receives as RESULT_CANCELED.
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The source covers the whole frame at the current preview size: crop left 0, top 0, full
        // width and height, not mirrored.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // decode throws a ReaderException when the frame holds no readable code, so only a
            // successful frame sets a result and finishes.
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            Intent intent = new Intent();
            intent.putExtra("data", text);
            intent.putExtra("callback", getIntent().getStringExtra("callback"));
            setResult(RESULT_OK, intent);
            finish();
        } catch (ReaderException e) {
            //这一帧没有二维码，继续识别下一帧
        }
    }
}
