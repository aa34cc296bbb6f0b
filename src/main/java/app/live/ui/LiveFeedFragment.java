/*
 * Shows a vertical, pull-to-refresh, endlessly paged list of suggested broadcasts. onCreateView
 * builds a FeedListHolder, which wires the adapter, layout manager, refresh gesture and an
 * EndlessScrollListener, and then asks for the listener's current page. getFeeds sends one
 * SuggestedBroadcastsRequest per page. Its callback parses the JSON into broadcasts and passes
 * them to the adapter, which replaces the list for page 1 and appends for any other page.
 * Scrolling near the end and the refresh gesture both lead back into getFeeds. The request's
 * loading callbacks drive the full-screen progress, the bottom wheel, the refresh spinner and the
 * empty text.
 */
package app.live.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.SuggestedBroadcastsRequest;
import app.api.base.Callback;
import app.broadcast.lists.LiveFeedAdapter;
import app.model.Broadcast;
import app.util.AppUtils;
import app.util.EndlessScrollListener;

import com.fenleto.liveplus.ui.CompatTextView;
import com.golive.android.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveFeedFragment extends Fragment {
    public FeedListHolder        listHolder;
    /**
     * Created in the FeedListHolder constructor and passed to the adapter there, so it is null
     * until onCreateView has run.
     */
    public ArrayList<Broadcast>  feedItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The holder must exist before getFeeds runs, because every callback of the request reads
        // listHolder's views and adapter.
        listHolder      = new FeedListHolder(inflater.inflate(R.layout.livefeedlist_frag, container, false));
        getFeeds(listHolder.scrollListener.currentPage);
        return listHolder.root;
    }

    /**
     * Gets feeds from the web server according to
     * the given page number and adds them to the lists.
     */
    public final void getFeeds(final int page) {
        // The page number goes out as a decimal string, for example 3 becomes "3".
        SuggestedBroadcastsRequest request = new SuggestedBroadcastsRequest("" + page);
        request.execute(new Callback() {
            @Override
            public void onSuccess(String result) {
                // A null or empty response leaves the list as it is. Only the loading callback
                // changes the UI then.
                if(result != null && !result.equals("")) {
                    try {
                        JSONObject json         = new JSONObject(result);
                        // The list is touched only when "status" exists and its string form equals
                        // "true" in any letter case. A missing status or any other value skips the
                        // update silently.
                        Boolean    status       = json.has("status") && (json.getString("status").equalsIgnoreCase("true"));
                        if(status){
                            JSONArray array    = json.getJSONArray("result");
                            ArrayList<Broadcast> list = Broadcast.fromJsonArray(array);
                            // The page == 1 flag tells the adapter to replace its items rather
                            // than append. A refresh that lands on page 1 therefore drops the old
                            // feed instead of duplicating it.
                            listHolder.adapter.updateFeeds(list, page==1);
                        }

                    } catch (JSONException e) {
                        // Malformed JSON is only logged, and no toast is shown.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                AppUtils.showToastRes(R.string.str_toast_please_try_again);
            }

            @Override
            public void onLoadingChanged(boolean loading) {
                // The full-screen progress is only for page-1 loads while refreshLayout.isRefreshing() is
                // false. The bottom wheel is only for later pages.
                listHolder.progressLayout.setVisibility( !listHolder.refreshLayout.isRefreshing() && loading && page == 1? View.VISIBLE : View.GONE);
                listHolder.progressWheel.setVisibility( loading && page > 1 ? View.VISIBLE : View.GONE);


                // The refresh spinner is stopped on every finished load, whatever page it was and
                // whether or not it succeeded.
                if (!loading)
                    listHolder.refreshLayout.setRefreshing(false);

                // While a request is running the empty text stays hidden, even over an empty list.
                // After the load it shows only when the adapter holds zero items.
                boolean hasItem =   loading || listHolder.adapter.getItemCount()>0;
                if(listHolder.emptyText != null)
                    listHolder.emptyText.setVisibility(  hasItem ? View.GONE:View.VISIBLE);
            }
        });
    }


    /**
     * Inner, not static, so it can call getFeeds and getActivity and fill the fragment's feedItems
     * field.
     */
    public class FeedListHolder {

        public final View                   root;
        public SwipeRefreshLayout           refreshLayout;
        public RecyclerView                 recyclerView;
        public CompatTextView               emptyText;
        public RelativeLayout               progressLayout;
        public ProgressWheel                progressWheel;


        public LiveFeedAdapter              adapter;
        public LinearLayoutManager          layoutManager;
        public final EndlessScrollListener  scrollListener;

        public FeedListHolder(View view) {
            this.root           = view;
            refreshLayout       = (SwipeRefreshLayout)view.findViewById(R.id.list_refresh);
            this.recyclerView   = (RecyclerView) view.findViewById(R.id.livelist_Recycler);
            this.emptyText      = (CompatTextView) view.findViewById(R.id.txtNoData);
            this.progressLayout = (RelativeLayout) view.findViewById(R.id.progress_lay);
            this.progressWheel  = (ProgressWheel) view.findViewById(R.id.progress_wheel_bottom);

            // Must be assigned before the adapter below is created, because the adapter receives
            // this list.
            feedItems           = new ArrayList<>();

            // Views start in the "nothing loaded" state: empty text shown, both progress
            // indicators hidden, until the first loading callback arrives.
            if (emptyText != null)
                emptyText.setVisibility(View.VISIBLE);
            progressWheel.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);

            final int threshold = 1;


            // Each time the listener asks for more, the page number it passes goes straight to
            // getFeeds. For any page above 1 that shows the bottom wheel and appends the results.
            scrollListener = new EndlessScrollListener(threshold) {
                @Override
                public void onLoadMore(int pageNumber) {
                    getFeeds(pageNumber);
                }
            };

            // getActivity is used here during onCreateView, when the fragment is attached, so it
            // returns the host activity.
            adapter             = new LiveFeedAdapter(feedItems, getActivity(), false, null);
            recyclerView.setAdapter(adapter);

            getActivity();
            // vertical, not reversed
            layoutManager       = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.scrollToPosition(0);
            recyclerView.setNestedScrollingEnabled(false);

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    // Setting refreshing first makes isRefreshing() true during the load.
                    // onLoadingChanged then hides the full-screen overlay, so only the pull
                    // spinner shows.
                    refreshLayout.setRefreshing(true);
                    // The listener's paging state is reset before its currentPage is read, so the
                    // refresh fetches the page that reset leaves.
                    scrollListener.reset();
                    getFeeds(scrollListener.currentPage);
                }
            });

            // Attached last, after the adapter and layout manager are in place.
            recyclerView.addOnScrollListener(scrollListener);
        }
    }
}
