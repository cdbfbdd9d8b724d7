/*
 * Wraps EditText so a screen can react when the user leaves the soft keyboard with the back key.
 * The owner registers one listener, and onKeyPreIme hands it the field and its current text.
 */
package com.valtalia.mobile.drjob.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that tells its listener when the soft keyboard is closed with the back key.
 */
public class EditTextViewBackEvent extends EditText {

	public interface EditTextImeBackListener {
		void onImeBack(EditTextViewBackEvent ctrl, String text);
	}

	private EditTextImeBackListener _onImeBackListener;

	public EditTextViewBackEvent(Context context) {
		super(context);
	}

	public EditTextViewBackEvent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextViewBackEvent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
		_onImeBackListener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the key-up of the back press fires, so one press calls the listener once, not
		// twice; with no listener set nothing is called.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && _onImeBackListener != null) {
			_onImeBackListener.onImeBack(this, getText().toString());
		}
		// The event always goes on to EditText's own pre-IME handling, so the listener cannot
		// consume it.
		return super.onKeyPreIme(keyCode, event);
	}
}
