/*
 * Shows a paged list of requests with pull-to-refresh and endless scrolling. loadPage asks the
 * server for one page number, and parseRequests turns the JSON reply into Attachment items. These
 * are appended to requestList, the same list RequestsAdapter displays. The scroll listener uses
 * the paging fields to decide when to load the next page. A swipe refresh resets those fields to
 * their starting values and loads page 1 again.
 */
package app.live.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.base.Callback;
import app.api.RequestListRequest;
import app.broadcast.lists.RequestsAdapter;
import app.model.Attachment;
import app.util.AppUtils;

import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.golive.android.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestListFragment extends Fragment {
    public RequestListHolder views;
    public RequestsAdapter adapter;
    public ArrayList<Attachment> requestList;
    /**
     * Page numbers start at 1 and go up by one for each endless-scroll load.
     */
    public int page = 1;
    /**
     * Item count recorded once the last requested page arrived; paging waits until the count grows
     * past it.
     */
    public int previousTotal = 0;
    /**
     * Starts true because page 1 is requested from onCreateView.
     */
    public boolean loading = true;
    public int visibleThreshold = 1;
    public int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * True only during a swipe refresh, which hides the full-screen progress layout.
     */
    public boolean refreshing = false;

    @Override
    public void onDestroyView() {
        AppUtils.hideKeyboard(views.rootView);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        views = new RequestListHolder(inflater.inflate(R.layout.requestlist_frag, container, false));
        // requestList and adapter are created in the holder constructor, so the holder must exist
        // before this first load.
        loadPage(page);
        return views.rootView;
    }

    public final void loadPage(int page) {
        new RequestListRequest("" + page).execute(new Callback() {
            @Override
            public void onSuccess(String response) {
                if (response != null && !response.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        ArrayList<Attachment> requests = toRequestList(RequestListFragment.this, jsonObject);

                        // Items are appended with no duplicate check, so only a refresh clears the
                        // list.
                        for (int i = 0; i < requests.size(); i++) requestList.add(requests.get(i));
                        int count = requestList.size();
                        // The empty text shows only when the whole list is still empty after this
                        // page.
                        if (count == 0) {
                            views.noDataText.setVisibility(View.VISIBLE);
                        } else views.noDataText.setVisibility(View.GONE);

                        views.bottomProgress.setVisibility(View.GONE);
                        views.refreshLayout.setRefreshing(false);
                        refreshing = false;
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Exception error) {
                AppUtils.showToastRes(R.string.str_toast_please_try_again);
                views.bottomProgress.setVisibility(View.GONE);
                views.refreshLayout.setRefreshing(false);
                refreshing = false;
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                // The full-screen progress shows for every load except a swipe refresh, which has
                // its own spinner.
                if (isLoading) {
                    if (!RequestListFragment.this.refreshing)
                        RequestListFragment.this.views.progressLayout.setVisibility(View.VISIBLE);
                } else RequestListFragment.this.views.progressLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns a raw ArrayList, so the caller's typed assignment is an unchecked conversion.
     */
    public static ArrayList toRequestList(RequestListFragment requestListFragment, JSONObject jsonObject) {
        return requestListFragment.parseRequests(jsonObject);
    }

    public final ArrayList<Attachment> parseRequests(JSONObject jsonObject) {
        ArrayList<Attachment> requests = new ArrayList<>();
        try {
            // A missing or false "status" gives an empty list. A parse error partway through keeps
            // the entries already added. Each key falls back to "" when missing: for example
            // {"id":"7","name":"A"} gives url "", mime "7", fileName "A" and size "".
            boolean status = jsonObject.has("status") && jsonObject.getBoolean("status");
            if (status) {
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                for (int i = 0; i < jsonArray.length(); i++) {
                    Attachment request = new Attachment();
                    JSONObject requestObj = jsonArray.getJSONObject(i);
                    request.url = requestObj.has("connect_id") ? requestObj.getString("connect_id") : "";
                    request.mime = requestObj.has("id") ? requestObj.getString("id") : "";
                    request.fileName = requestObj.has("name") ? requestObj.getString("name") : "";
                    request.size = requestObj.has("profile_pic") ? requestObj.getString("profile_pic") : "";
                    requests.add(request);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requests;
    }

    public class RequestListHolder {
        public final View rootView;
        public SwipeRefreshLayout refreshLayout;
        public CompatImageView backButton;
        public RecyclerView requestRecycler;
        public CompatTextView noDataText;
        public ProgressWheel bottomProgress;
        public RelativeLayout progressLayout;

        public RequestListHolder(View root) {
            rootView = root;
            refreshLayout = rootView.findViewById(R.id.list_refresh);
            backButton = rootView.findViewById(R.id.request_back);
            requestRecycler = rootView.findViewById(R.id.request_Recycler);
            noDataText = rootView.findViewById(R.id.list_txtNoData);
            progressLayout = rootView.findViewById(R.id.progress_lay);
            bottomProgress = rootView.findViewById(R.id.progress_wheel_bottom);
            LinearLayoutManager layoutManager = new LinearLayoutManager(RequestListFragment
                    .this.getActivity(), LinearLayoutManager.VERTICAL, false);
            requestRecycler.setLayoutManager(layoutManager);
            requestRecycler.setHasFixedSize(true);
            requestRecycler.scrollToPosition(0);
            requestRecycler.setNestedScrollingEnabled(false);
            // The adapter holds this same list instance, so changing requestList and calling
            // notifyDataSetChanged is enough to refresh the rows.
            requestList = new ArrayList<>();
            adapter = new RequestsAdapter(getActivity(), requestList);

            requestRecycler.setAdapter(adapter);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Every paging field goes back to its starting value before page 1 is loaded,
                    // so the scroll logic starts over.
                    refreshLayout.setRefreshing(true);
                    refreshing = true;
                    page = 1;
                    requestList.clear();
                    adapter.notifyDataSetChanged();
                    noDataText.setVisibility(View.GONE);
                    previousTotal = 0;
                    visibleThreshold = 1;
                    firstVisibleItem = 0;
                    visibleItemCount = 0;
                    loading = true;
                    totalItemCount = 0;
                    loadPage(page);
                }
            });

            requestRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Counts are read on each scroll. With 20 items, 8 children and first visible
                    // 11, the check is 20 - 8 = 12 <= 11 + 1, so the next page loads. Setting
                    // loading afterwards blocks further loads until the item count grows past
                    // previousTotal. A page that adds nothing therefore stops paging until a
                    // refresh.
                    outerFragment().visibleItemCount = requestRecycler.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    if (!loading && (totalItemCount - visibleItemCount)
                            <= (firstVisibleItem + visibleThreshold)) {


                        page++;
                        refreshing = false;

                        bottomProgress.setVisibility(View.VISIBLE);

                        loadPage(page);

                        loading = true;
                    }

                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                }
            });

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves the list by popping the activity's fragment back stack.
                    FragmentManager mgr = getActivity().getSupportFragmentManager();

                    mgr.popBackStack();
                }
            });
        }

        /**
         * Returns the enclosing fragment, the same object whose fields the scroll listener
         * updates.
         */
        final RequestListFragment outerFragment() {
            return RequestListFragment.this;
        }
    }
}
