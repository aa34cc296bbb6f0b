/*
 * Supplies the three pages of a search pager: broadcasts, channels and people. Every page is
 * handed the same search input and the same text view for its empty state, so all of them read one
 * search box. The channel page also gets the Session click callback, and the people page gets the
 * fragment manager as its action listener.
 */
package app.broadcast.lists;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.live.ui.BroadcastSearchFragment;
import app.live.ui.ChannelSearchFragment;
import app.live.ui.PeopleSearchFragment;
import app.listener.ValueCallback;
import app.model.Session;

import com.fenleto.liveplus.ui.CompatEditText;
import com.fenleto.liveplus.ui.CompatTextView;

public class LiveTabAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

    public CompatEditText searchEditText;
    public CompatTextView textView;
    public FragmentManager fragmentManager;
    public ValueCallback<Session> listener = null;



    public LiveTabAdapter(FragmentManager fm, CompatEditText searchInput, CompatTextView tv, ValueCallback<Session> listener ) {
        super(fm);
        fragmentManager = fm;
        searchEditText = searchInput;
        textView = tv;
        this.listener = listener;
    }


    @Override
    public Fragment getItem(int position) {
        // Fields are set on each new fragment instance when the pager creates it; a position
        // outside 0 to 2 returns null.
        switch (position) {
            case 0: {
                BroadcastSearchFragment fragment = new BroadcastSearchFragment();
                fragment.searchInput = this.searchEditText;
                fragment.noDataText = textView;
                return fragment;
            }
            case 1: {
                ChannelSearchFragment fragment = new ChannelSearchFragment();
                fragment.searchInput = this.searchEditText;
                fragment.noDataText = textView;
                fragment.itemClickListener = listener;
                return fragment;
            }
            case 2: {
                PeopleSearchFragment fragment = new PeopleSearchFragment();
                fragment.searchInput = this.searchEditText;
                fragment.emptyHint = textView;
                fragment.actionListener = this.fragmentManager;
                return fragment;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        // Matches the three cases in getItem, so the pager only asks for positions that getItem
        // handles.
        return 3;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) { }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
