/*
 * Password field that tells an ActionCallback, set through setKeyCodeListeners, when the back key
 * is released before the input method handles it.
 */
package com.orange.authentication.manager.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.google.android.material.textfield.TextInputEditText;

public class PasswordEditText extends TextInputEditText {

    /**
     * Null until setKeyCodeListeners is called; until then back releases notify nobody.
     */
    private ActionCallback listener;

    public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release of back triggers the callback. The event then goes on to the default
        // pre-IME handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (listener != null)
                listener.onAction();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    protected void setKeyCodeListeners(ActionCallback problemHappened) {
        // Replaces any earlier callback; passing null turns notification off.
        listener = problemHappened;
    }
}
