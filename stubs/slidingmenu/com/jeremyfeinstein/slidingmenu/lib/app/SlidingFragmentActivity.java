/*
 * Stand-in for the SlidingMenu library's activity, which no registry serves: a FragmentActivity
 * whose behind view is a SlidingMenu laid over the content. Only the members this app calls.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;

    /**
     * Call after setContentView, which would otherwise replace the menu.
     */
    public void setBehindContentView(int layoutResID) {
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setContent(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
        addContentView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }
}
