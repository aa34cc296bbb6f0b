/*
 * Pager adapter with two pages: the live feed list at position 0 and the live map at position 1,
 * each created fresh when the pager asks for it.
 */
package app.broadcast.lists;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.live.ui.LiveFeedFragment;
import app.live.ui.LiveMapFragment;

public class MainTabsAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {


    public MainTabsAdapter(FragmentManager fm) {
        super(fm);

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Each scroll-state change, such as starting a drag or settling, requests a garbage
        // collection.
        System.gc();
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new LiveFeedFragment();
            case 1:
                return new LiveMapFragment();
            default:
                // Any other position gives null; getCount returns 2, so the pager stays within 0
                // and 1.
                return null;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }


}
