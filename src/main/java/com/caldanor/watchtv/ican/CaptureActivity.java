/*
 * Scans a QR code from the camera preview. The camera is opened and the frame callback set in
 * onResume; the surface arrives through surfaceCreated. Whichever of the two is ready last starts
 * the preview, with hasSurface and a non-null camera as the shared flags. Each frame goes through
 * onPreviewFrame, where the Y plane is handed to a reused QRCodeReader. The first successful
 * decode sets the result and finishes. onPause stops and releases the camera, so each resume opens
 * it again.
 */
package com.caldanor.watchtv.ican;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.caldanor.watchtv.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * QR scanner. Shows the camera preview in preview_view and decodes each preview frame with ZXing;
 * the first code found is returned as RESULT_OK with its text under extra "result". Back leaves
 * with RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set by the surface callbacks, which can come before or after onResume opens the camera.
	 */
	private boolean hasSurface = false;
	private int previewWidth;
	private int previewHeight;
	/**
	 * Reused for every frame and reset after each attempt.
	 */
	private QRCodeReader reader = new QRCodeReader();

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		surfaceHolder.addCallback(this);
		// needed before Android 3.0 for a camera preview surface
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Opens the camera and sets the frame callback at once; the preview itself starts when the
	 * surface exists.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open can throw when the camera is in use and returns null when there is no
			// back camera; both end in the toast below.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			Toast.makeText(this, getString(R.string.qr_error), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Frames are read at this size; it is taken once per resume from the camera's current
		// parameters.
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Turns only the on-screen preview; frame data keeps the sensor orientation, so
			// decoding uses the unrotated width and height.
			camera.setDisplayOrientation(90);
		}
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is removed before stopping and releasing, so no frame reaches a
			// released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			// If the display cannot be set, the error is printed and startPreview is still called.
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is not stopped here; that happens in onPause.
		hasSurface = false;
	}

	/**
	 * Preview frames are NV21: the first width*height bytes are the luminance plane, which is all
	 * the decoder needs. A frame without a readable code is skipped.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Uses the full frame from the corner, with no crop and no mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
				0, 0, previewWidth, previewHeight, false);
		Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// Covers the decoder's not-found, checksum and format errors, so a blurred frame is
			// simply skipped.
			return;
		} finally {
			// Runs on both paths, so state from one frame never carries into the next.
			reader.reset();
		}
		// no more frames once a code is read
		camera.setPreviewCallback(null);
		Intent intent = new Intent();
		intent.putExtra("result", result.getText());
		setResult(RESULT_OK, intent);
		finish();
	}
}
