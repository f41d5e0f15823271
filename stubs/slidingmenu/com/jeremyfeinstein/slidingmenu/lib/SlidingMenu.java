/*
 * Stand-in for the SlidingMenu library, which no registry serves. It is not the library: it has
 * only the members that this app calls. The menu ("behind") layout lies over the content on the
 * left, as wide as the screen less the behind offset; toggle() opens and closes it, and a touch
 * on the faded strip beside it closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private View behind;
    private int behindOffset;
    private boolean fadeEnabled;
    private float fadeDegree;

    public SlidingMenu(Context context) {
        super(context);
        setVisibility(GONE);
    }

    /**
     * Only LEFT is offered.
     */
    public void setMode(int mode) {
    }

    /**
     * The stand-in opens only through toggle().
     */
    public void setTouchModeAbove(int mode) {
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        if (behind != null) {
            setContent(behind);
        }
    }

    public void setContent(View view) {
        removeAllViews();
        behind = view;
        int width = getResources().getDisplayMetrics().widthPixels - behindOffset;
        addView(view, new LayoutParams(width, LayoutParams.MATCH_PARENT));
        // touches on the behind view stay there instead of closing the menu
        view.setClickable(true);
    }

    public void toggle() {
        setBackgroundColor(fadeEnabled ? Color.argb((int) (fadeDegree * 255), 0, 0, 0) : Color.TRANSPARENT);
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            toggle();
        }
        return true;
    }
}
