/*
 * Renders the stored LoginEntry rows of the SSO selector list. getView inflates a row once, caches
 * its child views in a ViewHolder tag and reuses them for recycled rows. bindView fills the text
 * and type icon, and gives the check icon and highlight only to the row at the fragment's expanded
 * position.
 */
package com.orange.authentication.manager.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.vvm.R;

import java.util.ArrayList;

/**
 * Adapter for the List of stored SSO identities
 */
public class SsoSelectorAdapter extends ArrayAdapter<LoginEntry> {

	/**
	 * The owning fragment, read on every bind for the currently expanded position.
	 */
	private SsoSelectorListFragment selector;

	protected SsoSelectorAdapter(Context c, ArrayList<LoginEntry> l, SsoSelectorListFragment customListFragment) {
		super(c, 0, l);
		// With this flag, adapter mutations such as add, remove or clear call notifyDataSetChanged
		// automatically.
		setNotifyOnChange(true);
		selector = customListFragment;
	}

	/**
	 * A null item leaves the recycled view as it was and returns it unchanged.
	 */
	private View bindView(View v, TextView tv, ImageView img, int pos, ImageView checkIcon, ImageView emptyIcon) {
		LoginEntry loginEntry = getItem(pos);
		if (loginEntry != null) {
			int type = loginEntry.getType();
			tv.setText(loginEntry.getDisplayLogin());
			// Type 2 gets the brand icon; every other type gets the email icon.
			img.setImageResource(type == 2 ? R.drawable.brand_icon : R.drawable.email_icon);
			// Both branches set every state, because a recycled view still carries the check, icon
			// and background of the row it last showed.
			if (pos == selector.getExpandedPosition()) {
				checkIcon.setVisibility(View.VISIBLE);
				emptyIcon.setVisibility(View.GONE);
				v.setBackgroundColor(getContext().getResources().getColor(R.color.pressed_background_lighter));
			} else {
				checkIcon.setVisibility(View.GONE);
				emptyIcon.setVisibility(View.VISIBLE);
				v.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		return v;
	}

	private class ViewHolder {
		private TextView titleView;

		private ImageView iconView;

		private ImageView checkIcon;

		private ImageView emptyIcon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// Child lookups run only when a row is first inflated; recycled rows read them back from
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(getContext()).inflate(R.layout.sso_identity_row_item, null);

			ImageView imgView = view.findViewById(R.id.sso_identity_type_icon);

			holder.iconView = imgView;

			holder.titleView = view.findViewById(R.id.sso_selector_title);

			ImageView checkIcon = view.findViewById(R.id.check_expand_identity);
			holder.checkIcon = checkIcon;

			ImageView emptyIcon = view.findViewById(R.id.empty_expand_identity);
			holder.emptyIcon = emptyIcon;

			view.setTag(holder);

		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		return bindView(view, holder.titleView, holder.iconView, position, holder.checkIcon, holder.emptyIcon);
	}
}
