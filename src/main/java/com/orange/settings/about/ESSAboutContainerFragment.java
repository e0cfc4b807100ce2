/*
 * Hosts the About screen as a fragment whose child fragments, a MenuFragment and AboutFragment
 * pages, are arranged in a main container and an optional secondary container according to the
 * layout mode held by the shared AboutMenu. onInflate reads the mode from XML attributes and gets
 * the shared menu. onActivityCreated restores the first-launch flag and the selected index, locks
 * the orientation for fixed modes, then calls applyLayout, which fills one child transaction for
 * the current mode and orientation. Menu clicks arrive in onMenuItemSelected, which opens a page,
 * a trust badge screen or an activity named in the page URL. State shared with the menu and pages
 * lives in the AboutMenu preferences under first_launch and saved_menu_index, and in the static
 * launchingActivity flag.
 */
package com.orange.settings.about;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.orange.essentials.otb.OtbActivity;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class ESSAboutContainerFragment extends Fragment
        implements MenuFragment.MenuListener, AboutFragment.TabProvider {

    /**
     * Set in onInflate and again in onActivityCreated; methods that use it assume one of those has
     * run.
     */
    private AboutMenu menu = null;

    private int themeResId;

    /**
     * Index of the page being shown; applyLayout reloads it from saved_menu_index each time it
     * starts.
     */
    private int selectedIndex;

    /**
     * True only while a page is shown beside the menu. MenuFragment reads it through
     * isDetailVisible to decide which row to mark as selected.
     */
    private boolean detailVisible = false;

    private FragmentManager childFragmentManager;

    private MenuFragment menuFragment = null;

    private AboutFragment contentFragment = null;

    private AboutFragment secondaryFragment = null;

    private AboutMenu.LayoutMode mode;

    // Set when another activity has been launched from the menu
    private static boolean launchingActivity = false;

    /**
     * When true, single-pane layouts open the menu; when false, they reopen the page at
     * selectedIndex. It follows the first_launch preference.
     */
    private boolean firstLaunch;
    private ContainerListener listener = null;
    int menuResId;

    /**
     * Clears the three references and rebuilds them from the child fragments now attached. A
     * MenuFragment becomes menuFragment, and an AboutFragment becomes the content or secondary
     * fragment according to its container id. If several fragments match, the last one in the list
     * wins.
     */
    private void findFragments(FragmentManager fm) {
        menuFragment = null;
        contentFragment = null;
        secondaryFragment = null;
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment f = fragments.get(i);
                if (f instanceof MenuFragment) {
                    menuFragment = (MenuFragment) f;
                } else if (f instanceof AboutFragment) {
                    if (f.getId() == ViewIds.menuContainer) {
                        contentFragment = (AboutFragment) f;
                    } else if (f.getId() == ViewIds.secondaryContainer) {
                        secondaryFragment = (AboutFragment) f;
                    }
                }
            }
        }
    }

    // Update app bar title
    private void setTitle2(String String) {
        // Requires a host that is an AppCompatActivity with a support action bar. The listener is
        // null after the host's onStop, e.g. back from the trust badge.
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ab.setTitle(String);
        // The host's action bar gets the title first; a listener, when set, is then told the same
        // title.
        if (listener != null) {
            listener.onTitleChanged(String);
        }
    }

    private void markFirstLaunchDone() {
        // Sets both the stored flag and the field, so the next applyLayout in a single-pane layout
        // shows the menu.
        menu.getPrefs().edit().putBoolean("first_launch", true).apply();
        firstLaunch = true;
    }

    private void showMenuFragment(FragmentTransaction ft) {
        // The menu and a content page share menuContainer, so an existing content fragment is
        // replaced; with none there, the new menu is added. An existing menu with no content
        // fragment adds nothing to the transaction.
        if (menuFragment == null) {
            menuFragment = new MenuFragment();
            if (contentFragment != null) {
                ft.replace(ViewIds.menuContainer, menuFragment);
            } else {
                ft.add(ViewIds.menuContainer, menuFragment);
            }
        } else {
            if (contentFragment != null) {
                ft.replace(ViewIds.menuContainer, menuFragment);
            }
        }
    }

    private void showContentFragment(FragmentTransaction ft) {
        // Mirrors showMenuFragment for the page. The listener is attached in both branches, so a
        // reused page reports to the current listener.
        if (contentFragment == null) {
            contentFragment = new AboutFragment();
            contentFragment.setListener(listener);
            if (menuFragment != null) {
                ft.replace(ViewIds.menuContainer, contentFragment);
            } else {
                ft.add(ViewIds.menuContainer, contentFragment);
            }
        } else {
            contentFragment.setListener(listener);
            if (menuFragment != null) {
                ft.replace(ViewIds.menuContainer, contentFragment);
            }
        }
    }

    private boolean popToMenu() {
        // Leaves a page: the first-launch flag is set so applyLayout shows the menu, and the saved
        // index is reset to 0. applyLayout reads saved_menu_index before that reset, so any title
        // it sets uses the page just left. Returns false when no content page was visible, after
        // still resetting the flag and the index.
        childFragmentManager = getChildFragmentManager();
        findFragments(childFragmentManager);
        if ((contentFragment != null) && (contentFragment.isVisible())) {
            markFirstLaunchDone();
            FragmentTransaction ft = childFragmentManager.beginTransaction();
            applyLayout(ft);
            menu.getPrefs().edit().putInt("saved_menu_index", 0).apply();
            return true;
        } else {
            markFirstLaunchDone();
            menu.getPrefs().edit().putInt("saved_menu_index", 0).apply();
            return false;
        }
    }

    private void applyLayout(FragmentTransaction ft) {

        // Every branch except the unknown-orientation case adds the transaction to the back stack
        // and commits it, so the caller must pass a fresh, uncommitted transaction. PORTRAIT shows
        // the menu alone and LANDSCAPE shows menu and page side by side. SWITCH_SMARTPHONE shows
        // the page or the menu in one pane depending on firstLaunch, and SWITCH_TABLET decides by
        // the device orientation. For example, SWITCH_SMARTPHONE with firstLaunch false shows the
        // content fragment titled with the page at saved_menu_index.
        FragmentTransaction transaction = ft;
        selectedIndex = menu.getPrefs().getInt("saved_menu_index", 0);

        if (mode == AboutMenu.LayoutMode.PORTRAIT) {
            getActivity().findViewById(ViewIds.menuContainer).setVisibility(View.VISIBLE);
            getActivity().findViewById(ViewIds.secondaryContainer).setVisibility(View.GONE);

            showMenuFragment(transaction);

            transaction.addToBackStack(null);
            transaction.commit();

            detailVisible = false;
            if (listener != null) {
                setTitle2(getResources().getString(StringRes2.defaultTitle));
            }
        } else if (mode == AboutMenu.LayoutMode.LANDSCAPE) {
            getActivity().findViewById(ViewIds.menuContainer).setVisibility(View.VISIBLE);
            getActivity().findViewById(ViewIds.secondaryContainer).setVisibility(View.VISIBLE);

            if (menuFragment == null) {
                menuFragment = new MenuFragment();
                transaction.add(ViewIds.menuContainer, menuFragment);
                // Only a newly created menu gets the saved index; an existing one keeps its own
                // selection.
                menuFragment.setSelectedIndex(selectedIndex);
            }

            if (secondaryFragment == null) {
                secondaryFragment = new AboutFragment();
                secondaryFragment.setListener(listener);
                transaction.add(ViewIds.secondaryContainer, secondaryFragment);
            }

            transaction.addToBackStack(null);
            transaction.commit();

            detailVisible = true;

            if (listener != null) {
                setTitle2(menu.getTitle(selectedIndex));
            }
        } else if (mode == AboutMenu.LayoutMode.SWITCH_SMARTPHONE) {
            getActivity().findViewById(ViewIds.menuContainer).setVisibility(View.VISIBLE);
            getActivity().findViewById(ViewIds.secondaryContainer).setVisibility(View.GONE);

            if (!firstLaunch) {//NOT first launch > OPEN READING
                showContentFragment(transaction);

                transaction.addToBackStack(null);
                transaction.commit();

                if (listener != null) {
                    setTitle2(menu.getTitle(selectedIndex));
                }
            } else {//FIRST LAUNCH > OPEN MENU
                showMenuFragment(transaction);

                transaction.addToBackStack(null);
                transaction.commit();
                if (listener != null) {
                    setTitle2(getResources().getString(StringRes2.defaultTitle));
                }
            }

            detailVisible = false;
        } else {
            int orientation = this.getResources().getConfiguration().orientation;

            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT: {
                    if (!firstLaunch) {//NOT first launch > OPEN READING
                        getActivity().findViewById(ViewIds.menuContainer).setVisibility(View.VISIBLE);
                        getActivity().findViewById(ViewIds.secondaryContainer).setVisibility(View.GONE);

                        showContentFragment(transaction);

                        transaction.addToBackStack(null);
                        transaction.commit();

                        if (listener != null) {
                            setTitle2(menu.getTitle(selectedIndex));
                        }
                    } else {//FIRST LAUNCH > OPEN MENU
                        getActivity().findViewById(ViewIds.menuContainer).setVisibility(View.VISIBLE);
                        getActivity().findViewById(ViewIds.secondaryContainer).setVisibility(View.GONE);

                        showMenuFragment(transaction);

                        transaction.addToBackStack(null);
                        transaction.commit();

                        if (listener != null) {
                            setTitle2(getResources().getString(StringRes2.defaultTitle));
                        }
                    }

                    detailVisible = false;
                    break;
                }

                // Two-pane tablet layout: the menu goes in menuContainer and the page in
                // secondaryContainer.
                case Configuration.ORIENTATION_LANDSCAPE: {
                    if (listener != null) {
                        setTitle2(getResources().getString(StringRes2.defaultTitle));
                    }

                    showMenuFragment(transaction);

                    if (secondaryFragment == null) {
                        secondaryFragment = new AboutFragment();
                        secondaryFragment.setListener(listener);
                        transaction.add(ViewIds.secondaryContainer, secondaryFragment);
                    } else {
                        // An existing secondary fragment gets the current listener, then is
                        // removed and added again within the same transaction.
                        secondaryFragment.setListener(listener);
                        transaction.remove(secondaryFragment);
                        transaction.add(ViewIds.secondaryContainer, secondaryFragment);
                    }

                    transaction.addToBackStack(null);
                    transaction.commit();

                    // After a page has been shown beside the menu, first_launch is cleared, so a
                    // later rotation to portrait reopens that page instead of the menu.
                    menu.getPrefs().edit().putBoolean("first_launch", false).apply();
                    firstLaunch = false;

                    detailVisible = true;

                    getActivity().findViewById(ViewIds.menuContainer).setVisibility(View.VISIBLE);
                    getActivity().findViewById(ViewIds.secondaryContainer).setVisibility(View.VISIBLE);

                    if (listener != null) {
                        setTitle2(menu.getTitle(selectedIndex));
                    }
                    break;
                }

                default:
                    // Any other orientation value commits nothing: the transaction goes unused and
                    // only detailVisible is cleared.
                    detailVisible = false;
                    break;
            }
        }
    }

    public boolean handleBackPressed() {
        // Returns true when a visible page was closed and the layout rebuilt. Both outcomes reset
        // the saved index to 0 and set the first-launch state.
        return popToMenu();
    }

    // Overrides the application name shown in the menu
    public void setTitleOverride(String title) {
        // Does nothing before menu is set. MenuFragment reads the name when its views are set up.
        if (menu != null) {
            menu.setAppName(title);
        }
    }

    // Sets the layout mode
    public void setLayoutMode(Context context,AboutMenu.LayoutMode m) {
        // Also written to the shared instance, because onActivityCreated takes the mode from there
        // and overwrites this field.
        mode = m;
        AboutMenu.getInstance(context).setMode(m);
    }

    // Loads the menu pages from the given XML resource
    public void setMenuResource(int resource) {
        menuResId = resource;
        // Needs menu set and the fragment attached to an activity. The reload replaces the shared
        // page list that every fragment reads.
        menu.loadPages(getActivity().getApplicationContext(), resource);
    }

    // Sets the listener notified of container events
    public void setListener(final Context context,ContainerListener l) {
        // Also stored on the shared instance, where onActivityCreated takes it if this fragment's
        // own field is null.
        listener = l;
        AboutMenu.getInstance(context).setListener(l);
    }

    /**
     * Host callbacks. Within this class only onTitleChanged is called: from setTitle2 and when the
     * trust badge screen opens.
     */
    public interface ContainerListener {
        void onUrlChanged(String s);
        void onTitleChanged(String title);
        void onDetailChanged(boolean detail);
    }
    @Override
    public int getTabId() {
        // Besides returning the current index, this pushes that page's title to the action bar and
        // the listener when a listener is set.
        if (listener != null) {
            setTitle2(menu.getTitle(selectedIndex));
        }
        return selectedIndex;
    }

    @Override
    public boolean isDetailVisible() {
        return detailVisible;
    }

    @Override
    public AboutMenu getMenu() {
        return menu;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // The order matters. The mode comes from the shared instance after onInflate or
        // setLayoutMode stored it, then the first-launch flag is resolved and the orientation
        // requested. Only then are existing child fragments found, so applyLayout reuses them
        // instead of adding duplicates after re-creation.
        super.onActivityCreated(savedInstanceState);


        menu = AboutMenu.getInstance(getActivity().getApplicationContext());
        mode = menu.getMode();

        int currentIndex = menu.getCurrentIndex();
        if (listener == null) {
            listener = menu.getListener();
        }
        // Retrieve firstLaunch
        if (!launchingActivity) {
            // The stored flag, true when absent, applies unless the user is returning from an
            // activity opened from the menu; in that case the menu is shown.
            firstLaunch = menu.getPrefs().getBoolean("first_launch", true);
        } else {
            firstLaunch = true;
        }

        if (savedInstanceState != null) {
            // Bundle.getInt gives 0 when the key is absent.
            selectedIndex = savedInstanceState.getInt("saved_menu_index");
        }

        //Change on first launch
        if (firstLaunch) {
            // getCurrentIndex is 0, so a first launch starts on the first page.
            selectedIndex = currentIndex;
        }

        // Fixed modes lock the activity orientation. Both switch modes leave it to the device, and
        // SWITCH_TABLET then picks its layout from that orientation.
        if (mode == AboutMenu.LayoutMode.PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (mode == AboutMenu.LayoutMode.LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        findFragments(childFragmentManager);

        applyLayout(transaction);
    }

    /**
     * Inflate the layout for this fragment
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The theme wrapper uses the shared instance's theme id, which onInflate may just have
        // replaced through getInstanceWithMenu.
        themeResId = AboutMenu.getInstance(getActivity().getApplicationContext()).getThemeResId();
        LayoutInflater clonedInflater =
                inflater.cloneInContext(new ContextThemeWrapper(getActivity().getApplicationContext(), themeResId));
        return clonedInflater.inflate(AboutLayouts.layoutFragment, container, false);
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        TypedArray a = context.getApplicationContext().obtainStyledAttributes(attrs, StyleableRes.attributes);
        themeResId = AboutStrings.aboutTitle;
        // The attribute defaults to 0, giving PORTRAIT; a value outside 0 to 3 makes fromCode
        // throw and inflation fail. The TypedArray is recycled once read, as the API requires.
        mode = AboutMenu.LayoutMode.fromCode(a.getInt(StyleableRes.layoutMode, 0));
        a.recycle();
        // The constructor stores AboutStrings.aboutTitle as the theme id, so passing that same
        // value keeps an existing instance and its loaded pages.
        menu = AboutMenu.getInstanceWithMenu(context, themeResId);
        menu.setMode(mode);
    }

    /*
     * Called when the activity resumes from the background (or is
     * being launched for the first time).
     */
    @SuppressWarnings("WeakerAccess")
    @Override
    public void onResume() {
        // With no MenuFragment found yet there are no rows to refresh. super.onResume is still
        // called on every path, as Fragment requires.
        if (menuFragment == null) {
            super.onResume();
            return;
        }
        // Back from an activity opened from the menu: in a two-pane layout the first page is shown
        // and selected again. The flag is then cleared, so later resumes only refresh the titles.
        if (launchingActivity) {
            // secondaryFragment can be null here
            if (secondaryFragment != null) {
                secondaryFragment.showPage(menu.getUrl(0));
                menuFragment.setSelectedIndex(0);
                menuFragment.updateItems(menu.getTitles());
                if (listener != null) {
                    if (firstLaunch) {
                        setTitle2(getResources().getString(StringRes2.defaultTitle));
                    } else {
                        setTitle2(menu.getTitle(0));
                    }
                }
            } else {
                setTitle2(getResources().getString(StringRes2.defaultTitle));
            }

            launchingActivity = false;
        } else {
            // Rebuilds the rows from the current titles, picking up pages reloaded since the menu
            // was drawn.
            menuFragment.updateItems(menu.getTitles());
        }

        super.onResume();
    }


    @SuppressWarnings("WeakerAccess")
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onMenuItemSelected(int index) {
        selectedIndex = index;
        // Three kinds of URL: the exact key CUSTOM_TRUST_BADGE opens OtbActivity, a URL containing
        // CUSTOMACTIVITY_ names an activity class, and anything else is a page. An unknown index
        // yields "" from getUrl, which is treated as a page.
        String clickedItemUrl = menu.getUrl(index);
        if (clickedItemUrl.equals("CUSTOM_TRUST_BADGE")) {
            Intent i = new Intent(getContext(), OtbActivity.class);
            launchingActivity = true;
            startActivity(i);
            if (listener != null) {
                listener.onTitleChanged(menu.getTitle(selectedIndex));
            }
        } else {
            boolean isReflexion = clickedItemUrl.contains("CUSTOMACTIVITY_");
            if (isReflexion) {
                Class<?> myClass = null;
                launchingActivity = true;
                // The marker may appear anywhere, and every occurrence is removed. For example,
                // "CUSTOMACTIVITY_com.example.HelpActivity" loads com.example.HelpActivity. A
                // missing class prints its stack trace and starts nothing, with launchingActivity
                // already set to true.
                String className = clickedItemUrl.replace("CUSTOMACTIVITY_", "");
                try {
                    myClass = Class.forName(className);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                if (myClass != null) {
                    Intent intent = new Intent(getContext(), myClass);
                    startActivity(intent);
                }
            } else {
                launchingActivity = false;
                // The index is saved before the page is shown, so applyLayout and MenuFragment can
                // restore it after rotation or re-creation.
                menu.getPrefs().edit().putInt("saved_menu_index", index).apply();
                View v = getActivity().findViewById(ViewIds.menuContainer);
                View v2 = getActivity().findViewById(ViewIds.secondaryContainer);
                // The two-pane path is taken when a secondary fragment exists and its container is
                // on screen. Otherwise, if the menu is showing, the page replaces it in
                // menuContainer, and first_launch is cleared so a rebuild reopens this page.
                if ((secondaryFragment != null) && (v2.isShown())) {
                    secondaryFragment.showPage(menu.getUrl(selectedIndex));
                    if (listener != null) {
                        setTitle2(menu.getTitle(selectedIndex));
                    }
                } else if ((menuFragment != null) && v.isShown()) {
                    if (contentFragment == null) {
                        contentFragment = new AboutFragment();
                        contentFragment.setListener(listener);
                    }
                    childFragmentManager = getChildFragmentManager();
                    FragmentTransaction transaction = childFragmentManager.beginTransaction();
                    transaction.replace(ViewIds.menuContainer, contentFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                    menu.getPrefs().edit().putBoolean("first_launch", false).apply();
                }
                // The action bar title is set on both paths; only the two-pane path above also
                // notifies the listener.
                ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
                ab.setTitle(menu.getTitle(selectedIndex));
            }
        }
    }
}
