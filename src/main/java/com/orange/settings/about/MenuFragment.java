/*
 * Draws the About menu as rows inflated into a LinearLayout, using a private ArrayAdapter only to
 * build the rows; every notifyDataSetChanged rebuilds all of them. The parent fragment must
 * implement MenuListener: it supplies the AboutMenu titles, reports whether a page is shown beside
 * the menu, and receives the index of each clicked row. A touch listener lets only one row be
 * pressed at a time and fires a click on release only inside that row. The selected row comes from
 * saved_menu_index, from setSelectedIndex, or from the last click.
 */
package com.orange.settings.about;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.RippleDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.logging.Logger;

public class MenuFragment extends Fragment {

    /**
     * The row marked as selected when a detail pane is visible; -1 after a click on a view without
     * an Integer tag.
     */
    private int selectedIndex;

    private MenuAdapter adapter;

    private MenuListener listener;

    private Context context;

    private AboutMenu menuConfig;

    private LayoutInflater inflater;

    /**
     * Tag of the row under the finger, or -1 when no row is pressed.
     */
    private int pressedIndex = -1;

    private final Logger logger = Logger.getLogger(MenuFragment.class.getName());

    public interface MenuListener {
        void onMenuItemSelected(int index);

        boolean isDetailVisible();

        AboutMenu getMenu();
    }

    /**
     * The row that owns the current touch sequence; touches on other rows are consumed until it is
     * released or cancelled.
     */
    private View pressedView = null;


    /**
     * Clears listLayout and adds one new row per title, tagged with its position. If listLayout is
     * missing, the rows are built but none are added. adapter must already exist, because the rows
     * come from its getView.
     */
    private void populateItems(List<String> titles) {
        if (titles != null) {
            LinearLayout layout = getActivity().findViewById(ViewIds.listLayout);
            if ((layout != null) && (layout.getChildCount() > 0)) {
                layout.removeAllViewsInLayout();
            }
            for (int i = 0; i < titles.size(); i++) {
                View r = adapter.getView(i, null, layout);
                r.setTag(i);
                // A no-op listener on the outer row, which also makes it clickable; clicks are
                // handled by the inner itemLayout.
                r.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    }
                });

                RelativeLayout rl = r.findViewById(ViewIds.itemLayout);
                rl.setTag(i);

                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClicked(view);
                    }
                });

                rl.setOnTouchListener(new View.OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Ignore touches on other rows while one row is pressed
                        if ((pressedView != null) && (v.getTag() != pressedView.getTag())) {
                            // Returning true consumes the event, so the other row gets neither
                            // press feedback nor a click.
                            return true;
                        }

                        pressedView = v;

                        // A press starts only when no row is pressed; a tag that is not an Integer
                        // leaves pressedIndex at -1.
                        if ((event.getAction() == MotionEvent.ACTION_DOWN) && (pressedIndex == -1)) {
                            try {
                                pressedIndex = (Integer) v.getTag();
                            } catch (Exception e) {
                                //nothing, pressedIndex == -1
                                pressedIndex = -1;
                            }

                            boolean hasRipple = false;
                            try {
                                // The class lookup checks that RippleDrawable exists on this
                                // Android version before the cast. A background that is not a
                                // ripple throws ClassCastException, which is logged.
                                Class.forName("android.graphics.drawable.RippleDrawable");
                                hasRipple = true;
                            } catch (ClassNotFoundException ce) {
                                // RippleDrawable not available
                            }

                            if (hasRipple) {
                                try {
                                    RippleDrawable drawable = (RippleDrawable) v.getBackground();
                                    if (drawable != null) {
                                        // The ripple starts from the touch point, in the row's
                                        // coordinates.
                                        drawable.setHotspot(event.getX(), event.getY());
                                        drawable.setVisible(true, true);
                                    }
                                } catch (Exception e) {
                                    //nothing happened, but keep running
                                    logger.warning(e.getMessage());
                                }
                            }
                            v.setPressed(true);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            // The row counts as clicked only if the release's screen Y lies inside
                            // its visible rectangle; horizontal position is not checked. For
                            // example, a row spanning y 300 to 420 clicks on a release at 410 but
                            // not at 450.
                            Rect itemRect = new Rect();
                            v.getGlobalVisibleRect(itemRect);
                            v.setPressed(false);
                            if ((event.getRawY() >= itemRect.top) && (event.getRawY() <= itemRect.bottom)) {
                                onItemClicked(v);
                            }

                            pressedIndex = -1;
                            pressedView = null;
                        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            pressedIndex = -1;
                            pressedView = null;
                        }
                        // Returning false lets the row's own touch handling run after this
                        // listener.
                        return false;
                    }
                });
                if (layout != null) {
                    layout.addView(r);
                }
            }
            if (layout != null) {
                layout.invalidate();
            }
        }
    }

    private void onItemClicked(View view) {
        try {
            // The tag becomes the selection, and notifyDataSetChanged rebuilds every row so the
            // selection shows before the parent is told.
            selectedIndex = (Integer) view.getTag();
        } catch (Exception e) {
            selectedIndex = -1;
        }
        adapter.notifyDataSetChanged();
        listener.onMenuItemSelected((Integer) view.getTag());
    }

    public void updateItems(List<String> items) {
        // Has no effect before onActivityCreated creates the adapter.
        if (adapter != null) {
            adapter.setItems(items);
        }
    }

    public void setSelectedIndex(int index) {
        // Only stored; the rows pick it up on their next rebuild.
        this.selectedIndex = index;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        context = getActivity().getApplicationContext();
        menuConfig = AboutMenu.getInstance(context);
        // Rows are later inflated with this same inflater, so they get the shared menu's theme
        // too.
        this.inflater = inflater.cloneInContext(
                new ContextThemeWrapper(context, menuConfig.getThemeResId()));

        // The stored index, or 0 when absent.
        selectedIndex = menuConfig.getPrefs().getInt("saved_menu_index", 0);
       return this.inflater.inflate(AboutLayouts.layoutSwitchRow, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The app name replaces the title text only when it is non-empty. The version line is the
        // version label followed by versionName, and a non-empty subtitle replaces the versionName
        // part.
        if (menuConfig.getAppName().length() > 0) {
            ((TextView) getActivity().findViewById(ViewIds.titleView)).setText(menuConfig.getAppName());
        }

        TextView sv = ((TextView) getActivity().findViewById(ViewIds.versionView));
        try {
            sv.setText(getActivity().getResources().getText(StringRes2.versionLabel) + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException nne) {
            logger.warning(nne.getMessage());
        }
        if (menuConfig.getSubtitle().length() > 0) {
            sv.setText(getActivity().getResources().getText(StringRes2.versionLabel) + menuConfig.getSubtitle());
        }
        // The titles come from the parent's menu, which must have pages loaded. The adapter has to
        // exist before populateItems, because populateItems builds the rows through it.
        List<String> titles = listener.getMenu().getTitles();
        adapter = new MenuAdapter(context, AboutLayouts.layoutTabPage, ViewIds.itemTitle, titles);
        populateItems(titles);


        // The switch row is shown only in detail mode.
        if (listener.isDetailVisible()) {
            getActivity().findViewById(ViewIds.switchRow).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps its own items reference, so setItems can swap the list without touching the
     * ArrayAdapter's storage; getView and populateItems both read that reference.
     */
    private final class MenuAdapter extends ArrayAdapter<String> {

        private List<String> items;
        private int highlightedIndex = -1;

        private MenuAdapter(Context context, int layoutResId, int textViewResId, List<String> items) {
            super(context, layoutResId, textViewResId, items);
            this.items = items;
        }

        public void setItems(List<String> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {

            View rowView;
            // A new row is inflated on every call, and convertView is not reused, so each rebuild
            // creates fresh views. The content description is the item description string, a
            // space, then the title.
            rowView = inflater.inflate(AboutLayouts.layoutTabPage, parent, false);
            TextView option = rowView.findViewById(ViewIds.itemTitle);
            option.setText(items.get(position));
            option.setContentDescription(getString(StringRes2.itemDescription) + " " + items.get(position));

            if (highlightedIndex == position) {
                rowView.setBackgroundResource(AboutDrawables.drawableSecond);
            } else {
                rowView.setBackgroundResource(0);
            }

            // In detail mode the row at selectedIndex is marked selected and given the first
            // drawable, overriding any highlight background; in single-pane mode no row is
            // selected. For example, with a detail pane and selectedIndex 2, only row 2 is
            // selected.
            if (listener.isDetailVisible()) {
                if (position == selectedIndex) {
                    rowView.setSelected(true);
                    rowView.setBackgroundResource(AboutDrawables.drawableFirst);
                } else {
                    rowView.setSelected(false);
                }
            } else {
                rowView.setSelected(false);
            }

            return rowView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // After the base notification, all rows are rebuilt from items, so any data change
            // redraws the whole list.
            populateItems(items);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener must be the parent fragment, not the activity; otherwise attaching throws
        // ClassCastException.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof MenuListener) {
            listener = (MenuListener) parentFragment;
        } else {
            throw new ClassCastException(context.toString() +
                    " must implement MenuFragment.menuFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment no longer holds its parent.
        listener = null;
    }
}
