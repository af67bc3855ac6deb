/*
 * Tests the QR scanner screen by feeding made-up camera frames to its preview callback. frame
 * draws a 300 by 300 QR code into the luminance plane of an NV21 buffer, and deliver sizes that
 * buffer to the camera's preview size and hands it over. The scanner's result is passed to the
 * opening activity with receiveResult, and the dialog that offers the decoded text is checked; its
 * positive button must open the text as a VIEW intent.
 */
package com.caldanor.watchtv.ican;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;

import com.caldanor.watchtv.Host;
import com.caldanor.watchtv.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	private static final String URL = "http://127.0.0.1/watch?channel=3";

	@After
	public void tearDown() {
		Host.shutdown();
	}

	/** A camera preview frame in NV21 with a QR code of the text in its middle (blank when text is null). */
	private static byte[] frame(String text, int width, int height) throws Exception {
		// NV21 is a full-size luminance plane followed by a half-size chroma plane, so
		// width*height*3/2 bytes; 640 by 480 gives 460800.
		byte[] nv21 = new byte[width * height * 3 / 2];
		// Filling with 0xff leaves the luminance plane white.
		Arrays.fill(nv21, (byte) 0xff);
		if (text != null) {
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			// Centres the code: for 640 by 480, left is 170 and top is 90. The preview must be at
			// least 300 on each side or the indices leave the plane.
			int left = (width - 300) / 2, top = (height - 300) / 2;
			for (int y = 0; y < 300; y++)
				for (int x = 0; x < 300; x++)
					if (code.get(x, y))
						nv21[(top + y) * width + left + x] = 0;
		}
		return nv21;
	}

	private static void deliver(Activity scanner, String text) throws Exception {
		// The scanner's private camera field is read, so the frame matches its configured preview
		// size.
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
		// Host.idle lets work posted while handling the frame run before the test checks.
		Host.idle();
	}

	@Test
	public void phoneScanReturnsTheTextAndOffersToOpenIt() throws Exception {
		Activity home = MorePopWindowTest.phoneHome();
		MorePopWindowTest.tapMoreRow(home, R.id.more_relative_qrcode);
		Activity scanner = Host.follow();
		// A blank frame decodes nothing, so the scanner must stay open.
		deliver(scanner, null);
		assertFalse(scanner.isFinishing());
		deliver(scanner, URL);
		assertTrue(scanner.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		// The result is passed to the home activity by hand, with the scanner's own intent as the
		// request.
		shadowOf(home).receiveResult(scanner.getIntent(), Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
		Host.idle();

		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(URL, shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		Intent open = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(URL, open.getDataString());
	}

	@Test
	public void backCancelsWithoutAResult() throws Exception {
		Activity home = MorePopWindowTest.phoneHome();
		MorePopWindowTest.tapMoreRow(home, R.id.more_relative_qrcode);
		Activity scanner = Host.follow();
		// The latest dialog before Back is kept; a canceled result must not show a new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		scanner.onBackPressed();
		assertTrue(scanner.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
		assertNull(shadowOf(scanner).getResultIntent());
		shadowOf(home).receiveResult(scanner.getIntent(), Activity.RESULT_CANCELED, null);
		Host.idle();
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void tabletTopBarScanOffersTheText() throws Exception {
		// The tablet channel list is opened directly, without a launch, so the server URL is
		// redirected here first.
		Host.pointAtThisMachine();
		Activity tv = Host.open(new Intent(Host.app(), ChannelListHDActivity.class));
		tv.findViewById(R.id.top_bar_qrcode).performClick();
		Activity scanner = Host.follow();
		deliver(scanner, URL);
		// The scanner's actual result code and data are forwarded, not a fixed RESULT_OK.
		shadowOf(tv).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		Host.idle();
		assertEquals(URL, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
