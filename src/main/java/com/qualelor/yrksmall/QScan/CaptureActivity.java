/*
 * Scans QR codes from the camera preview and returns the decoded text to the caller. onResume
 * opens and sets up the camera, and surfaceCreated starts the preview if the camera is already
 * open. These two can arrive in either order, and hasSurface records which came first. One preview
 * frame at a time is decoded on a new thread; a hit ends the activity with the result, and a miss
 * requests the next frame. onPause releases the camera and clears the field, so a decode that
 * finishes later requests no more frames.
 */
package com.qualelor.yrksmall.QScan;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;
import com.umeng.analytics.MobclickAgent;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.SysApplication;

import java.io.IOException;
import java.util.List;

/**
 * 扫一扫：相机预览帧交给 zxing 解码，扫到二维码后以 resultCode 100 返回，extra "result" 为扫描到的文字。
 * QScanFrag / QScanResult 以 requestCode 100 启动本页。
 */
public class CaptureActivity extends ActionBarActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    Camera camera;
    private SurfaceHolder holder;
    /**
     * Set by the surface callbacks; tells onResume whether the preview can start now or must wait
     * for surfaceCreated.
     */
    private boolean hasSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        SysApplication.getInstance().addActivity(this);

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle("扫一扫");
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green));
        holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CaptureActivity");
        MobclickAgent.onResume(this);
        try {
            // Throws when the camera is busy or absent; the screen then stays without a preview
            // until the next onResume.
            camera = Camera.open();
        } catch (RuntimeException e) {
            // 相机被占用或没有相机
            camera = null;
            return;
        }
        Camera.Parameters p = camera.getParameters();
        List<String> modes = p.getSupportedFocusModes();
        // Continuous focus is set only when the device lists it; other devices keep their default
        // mode.
        if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(p);
        }
        camera.setDisplayOrientation(90); // 竖屏
        // One-shot, so only one frame reaches onPreviewFrame; it is set again only after a failed
        // decode, so at most one decode thread runs at a time.
        camera.setOneShotPreviewCallback(this);
        if (hasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CaptureActivity");
        MobclickAgent.onPause(this);
        if (camera != null) {
            // Clearing the field lets the UI callback after decoding see that the camera is gone.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        hasSurface = false;
    }

    // 预览帧（NV21）在后台线程解码；失败则请求下一帧
    @Override
    public void onPreviewFrame(final byte[] data, Camera c) {
        // Read on the UI thread before the thread starts, since the camera may be released by the
        // time decoding ends.
        final Camera.Size size = c.getParameters().getPreviewSize();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, size.width, size.height);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (text != null) {
                            Intent data = new Intent();
                            data.putExtra("result", text);
                            setResult(100, data);
                            finish();
                        } else if (camera != null) {
                            camera.setOneShotPreviewCallback(CaptureActivity.this);
                        }
                    }
                });
            }
        }).start();
    }

    private static String decode(byte[] data, int width, int height) {
        // The crop is the whole frame, from (0,0) at full width and height, with no horizontal
        // flip.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            // Any ReaderException, whether no code was found or it could not be read, gives null,
            // which makes the caller request another frame.
            return null;
        }
    }
}
