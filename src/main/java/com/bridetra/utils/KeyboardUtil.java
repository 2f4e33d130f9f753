/*
 * Drives an on-screen KeyboardView that types into one EditText. The constructor finds the view in
 * the activity's layout, loads the key layout from XML and attaches the action listener. onKey
 * then deletes the character before the cursor, reports the done key to an optional callback, or
 * inserts the key code as a character at the cursor. showKeyboard only makes the view visible;
 * nothing in this class hides it.
 */
package com.bridetra.utils;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.jiapeimall.R;

/**
 * VIN码输入键盘：数字和字母（不含I、O、Q），删除键和完成键
 */
public class KeyboardUtil {

	private KeyboardView keyboardView;
	private EditText ed;
	private OnFinishKeyCodeListener mFinishListener;

	public interface OnFinishKeyCodeListener {
		void onFinishKeyClick();
	}

	public KeyboardUtil(Activity act, Context ctx, EditText edit) {
		this.ed = edit;
		keyboardView = (KeyboardView) act.findViewById(R.id.keyboard_view);
		keyboardView.setKeyboard(new Keyboard(ctx, R.xml.vin_keyboard));
		keyboardView.setEnabled(true);
		// Key preview popups are off, so a pressed key shows no enlarged bubble.
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(listener);
	}

	public void setOnFinishKeyCodeListener(OnFinishKeyCodeListener listener) {
		mFinishListener = listener;
	}

	/**
	 * Only onKey does any work; the press, release, text and swipe callbacks are empty.
	 */
	private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			Editable editable = ed.getText();
			// getSelectionStart is -1 when the field has no cursor, hence the guards below.
			int start = ed.getSelectionStart();
			if (primaryCode == Keyboard.KEYCODE_DELETE) {
				// At the start of the text, or with no cursor, the delete key does nothing.
				if (start > 0) {
					editable.delete(start - 1, start);
				}
			} else if (primaryCode == Keyboard.KEYCODE_DONE) {
				if (mFinishListener != null) {
					mFinishListener.onFinishKeyClick();
				}
			} else {
				// The key code is used as a character code, and Math.max inserts at 0 when there
				// is no cursor.
				editable.insert(Math.max(start, 0), Character.toString((char) primaryCode));
			}
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeUp() {
		}
	};

	public void showKeyboard() {
		if (keyboardView.getVisibility() != View.VISIBLE) {
			keyboardView.setVisibility(View.VISIBLE);
		}
	}
}
