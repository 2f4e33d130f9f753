/*
 * Runs voice search and the VIN photo flow, both ending in a goods list. The tests choose what is
 * heard and what is read by setting the system properties stub.speech.text and stub.ocr.text, and
 * the @After method clears both. takePhoto drives the scan screen through its fake surface and
 * shutter to the VIN display screen, whose field is filled from the text read or typed on the VIN
 * keyboard.
 */
package com.bridetra.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetra.activity.SearchVoiceActivity;
import com.bridetra.activity.goods.GoodsListActivity;
import com.bridetra.activity.more.ScanVINCodeActivity;
import com.bridetra.activity.more.ShowVINActivity;
import com.jiapeimall.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** C3 voice search through the iFlytek stand-in, C4 VIN photo, OCR stand-in and VIN keyboard. */
public class VoiceAndVinPhotoTest extends SearchShopTest {

	/**
	 * System properties outlive a test in the same JVM, so a setting would otherwise leak into the
	 * next test.
	 */
	@After
	public void clearSettings() {
		System.clearProperty("stub.speech.text");
		System.clearProperty("stub.ocr.text");
	}

	@Test
	public void c3_spokenWordsBecomeTheSearch() {
		SearchVoiceActivity act = Robolectric.buildActivity(SearchVoiceActivity.class).setup().get();
		// With no speech text set, nothing is heard: the retry prompt shows, the microphone stays
		// visible and nothing starts.
		waitFor(() -> "没听清，请点击话筒再说一次".equals(((TextView) act.findViewById(R.id.tv_voice_search_content)).getText().toString()));
		assertEquals(View.VISIBLE, act.findViewById(R.id.iv_search_voice).getVisibility());
		assertNull(shadowOf(act).getNextStartedActivity());

		System.setProperty("stub.speech.text", "刹车盘");
		// The heard word finishes the voice screen and starts a goods list of 5, with the first
		// one checked.
		act.findViewById(R.id.iv_search_voice).performClick();
		waitFor(act::isFinishing);
		GoodsListActivity list = openList(next(act, GoodsListActivity.class));
		assertEquals(5, goods(list).size());
		assertEquals("布雷博刹车盘 09.A727.11", goods(list).get(0));
	}

	private ShowVINActivity takePhoto() {
		ScanVINCodeActivity scan = Robolectric.buildActivity(ScanVINCodeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		SurfaceView surface = scan.findViewById(R.id.surfaceView);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// Robolectric creates no real surface; calling each callback's created and changed by hand
		// lets the scan screen start its preview before the shutter.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, surface.getWidth(), surface.getHeight());
		}
		// The picture taken is the 640x480 one-colour JPEG that DeviceCamera hands over.
		scan.findViewById(R.id.iv_take_picture).performClick();
		// The intent the scan screen started builds the VIN screen, which opens with the VIN
		// keyboard visible.
		ShowVINActivity show = Robolectric.buildActivity(ShowVINActivity.class, next(scan, ShowVINActivity.class)).setup().get();
		assertEquals(View.VISIBLE, show.findViewById(R.id.keyboard_view).getVisibility());
		// the strip cut out under the scan frame is shown
		Bitmap shown = ((BitmapDrawable) ((ImageView) show.findViewById(R.id.iv_show_vin_img)).getDrawable()).getBitmap();
		// Only a strip under the scan frame is shown, more than four times as wide as it is tall.
		assertTrue(shown.getWidth() > 4 * shown.getHeight());
		return show;
	}

	@Test
	public void c4_photographedVinIsReadAndSearched() {
		// The text read contains a space; the field shows it without the space, 17 characters.
		System.setProperty("stub.ocr.text", "LSVA A4182E2123456");
		ShowVINActivity show = takePhoto();
		EditText vin = show.findViewById(R.id.et_show_vin);
		waitFor(() -> vin.getText().length() > 0);
		assertEquals("LSVAA4182E2123456", vin.getText().toString());

		show.findViewById(R.id.tv_take_commit).performClick();
		GoodsListActivity list = openList(next(show, GoodsListActivity.class));
		assertEquals(Arrays.asList("马勒机油滤清器 OC1196", "博世刹车片 前片 0986AB1234", "曼牌空气滤清器 C27009"), goods(list));
	}

	@Test
	public void c4_unreadablePhotoIsTypedOnTheVinKeyboard() {
		ShowVINActivity show = takePhoto();
		// With no text to read, recognition fails and a toast asks for a new photo.
		waitFor(() -> "识别失败，请重新拍摄".equals(ShadowToast.getTextOfLatestToast()));
		// The keyboard's listener is fetched by its getter name so keys can be fed straight to
		// onKey.
		KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(show.findViewById(R.id.keyboard_view), "getOnKeyboardActionListener");
		// Seventeen characters and then two deletes leave "LFV3A28K9F30456", 15 characters, which
		// Done rejects.
		for (char c : "LFV3A28K9F304567X".toCharArray()) {
			keys.onKey(c, null);
		}
		keys.onKey(Keyboard.KEYCODE_DELETE, null);
		keys.onKey(Keyboard.KEYCODE_DELETE, null);
		keys.onKey(Keyboard.KEYCODE_DONE, null);
		assertEquals("VIN不正确", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(show).getNextStartedActivity());

		// Adding 7 and 8 makes 17 characters, so Done starts the goods list.
		keys.onKey('7', null);
		keys.onKey('8', null);
		keys.onKey(Keyboard.KEYCODE_DONE, null);
		GoodsListActivity list = openList(next(show, GoodsListActivity.class));
		assertEquals(Arrays.asList("布雷博刹车盘 09.A727.11", "曼牌空气滤清器 C27009"), goods(list));
	}
}
