/*
 * Lists users: a default list when the query is empty, otherwise search results for the typed
 * name. It supports swipe-to-refresh, paging on scroll and a delayed search while typing. Every
 * request goes through loadSearchPage, which sends a UserListRequest for a name and page with a
 * MarkerSearchCallback bound to that page. Each mode keeps its own paging state, chosen by whether
 * searchInput has text: feedPage, feedHasMore and feedMaxFirst for the default list, and
 * searchPage, searchHasMore and searchMaxFirst for search. The people list and isRefreshing are
 * shared between this fragment's listeners and the callback.
 */
package app.live.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.UserListRequest;
import app.broadcast.lists.SearchPeopleAdapter;
import app.model.SearchUser;
import app.util.AppUtils;

import com.fenleto.liveplus.ui.CompatEditText;
import com.fenleto.liveplus.ui.CompatTextView;
import com.golive.android.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleSearchFragment extends Fragment {
    /**
     * Passed to SearchPeopleAdapter when the holder builds it.
     */
    public androidx.fragment.app.FragmentManager   actionListener;
    /**
     * True only during a swipe refresh. It stops MarkerSearchCallback from showing the full-screen
     * overlay for page 1.
     */
    public boolean                                 isRefreshing    = false;
    public PeopleSearchFragment.PeopleListHolder   listHolder;
    /**
     * Added to the first visible position in both paging tests. With 1, the next page is asked for
     * one row earlier than the exact end.
     */
    public int                                     prefetchThreshold = 1;
    public int                                     peopleFirstVisibleLast, feedVisibleCount, feedFirstVisible;
    public int                                     feedPage = 1;
    public int                                     feedMaxFirst = 0;

    /**
     * Set once the view exists. The delayed search task checks it before touching the views.
     */
    public boolean                                 isReady = false;
    public boolean                                 feedHasMore = true;

    public int                                     searchPage = 1;
    public int                                     searchMaxFirst = 0;
    public int                                     searchLastVisible, searchVisibleCount, searchFirstVisible;
    public boolean                                 searchHasMore = true;

    public CompatTextView                          emptyHint;
    public CompatEditText                          searchInput;

    public ArrayList<SearchUser>                   people;
    /**
     * Set on each keystroke and compared by the delayed search task to see whether typing has
     * paused.
     */
    public Date                                    lastTypedTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The holder must exist before any request, since the callback writes to listHolder.
        listHolder      = new PeopleSearchFragment.PeopleListHolder(inflater.inflate(R.layout.srchpeople_frag, container, false));

        // With searchInput null neither branch runs, so no request is sent here.
        if(searchInput != null && searchInput.getText().length() == 0)
            loadSearchPage("", feedPage);
        else if (searchInput != null) {
            loadSearchPage(searchInput.getText().toString(), searchPage);
        }

        isReady = true;
        return listHolder.root;
    }

    public final void loadSearchPage(String searchName, int pgNumber){
        // The page number goes out as its decimal string, and the second argument is always empty.
        UserListRequest request  = new UserListRequest(searchName, "", String.valueOf(pgNumber));
        // Each request gets its own callback carrying its page, so page-1 clearing is decided per
        // response.
        request.execute(new MarkerSearchCallback(this, pgNumber));
    }

    public class PeopleListHolder {
        public final  View                    root;
        public final  TextView                emptyText;
        public ProgressWheel                  progressWheel;
        public SwipeRefreshLayout             refreshLayout;
        public RelativeLayout                 progressLayout;
        public LinearLayoutManager            layoutManager;
        public RecyclerView                   recyclerView;
        public SearchPeopleAdapter            adapter;

        public PeopleListHolder(View v) {
            this.root           = v;
            refreshLayout       = (SwipeRefreshLayout)v.findViewById(R.id.list_refresh);
            this.recyclerView   = (RecyclerView) v.findViewById(R.id.srchpeople_Recycler);
            this.emptyText      = (TextView) v.findViewById(R.id.txtNoData);
            this.progressWheel  = (ProgressWheel)v.findViewById(R.id.progress_wheel_bottom);
            this.progressLayout = (RelativeLayout)v.findViewById(R.id.progress_lay);

            // Created here, before the adapter below, which receives this list.
            people              = new ArrayList<>();

            if (searchInput!= null)
                searchInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

            adapter         = new SearchPeopleAdapter(getActivity(), people, actionListener, "srchfrag");
            recyclerView.setAdapter(adapter);

            getActivity();
            // vertical, not reversed
            layoutManager   = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.scrollToPosition(0);
            recyclerView.setNestedScrollingEnabled(false);

            /*
             * Refresh listener.
             */
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                            // Clears the list and both modes' paging markers, then reloads page 1
                            // of whichever mode the input text selects. The callback clears the
                            // list again for page 1.
                            refreshLayout.setRefreshing(true);
                            isRefreshing = true;
                            people.clear();
                            adapter.notifyDataSetChanged();
                            emptyText.setVisibility(View.GONE);
                            searchMaxFirst = 0; feedMaxFirst = 0; prefetchThreshold = 1; peopleFirstVisibleLast = 0;
                            feedVisibleCount = 0; feedFirstVisible = 0;
                            if((searchInput != null) && (searchInput.getText().toString().length() > 0)){
                                searchPage = 1;
                                loadSearchPage(searchInput.getText().toString(), searchPage);
                            }else {
                                feedPage = 1;
                                loadSearchPage("", feedPage);
                            }
                        }
            });

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {

                }

                @Override
                public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {

                    // The same test chooses the mode here as on refresh, so typing switches which
                    // set of counters scrolling advances.
                    if((searchInput != null) && (searchInput.getText().toString().length() > 0) )
                    {
                        // searchFirstVisible holds the adapter's total item count and
                        // searchLastVisible holds the first visible position. searchVisibleCount
                        // is the number of attached child rows.
                        searchVisibleCount    = listHolder.recyclerView.getChildCount();
                        searchFirstVisible    = listHolder.layoutManager.getItemCount();
                        searchLastVisible     = listHolder.layoutManager.findFirstVisibleItemPosition();
                        // Arms paging only when the total has grown past the last recorded total.
                        // While a requested page is still pending, searchHasMore stays true and no
                        // second request is made. A page that adds nothing leaves paging disarmed.
                        if (searchHasMore && (searchFirstVisible > searchMaxFirst)) {
                            searchHasMore = false;
                            searchMaxFirst = searchFirstVisible;
                        }
                        // The page will setup for loading once, before the current page is totally "finished".
                        if (!searchHasMore && (searchFirstVisible - searchVisibleCount <= (searchLastVisible + prefetchThreshold))) {

                            searchPage ++;
                            loadSearchPage(searchInput.getText().toString(), searchPage);
                            searchHasMore = true;
                        }
                    }else {
                        feedVisibleCount    = listHolder.recyclerView.getChildCount();
                        feedFirstVisible    = listHolder.layoutManager.getItemCount();
                        peopleFirstVisibleLast = listHolder.layoutManager.findFirstVisibleItemPosition();
                        if (feedHasMore && (feedFirstVisible > feedMaxFirst)) {
                            feedHasMore = false;
                            feedMaxFirst = feedFirstVisible;
                        }
                        // The page will setup for loading once, before the current page is totally "finished".
                        if (!feedHasMore && (feedFirstVisible - feedVisibleCount <= (peopleFirstVisibleLast + prefetchThreshold))) {

                            feedPage ++;
                            isRefreshing = false;
                            loadSearchPage("", feedPage);
                            // Shows the bottom wheel for the pending page.
                            // MarkerSearchCallback.onSuccess hides it again.
                            listHolder.progressWheel.setVisibility(View.VISIBLE);
                            feedHasMore = true;
                        }
                    }
                }
            });

            if(searchInput != null) {
                searchInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        lastTypedTime = new Date();
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // An emptied input reloads the default list at once, with no delay. Only
                        // the feed counters are reset.
                        if (searchInput.getText().toString().length() == 0) {
                            listHolder.emptyText.setVisibility(View.GONE);
                            people.clear();
                            isRefreshing = false;
                            feedPage = 1; feedMaxFirst = 0;
                            emptyHint.setVisibility(View.VISIBLE);
                            loadSearchPage("", feedPage);
                        } else {
                            searchPage = 1;
                            // A new one-shot timer starts for every edit. Each one checks, after
                            // 1000 ms, whether typing has paused since its edit.
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // Cancelling ends this timer's background thread once its
                                    // single run is done.
                                    timer.cancel();
                                    Date now = new Date();
                                    android.app.Activity activity = getActivity();
                                    // Runs only if at least 1000 ms have passed since the last
                                    // keystroke. For example, with keys at 0 and 600 ms, the first
                                    // timer fires at 1000, sees 1600 > 1000 and does nothing; the
                                    // second fires at 1600 and searches.
                                    if (activity != null && lastTypedTime.getTime() + 1000 <= now.getTime()) {
                                        // The timer runs on its own thread, so view updates and
                                        // the request start are posted to the UI thread. A null
                                        // activity means the fragment is detached, and the search
                                        // is dropped.
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (isReady) {
                                                    searchPage = 1; searchMaxFirst = 0; prefetchThreshold = 1;
                                                    peopleFirstVisibleLast = 0; feedVisibleCount = 0; feedFirstVisible = 0;
                                                    isRefreshing = false;
                                                    people.clear();
                                                    emptyHint.setVisibility(View.GONE);
                                                    loadSearchPage(searchInput.getText().toString(), searchPage);
                                                }
                                            }
                                        });
                                    }
                                }
                            }, 1000);
                        }
                    }
                });
            }
        }
    }

    /**
     * Also hides the keyboard on every parse, because MarkerSearchCallback calls this on each
     * response.
     */
    public ArrayList<SearchUser> parsePeople(JSONObject json){
        ArrayList<SearchUser> broadCasts = new ArrayList<SearchUser>();
        if (searchInput != null){
            AppUtils.hideKeyboard(searchInput);
        }
        try {
            // Returns an empty list unless "status" is the string "true" in any letter case.
            Boolean status     = json.has("status") && (json.getString("status").equalsIgnoreCase("true"));
            if (status) {
                JSONArray result = json.getJSONArray("result");
                for (int i = 0; i < result.length(); i++) {
                    SearchUser record = new SearchUser();
                    JSONObject obj          = result.getJSONObject(i);
                    // Missing keys fall back to null for text, 0 for counts, "" for the follow
                    // status and false for is_block, so partial records are still added.
                    record.id               = obj.has("user_id") ? obj.getString("user_id") : null;
                    record.firstName        = obj.has("first_name") ? obj.getString("first_name") : null;
                    record.lastName         = obj.has("last_name") ? obj.getString("last_name") : null;
                    record.username         = obj.has("username") ? obj.getString("username") : null;
                    String email            = obj.has("email") ? obj.getString("email") : null;
                    String state            = obj.has("state") ? obj.getString("state") : null;
                    String country          = obj.has("country") ? obj.getString("country") : null;
                    record.followerCount    = obj.has("follower_count") ? obj.getInt("follower_count") : 0;
                    int followingCount      = obj.has("following_count") ? obj.getInt("following_count") : 0;
                    int broadcastCount      = obj.has("broadcast_count") ? obj.getInt("broadcast_count") : 0;
                    int groupCount          = obj.has("group_count") ? obj.getInt("group_count") : 0;
                    String role             = obj.has("role") ? obj.getString("role") : null;
                    record.privateAccount   = obj.has("is_private") ? obj.getString("is_private") : null;
                    String isNotify         = obj.has("is_notify") ? obj.getString("is_notify") : null;
                    String isAutoGrpInv     = obj.has("is_auto_group_invite") ? obj.getString("is_auto_group_invite") : null;
                    record.blocked               = obj.has("is_block") && obj.getBoolean("is_block");
                    record.followStatus     = obj.has("user_follow_status") ? obj.getString("user_follow_status") : "";

                    broadCasts.add(record);
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return broadCasts;
    }
}
