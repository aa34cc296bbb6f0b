/*
 * Shows a search screen whose three pages sit in a pager that cannot be swiped, so only the
 * broadcast, channel and people labels switch between them. The search box and the suggestion text
 * are handed to the page adapter. The view holder is also the click listener for the tabs and the
 * back button; each tab click clears the search text, moves the pager and restyles the three
 * labels so only the chosen one is highlighted. A value callback from the adapter returns the
 * pager to the first page and puts the chosen session's token into the search box.
 */
package app.live.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.Fragment;

import app.broadcast.lists.LiveTabAdapter;
import app.listener.ValueCallback;
import app.model.Session;
import app.util.AppUtils;

import com.fenleto.liveplus.ui.CompatEditText;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.fenleto.liveplus.ui.NonScrollableViewPager;
import com.golive.android.R;

/**
 *  Search screen with broadcast, channel and people tabs.
 */
public class SearchFragment extends Fragment {
    /**
     * Created in onCreateView; onPause reads its rootView to hide the keyboard.
     */
    public SearchViewHolder holder;

    @Override
    public void onPause() {
        AppUtils.hideKeyboard(holder.rootView);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        holder = new SearchViewHolder(inflater.inflate(R.layout.livefeedsearch_frag, container, false));

        return holder.rootView;
    }

    /**
     * Doubles as the click listener for all three tabs and the back button.
     */
    public class SearchViewHolder extends Object implements View.OnClickListener {
        public final View rootView;
        public CompatImageView backButton;
        public CompatTextView tabBroadcast, tabChannel, tabPeople;
        public CompatEditText searchEdit;
        public CompatTextView suggestedText;
        public NonScrollableViewPager viewPager;
        public LiveTabAdapter pagerAdapter;

        public SearchViewHolder(View rootView) {
            this.rootView = rootView;
            backButton = rootView.findViewById(R.id.srch_back);
            tabBroadcast = rootView.findViewById(R.id.tab_broadcast);
            tabChannel = rootView.findViewById(R.id.tab_channel);
            tabPeople = rootView.findViewById(R.id.tab_people);
            searchEdit = rootView.findViewById(R.id.searchEdit);
            suggestedText = rootView.findViewById(R.id.txtsuggested);

            viewPager = rootView.findViewById(R.id.srch_viewpager);
            // With swipe paging off, page changes come only from the tab clicks and the value
            // callback.
            viewPager.setPagingEnabled(false);
            // The callback casts its object to Session, so the adapter has to pass a Session
            // there; its position and extra arguments are not used.
            pagerAdapter = new LiveTabAdapter(getChildFragmentManager(), searchEdit, suggestedText, new ValueCallback() {
                @Override
                public void onValue(Object object, int position, Object... args) {
                    Session info = (Session)object;
                    viewPager.setCurrentItem(0);
                    searchEdit.setText(info.getToken());
                }
            });
            // The pages live in this fragment's own manager; the people page opens a profile in
            // the activity's container, so it is handed the activity's manager.
            pagerAdapter.fragmentManager = getActivity().getSupportFragmentManager();
            viewPager.setAdapter(pagerAdapter);
            // A limit of 2 keeps all three pages alive, so switching tabs does not recreate them.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setCurrentItem(0);
            // The adapter also receives page-change events from the pager.
            viewPager.addOnPageChangeListener(pagerAdapter);
            searchEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            backButton.setOnClickListener(this);
            tabBroadcast.setOnClickListener(this);
            tabChannel.setOnClickListener(this);
            tabPeople.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tab_broadcast:
                    // The text is cleared before switching, so a query typed on one page is not
                    // carried to the next.
                    searchEdit.getText().clear();
                    viewPager.setCurrentItem(0);
                    // The selected tab gets gray text and the tab background, and the other two
                    // get txtgray text and no background.
                    tabBroadcast.setTextColor(getResources().getColor(R.color.gray));
                    tabChannel.setTextColor(getResources().getColor(R.color.txtgray));
                    tabPeople.setTextColor(getResources().getColor(R.color.txtgray));
                    tabBroadcast.setBackground(getResources().getDrawable(R.drawable.search_tabsbg));
                    tabChannel.setBackground(null);
                    tabPeople.setBackground(null);
                    break;
                case R.id.tab_channel:
                    searchEdit.getText().clear();
                    viewPager.setCurrentItem(1);
                    tabBroadcast.setTextColor(getResources().getColor(R.color.txtgray));
                    tabChannel.setTextColor(getResources().getColor(R.color.gray));
                    tabPeople.setTextColor(getResources().getColor(R.color.txtgray));
                    tabBroadcast.setBackground(null);
                    tabChannel.setBackground(getResources().getDrawable(R.drawable.search_tabsbg));
                    tabPeople.setBackground(null);
                    break;
                case R.id.tab_people:
                    searchEdit.getText().clear();
                    viewPager.setCurrentItem(2);
                    tabBroadcast.setTextColor(getResources().getColor(R.color.txtgray));
                    tabChannel.setTextColor(getResources().getColor(R.color.txtgray));
                    tabPeople.setTextColor(getResources().getColor(R.color.gray));
                    tabBroadcast.setBackground(null);
                    tabChannel.setBackground(null);
                    tabPeople.setBackground(getResources().getDrawable(R.drawable.search_tabsbg));
                    break;
                // Pops the activity's back stack to leave the search screen.
                case R.id.srch_back:
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
            }
        }
    }
}
