/*
 * Shows a paged feed of broadcasts with two tabs, recent and watched, in one RecyclerView backed
 * by the shared videos list. HomeViews binds the layout and wires every input. Endless scrolling,
 * pull-to-refresh and tab taps each call loadRecent or loadWatched with the scroll listener's
 * current page, and currentTab decides which of the two is called. Each load sends a server
 * request whose callback parses the JSON result into Broadcast items and hands them to the
 * adapter. The same callback then drives the full-screen spinner, the bottom spinner, the refresh
 * indicator and the empty text. onCreate must run before onCreateView, because the adapter is
 * built over videos.
 */
package app.live.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.HomeBroadcast;
import app.api.RecentBroadcastsRequest;
import app.api.base.Callback;
import app.broadcast.lists.LiveFeedAdapter;
import app.live.ui.SearchFragment;
import app.model.Broadcast;
import app.util.AppUtils;
import app.util.EndlessScrollListener;

import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.ui.CompatTextView;
import com.golive.android.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * Set in onCreateView and read by the load callbacks, so a load needs the view to exist first.
     */
    public HomeViews views;

    /**
     * Backing list shared with the adapter. Tab switches clear it in place and notify the adapter
     * instead of replacing it, so the adapter keeps working on the same list.
     */
    public ArrayList<Broadcast> videos;

    /**
     * Names the active tab by its localized string value. Every check compares it
     * case-insensitively against the recent or watched string, and responses for the other tab are
     * dropped.
     */
    public String currentTab = AppUtils.getStringSafe(R.string.str_val_recent);

    @Override
    public View onCreateView(LayoutInflater i, ViewGroup container, Bundle savedInstanceState) {
        this.views = new HomeViews(i.inflate(R.layout.home_fragment, container, false));
        // The first page number comes from the listener's own counter, so the initial load and
        // later scroll loads share one page number. It always loads the recent tab, which matches
        // currentTab's starting value.
        this.loadRecent(this.views.scrollListener.currentPage);
        return views.root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videos = new ArrayList<>();
    }

    /**
     * Holds the inflated views and wires all listeners in its constructor. owner() gives those
     * listeners the enclosing fragment.
     */
    public class HomeViews {

        // views
        public final View root;
        public final SwipeRefreshLayout swipeRefresh;
        public final RecyclerView recycler;
        public final LinearLayout recentCountLayout;
        public final LinearLayout watchedCountLayout;
        public final CompatTextView recentText;
        public final CompatTextView watchedText;
        public final CompatTextView emptyText;
        public RelativeLayout progressLayout;
        public ProgressWheel bottomProgress;
        public ImageView searchButton;

        public LiveFeedAdapter adapter;
        public LinearLayoutManager layoutManager;

        // scroll listeners
        public final EndlessScrollListener scrollListener;

        public void showBottomProgress(boolean v) {
            bottomProgress.setVisibility(v ? View.VISIBLE : View.GONE);
        }

        public void showEmptyText(boolean v) {
            // This is null-checked, unlike the other two toggles, so a layout without txtNoData
            // still works here.
            if(emptyText != null) emptyText.setVisibility(v ? View.VISIBLE : View.GONE);
        }

        public void showProgress(boolean v) {
            progressLayout.setVisibility(v ? View.VISIBLE : View.GONE);
        }

        public HomeViews(View root) {
            this.root = root;

            swipeRefresh = (SwipeRefreshLayout) this.root.findViewById(R.id.list_refresh);
            recycler = (RecyclerView)  this.root.findViewById(R.id.feedRecycler);
            recentCountLayout = (LinearLayout) this.root.findViewById(R.id.layoutRecentCount);
            watchedCountLayout = (LinearLayout) this.root.findViewById(R.id.layoutWatchedCount);
            recentText = (CompatTextView) this.root.findViewById(R.id.recent_txt);
            watchedText = (CompatTextView) this.root.findViewById(R.id.watched_txt);
            TextView recentCount = (TextView) this.root.findViewById(R.id.txtRecentCount);
            TextView watchedCount = (TextView) this.root.findViewById(R.id.txtWatchedCount);

            emptyText  = (CompatTextView) this.root.findViewById(R.id.txtNoData);
            progressLayout = this.root.findViewById(R.id.progress_lay);
            bottomProgress = this.root.findViewById(R.id.progress_wheel_bottom);
            searchButton = this.root.findViewById(R.id.livefeed_search);

            // Built over videos, which onCreate created earlier in the lifecycle. emptyText is
            // passed to the adapter as well.
            adapter = new LiveFeedAdapter(videos, HomeFragment.this.getActivity(), false, emptyText);

            // recycler setup
            layoutManager = new LinearLayoutManager(HomeFragment.this.getActivity(), OrientationHelper.VERTICAL, false);
            recycler.setLayoutManager(layoutManager);
            recycler.setHasFixedSize(true);
            recycler.scrollToPosition(0);
            recycler.setNestedScrollingEnabled(false);

            recycler.setAdapter(adapter);

            /* Listeners + Scroll */

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchFragment searchFragment = new SearchFragment();
                    HomeActivity.replaceFragment(HomeFragment.this.getFragmentManager(), searchFragment, R.id.subMenuContainer);
                }
            });

            // Initial state until the first load reports loading: the empty text is shown and both
            // spinners are hidden.
            showEmptyText(true);
            showBottomProgress(false);
            showProgress(false);

            // The listener calls this when scrolling needs another page. The request goes to
            // whichever tab currentTab names, and any other value loads nothing.
            scrollListener = new EndlessScrollListener(1) {
                @Override
                public void onLoadMore(int page) {
                    if(currentTab.equalsIgnoreCase(AppUtils.getStringSafe(R.string.str_val_recent))) {
                        HomeViews.this.owner().loadRecent(HomeViews.this.scrollListener.currentPage);
                    } else if(currentTab.equalsIgnoreCase(AppUtils.getStringSafe(R.string.str_val_watched))) {
                        HomeViews.this.owner().loadWatched(HomeViews.this.scrollListener.currentPage);
                    }
                }
            };

            recycler.addOnScrollListener(scrollListener);

            // set refresh stuff
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    HomeViews.this.swipeRefresh.setRefreshing(true);
                    // Paging is reset before currentPage is read, so the refresh reloads from the
                    // listener's reset page. Unlike a tab switch, videos is not cleared here.
                    HomeViews.this.scrollListener.reset();

                    if(currentTab.equalsIgnoreCase(AppUtils.getStringSafe(R.string.str_val_recent))) {
                        HomeViews.this.owner().loadRecent(HomeViews.this.scrollListener.currentPage);
                    } else if(currentTab.equalsIgnoreCase(AppUtils.getStringSafe(R.string.str_val_watched))) {
                        HomeViews.this.owner().loadWatched(HomeViews.this.scrollListener.currentPage);
                    }
                }
            });

            // change listeners for counts
            recentCountLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Does nothing when recent is already active, so a repeat tap does not reload.
                    // Otherwise it swaps the highlight colours, resets paging, and empties and
                    // redraws the list so the old tab's rows disappear at once. It then marks
                    // recent as active before sending the request, so the response passes the tab
                    // check.
                    if(!currentTab.equalsIgnoreCase(AppUtils.getStringSafe(R.string.str_val_recent))) {
                        recentText.setTextColor(HomeViews.this.owner().getResources().getColor(R.color.colorPrimaryInvert));
                        watchedText.setTextColor(HomeViews.this.owner().getResources().getColor(R.color.txtgray));

                        scrollListener.reset();
                        videos.clear();
                        views.adapter.notifyDataSetChanged();

                        currentTab = AppUtils.getStringSafe(R.string.str_val_recent);
                        HomeViews.this.owner().loadRecent(HomeViews.this.scrollListener.currentPage);
                    }
                }
            });

            watchedCountLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Mirror of the recent handler, with the colours and the tab swapped.
                    if(!currentTab.equalsIgnoreCase(AppUtils.getStringSafe(R.string.str_val_watched))) {
                        recentText.setTextColor(HomeViews.this.owner().getResources().getColor(R.color.txtgray));
                        watchedText.setTextColor(HomeViews.this.owner().getResources().getColor(R.color.colorPrimaryInvert));

                        scrollListener.reset();
                        videos.clear();
                        views.adapter.notifyDataSetChanged();

                        currentTab = AppUtils.getStringSafe(R.string.str_val_watched);
                        HomeViews.this.owner().loadWatched(HomeViews.this.scrollListener.currentPage);
                    }
                }
            });

        }

        final HomeFragment owner() { return HomeFragment.this; }
    }

    // load data from server
    public final void loadRecent(final int page) {

        // Requests one page of broadcasts, sending the page number as text.
        new HomeBroadcast("", "", HomeBroadcast.BroadcastType.broadcast, String.valueOf(page))
                .execute(new Callback() {

                    @Override
                    public void onSuccess(String response) {

                        // A null or empty body is ignored, and the spinners still settle through
                        // onLoadingChanged.
                        if (response != null && !response.equals("")) {

                            try {

                                JSONObject jsonObject = new JSONObject(response);
                                // status counts only when the key exists and its string is "true"
                                // in any case. Any other value leaves the list as it is.
                                boolean status = (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("true"));

                                // This also requires recent to still be the active tab, so a late
                                // response that arrives after a switch to watched is discarded.
                                if(status && currentTab.equalsIgnoreCase(AppUtils.getStringSafe(R.string.str_val_recent))) {

                                    JSONArray result = jsonObject.getJSONArray("result");
                                    ArrayList<Broadcast> items = Broadcast.fromJsonArray(result);
                                    // The second argument is true only for page 1.
                                    views.adapter.updateFeeds(items, page == 1);

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }

                    @Override
                    public void onError(Exception ex) {
                        AppUtils.showToastRes(R.string.str_toast_please_try_again);
                    }

                    @Override
                    public void onLoadingChanged(boolean loading) {

                        // The full-screen spinner shows only for the first page, and only when the
                        // pull-to-refresh indicator is not already showing. Later pages use the
                        // bottom spinner instead. For example, page 2 while loading gives
                        // showProgress(false) and showBottomProgress(true).
                        views.showProgress(!views.swipeRefresh.isRefreshing() && loading && page == 1);
                        views.showBottomProgress(loading && page > 1);

                        if(!loading) {
                            views.swipeRefresh.setRefreshing(false);
                            System.gc();
                        }

                        // The empty text appears only after loading ends and the adapter holds no
                        // items.
                        views.showEmptyText(!loading && views.adapter.getItemCount() <= 0);
                    }
                });

    }

    /**
     * Same flow as loadRecent but for the watched tab, using RecentBroadcastsRequest. Its
     * onSuccess also hides the bottom spinner and stops refreshing once the body parses.
     */
    public final void loadWatched(final int page) {

        new RecentBroadcastsRequest(String.valueOf(page), "")
                .execute(new Callback() {

                    @Override
                    public void onSuccess(String response) {

                        if (response != null && !response.equals("")) {

                            try {

                                JSONObject jsonObject = new JSONObject(response);
                                boolean status = (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("true"));

                                // The response is dropped if the user has switched back to recent
                                // in the meantime.
                                if(status && currentTab.equalsIgnoreCase(AppUtils.getStringSafe(R.string.str_val_watched))) {

                                    JSONArray result = jsonObject.getJSONArray("result");
                                    ArrayList<Broadcast> items = Broadcast.fromJsonArray(result);
                                    views.adapter.updateFeeds(items, page == 1);

                                }

                                // This runs whether or not status was true, but not when JSON
                                // parsing throws.
                                views.bottomProgress.setVisibility(View.GONE);

                                views.swipeRefresh.setRefreshing(false);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onError(Exception ex) {

                        AppUtils.showToastRes(R.string.str_toast_please_try_again);

                    }

                    @Override
                    public void onLoadingChanged(boolean loading) {

                        views.showProgress(!views.swipeRefresh.isRefreshing() && loading && page == 1);
                        views.showBottomProgress(loading && page > 1);

                        if(!loading) {
                            views.swipeRefresh.setRefreshing(false);
                            System.gc();
                        }

                        views.showEmptyText(!loading && views.adapter.getItemCount() <= 0);

                    }
                });

    }
}
