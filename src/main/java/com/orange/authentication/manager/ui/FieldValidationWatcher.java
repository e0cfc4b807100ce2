/*
 * Ties the login field to the controls around it. Each text change clears the field error and
 * enables the button only when the field has text. Gaining focus or a touch-down refreshes the
 * title, hides the layout and shows the switch and button after 150 ms. Losing focus collapses the
 * selector, hides those controls and shows the layout after 300 ms. showLayout holds the pending
 * delayed show so a later focus change can cancel it before it runs.
 */
package com.orange.authentication.manager.ui;

import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.textfield.TextInputLayout;

public class FieldValidationWatcher implements TextWatcher, View.OnFocusChangeListener, View.OnTouchListener {

    private TextInputLayout inputLayout;
    private Button button;
    private RelativeLayout layout;
    private AccountToggleHelper selector;
    private SwitchCompat switchView;
    private TextView textView;
    private Runnable showLayout;

    public FieldValidationWatcher(TextInputLayout layout, Button button, RelativeLayout textView, AccountToggleHelper selector, SwitchCompat switchView, TextView imageView) {
        inputLayout = layout;
        this.button = button;
        this.layout = textView;
        this.selector = selector;
        this.switchView = switchView;
        this.textView = imageView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            resetLayout();
        } else {
            // Collapsing the selector also notifies the activity through AccountToggleHelper.
            selector.collapseSelector();
            if (switchView.getVisibility() != View.GONE) {
                switchView.setVisibility(View.GONE);
            }
            if (button.getVisibility() != View.GONE) {
                button.setVisibility(View.GONE);
            }
            if (textView.getVisibility() != View.GONE) {
                // Hidden as INVISIBLE, which keeps its space, and only when it isn't already GONE.
                textView.setVisibility(View.INVISIBLE);
            }
            // Any earlier pending show is cancelled before it is replaced, so only the latest one
            // can run.
            layout.removeCallbacks(showLayout);
            showLayout = new Runnable() {
                @Override
                public void run() {
                    if (layout.getVisibility() != View.VISIBLE) {
                        layout.setVisibility(View.VISIBLE);
                    }
                }
            };
            // The layout becomes visible 300 ms later unless a focus gain or touch cancels it
            // first.
            layout.postDelayed(showLayout, 300);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit clears a validation error that submitLogin displayed.
        inputLayout.setError(null);
        inputLayout.setErrorEnabled(false);
        if(Build.VERSION.SDK_INT > 16) {
            inputLayout.announceForAccessibility(null);
        }
        Boolean enabled = false;
        // Any non-empty text enables the button, including text of only spaces, which
        // LoginClickHandler later trims to an empty login.
        if (s.length() > 0) {
            enabled = true;
        }
        button.setEnabled(enabled);
    }

    private void resetLayout() {
        selector.updateTitle();
        // Cancels a pending show from an earlier focus loss, which would otherwise make the layout
        // visible again after this hides it.
        layout.removeCallbacks(showLayout);
        layout.setVisibility(View.GONE);
        // The switch and button reappear after 150 ms, the same length as the slide in
        // updateTitle.
        layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (switchView.getVisibility() != View.VISIBLE) {
                    switchView.setVisibility(View.VISIBLE);
                }
                if (button.getVisibility() != View.VISIBLE) {
                    button.setVisibility(View.VISIBLE);
                }
            }
        }, 150);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            resetLayout();
        }
        // Returns false so the touch still reaches the view for its normal handling, such as
        // taking focus.
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
