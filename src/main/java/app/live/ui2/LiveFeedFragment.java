/*
 * Hosts two tabs, a list page and a map page, in a ViewPager with swiping turned off, so the tab
 * labels are the only way to switch between them. LiveFeedViews binds the layout, attaches the
 * pager adapter and handles clicks on both tabs and on the search button.
 */
package app.live.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.broadcast.lists.MainTabsAdapter;
import app.live.ui.SearchFragment;

import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.fenleto.liveplus.ui.NonScrollableViewPager;
import com.golive.android.R;

public class LiveFeedFragment extends Fragment {

   public LiveFeedViews views;

    public LiveFeedFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater i, ViewGroup container, Bundle savedInstanceState) {
        this.views = new LiveFeedViews(i.inflate(R.layout.frag_livefeed, container, false));
        return views.root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * One click listener serves the search button and both tab labels, dispatched by view id.
     */
    public class LiveFeedViews implements View.OnClickListener {

        public final View root;
        public CompatImageView searchButton;
        public CompatTextView listTab;
        public CompatTextView mapTab;
        public NonScrollableViewPager viewPager;
        public MainTabsAdapter pagerAdapter;

        public LiveFeedViews(View root) {

            this.root = root;

            searchButton = this.root.findViewById(R.id.livefeed_search);
            listTab = this.root.findViewById(R.id.list_tab);
            mapTab = this.root.findViewById(R.id.map_tab);

            viewPager = this.root.findViewById(R.id.livefeed_viewpager);
            // Pages change only through setCurrentItem in onClick.
            viewPager.setPagingEnabled(false); // swipe disable
            pagerAdapter = new MainTabsAdapter(LiveFeedFragment.this.getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            //setup view pager initialization
            viewPager.setOffscreenPageLimit(1);
            // Starts on the list page. Page 1 is the map.
            viewPager.setCurrentItem(0);
            // The pager adapter also listens for page changes.
            viewPager.addOnPageChangeListener(pagerAdapter);

            // set onClick listeners
            searchButton.setOnClickListener(this);
            listTab.setOnClickListener(this);
            mapTab.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // switch tabs
                case R.id.map_tab:
                    // The selected tab gets the tabsbg background and gray text, while the other
                    // tab gets no background and dark grey-green text. The list case below mirrors
                    // this.
                    viewPager.setCurrentItem(1);

                    listTab.setBackground(null);
                    mapTab.setBackground(getResources().getDrawable(R.drawable.tabsbg));
                    listTab.setTextColor(getResources().getColor(R.color.darkGreyGreen));
                    mapTab.setTextColor(getResources().getColor(R.color.gray));
                    break;

                case R.id.list_tab:
                    viewPager.setCurrentItem(0);

                    listTab.setBackground(getResources().getDrawable(R.drawable.tabsbg));
                    mapTab.setBackground(null);
                    listTab.setTextColor(getResources().getColor(R.color.gray));
                    mapTab.setTextColor(getResources().getColor(R.color.darkGreyGreen));

                    break;
                case R.id.livefeed_search:

                    // Each tap replaces the content of subMenuContainer with a new search screen.
                    SearchFragment searchFragment = new SearchFragment();

                    HomeActivity.replaceFragment(LiveFeedFragment.this.getFragmentManager(), searchFragment, R.id.subMenuContainer);
                    break;

                default:
                    break;
            }
        }
    }


}
