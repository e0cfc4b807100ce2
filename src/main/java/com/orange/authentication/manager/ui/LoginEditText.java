/*
 * Login text field that sets its own input type and tells an ActionCallback when the back key is
 * released, before the input method handles it. The callback is set through configureInput or
 * setKeyCodeListeners.
 */
package com.orange.authentication.manager.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.google.android.material.textfield.TextInputEditText;

/**
 * Login field that notifies a listener when the back key is released
 * while the keyboard is shown.
 */
public class LoginEditText extends TextInputEditText {

	private ActionCallback listener;

	public LoginEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LoginEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    protected void configureInput(ActionCallback problemHappened, boolean force_number)
    {
    	// With force_number true, the type is replaced by the phone class. Otherwise the current
    	// type is kept, and the text class plus fixed extra flag bits are ORed in.
    	int inputType = (force_number) ? InputType.TYPE_CLASS_PHONE
    			: this.getInputType() | InputType.TYPE_CLASS_TEXT | 0x2000000 | 5;
    	this.setInputType(inputType);
    	listener = problemHappened;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (listener != null)
                listener.onAction();
        }
        // Whether or not the listener fired, the event goes to the superclass's dispatchKeyEvent
        // and its result is returned.
        return super.dispatchKeyEvent(event);
    }
    
    protected void setKeyCodeListeners(ActionCallback problemHappened) {
    	// Always configures plain text input, never the phone class.
    	this.configureInput(problemHappened, false);
    }
}
