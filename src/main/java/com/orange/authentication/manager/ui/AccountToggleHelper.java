/*
 * Controls the header above the account selector. collapseSelector slides a layout in from above
 * when the selector fragment has accounts, then always notifies the activity. updateTitle picks
 * the title text and, if the header is showing, slides the layout up and then removes it from the
 * layout. The switch listener shows the hint only while the switch is unchecked. The selector
 * fragment is fetched from the activity on every call because it may be null.
 */
package com.orange.authentication.manager.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.orange.vvm.R;

public class AccountToggleHelper implements CompoundButton.OnCheckedChangeListener {
    private TextView titleText;
    private LinearLayout animatedLayout;
    private TextView hintView;
    private SwitchCompat toggleSwitch;
    private String defaultTitle;
    private LoginActivity activity;

    public AccountToggleHelper(TextView textView, LinearLayout linearLayout, TextView textView1, SwitchCompat switchCompat, String defaultTitle, LoginActivity activity) {
        this.titleText = textView;
        this.animatedLayout = linearLayout;
        this.hintView = textView1;
        this.toggleSwitch = switchCompat;
        this.defaultTitle = defaultTitle;
        this.activity = activity;
    }

    public void collapseSelector() {
        // When the fragment is null, only the activity callback at the end runs.
        SsoSelectorListFragment selectorListFragment = this.activity.getSsoSelectorListFragment();
        if (selectorListFragment != null) {
            if (selectorListFragment.hasAccounts()) {
                // Clearing the expanded row and refreshing the adapter redraws the list collapsed
                // before the header animates in.
                selectorListFragment.resetExpandedPosition();
                ((SsoSelectorAdapter) selectorListFragment.getListAdapter()).notifyDataSetChanged();
                // Starts one layout height above its place and ends at its place. For example, a
                // 120 px layout moves from y = -120 to 0 over 150 ms. Because setFillAfter is
                // false, the view does not keep the end transform.
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -this.animatedLayout.getHeight(), Animation.ABSOLUTE, 0);
                translateAnimation.setDuration(150);
                translateAnimation.setFillAfter(false);
                this.animatedLayout.startAnimation(translateAnimation);
                this.animatedLayout.setVisibility(View.VISIBLE);
                selectorListFragment.updateHeaderVisibility(true);
            } else {
                selectorListFragment.updateHeaderVisibility(false);
            }
        }
        // Runs in every case, including when there is no fragment.
        this.activity.onSelectorCollapsed();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // INVISIBLE hides the hint while it still takes its space, so the layout doesn't shift
        // when the switch toggles.
        this.hintView.setVisibility(b ? View.INVISIBLE : View.VISIBLE);
    }

    public void updateTitle() {
        SsoSelectorListFragment selectorListFragment = this.activity.getSsoSelectorListFragment();
        // Only reveals the hint; a checked switch leaves its visibility unchanged.
        if (!this.toggleSwitch.isChecked()) {
            this.hintView.setVisibility(View.VISIBLE);
        }
        // With no fragment or no saved accounts, the title passed to the constructor is used.
        if (selectorListFragment == null || !selectorListFragment.hasAccounts()) {
            this.titleText.setText(this.defaultTitle);
        } else {
            this.titleText.setText(R.string.sso_selector_title);

            if (selectorListFragment.isHeaderVisible()) {
                // The reverse of the collapse animation: the layout slides from its place up by
                // its own height.
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -this.animatedLayout.getHeight());
                translateAnimation.setDuration(150);
                translateAnimation.setFillAfter(false);
                this.animatedLayout.startAnimation(translateAnimation);
                this.animatedLayout.setVisibility(View.INVISIBLE);
                // After the 150 ms slide, GONE frees the layout's space; INVISIBLE kept that space
                // while the animation ran.
                animatedLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animatedLayout.setVisibility(View.GONE);
                    }
                }, 150);
            }
        }
    }


}
