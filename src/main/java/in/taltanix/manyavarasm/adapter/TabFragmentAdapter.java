/*
 * Gives the pager three pages, a count taken from the length of tabTitles, and creates a new store
 * fragment for a position on request.
 */
package in.taltanix.manyavarasm.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import in.taltanix.manyavarasm.fragment.StoreByDistanceFragment;
import in.taltanix.manyavarasm.fragment.StoreByLastReviewFragment;
import in.taltanix.manyavarasm.fragment.StoreByPendingFragment;

/**
 * The three store tabs of the home screen; the tab strip shows their titles.
 */
public class TabFragmentAdapter extends FragmentPagerAdapter {

    /**
     * The order must match getItem's mapping of positions, because getPageTitle indexes this array
     * directly.
     */
    private String[] tabTitles = new String[]{"Distance", "Last Reviewed", "Pending"};

    public TabFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 and 1 map to the distance and last-review lists; any other position, here 2,
        // gets the pending list.
        if (position == 0) {
            return new StoreByDistanceFragment();
        } else if (position == 1) {
            return new StoreByLastReviewFragment();
        }
        return new StoreByPendingFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
