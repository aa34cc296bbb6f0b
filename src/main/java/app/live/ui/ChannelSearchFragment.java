/*
 * Searches channels using the text of an input field supplied from outside, and shows the results
 * in a paged, pull-to-refresh list. The fragment keeps its own endless-scroll bookkeeping in
 * public fields: pageNumber, loading, previousTotalItemCount and the visible-item counts.
 * onCreateView, the refresh gesture, the scroll listener and the debounced text watcher reset or
 * advance these fields before calling loadChannels. loadChannels appends each parsed page to the
 * shared channels list. A generation counter lets only the newest search's callbacks touch the
 * list and views. The adapter and all listeners are set up only when searchInput is assigned
 * before the view is created.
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
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

import app.api.ChannelsRequest;
import app.api.base.Callback;
import app.broadcast.lists.BroadcastSearchAdapter;
import app.listener.ValueCallback;
import app.model.Session;
import app.util.AppUtils;

public class ChannelSearchFragment extends Fragment {

    /**
     * Accumulates results across pages. It is created in ChannelSearchViews and shared with the
     * adapter. Every path that starts a page-1 load clears it first, since loadChannels only
     * appends.
     */
    public ArrayList<Session> channels;
    public BroadcastSearchAdapter adapter;
    /**
     * Page to request next. The scroll listener advances it, a new search or refresh resets it to
     * 1, and a failed later page steps it back.
     */
    public int pageNumber = 1;
    /**
     * True during a pull-to-refresh, so the first-page progress layout stays hidden while the
     * refresh spinner shows.
     */
    public boolean refreshing = false;
    /**
     * Number of remaining items below the visible ones at which the next page is requested.
     */
    public int visibleThreshold = 1;
    public int firstVisibleItem;
    public int visibleItemCount;
    public int totalItemCount;
    /**
     * True while a page is awaited. The scroll listener clears it once the item count grows past
     * previousTotalItemCount.
     */
    public boolean loading = true;
    public int previousTotalItemCount = 0;
    /**
     * Incremented on each page-1 load. Callbacks compare it with the value they captured, so
     * results of a replaced search are ignored.
     */
    private int loadGeneration = 0;
    /**
     * Passed to the adapter when the views are built, so it must be set before onCreateView to
     * take effect.
     */
    public ValueCallback<Session> itemClickListener = null;

    public CompatEditText searchInput;
    public CompatTextView noDataText;

    public Date lastTypedAt;
    public ChannelSearchViews views;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.srchchannel_frag, container, false);
        views = new ChannelSearchViews(view);

        // Reset so a recreated view starts paging from the first page.
        pageNumber = 1;
        previousTotalItemCount = 0;
        loading = true;
        // An empty box is searched with an empty query. With no input field attached, no first
        // load happens.
        if (searchInput != null && searchInput.getText().length() == 0) {
            loadChannels("", pageNumber);
        } else if (searchInput != null) {
            loadChannels(searchInput.getText().toString(), pageNumber);
        }

        return view;
    }

    public final void loadChannels(String query, final int page) {
        // Later pages reuse the current generation, so they count as part of the same search. For
        // example, a search for "a" runs as generation 3; typing "ab" starts generation 4, and a
        // late response or error for "a" then returns without effect.
        if (page == 1) {
            loadGeneration++;
        }
        final int generation = loadGeneration;
        ChannelsRequest request = new ChannelsRequest(query, String.valueOf(page));
        request.execute(new Callback() {
            @Override
            public void onError(Exception e) {
                if (generation != loadGeneration) {
                    return;
                }
                AppUtils.showToastRes(R.string.str_toast_please_try_again);
                views.loadingWheel.setVisibility(View.GONE);
                views.refreshLayout.setRefreshing(false);
                refreshing = false;
                // A failed later page is rolled back so the next scroll retries it. If page 3
                // fails, pageNumber becomes 2, and the next trigger increments it to 3 again.
                // Clearing loading lets that trigger happen without any growth in the item count.
                if (page > 1) {
                    pageNumber = page - 1;
                    loading = false;
                }
            }

            @Override
            public void onSuccess(String result) {
                if (generation != loadGeneration) {
                    return;
                }
                if (result != null && !result.equals("")) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // Parsed items are appended, so the list holds every page of the current
                        // search in order.
                        ArrayList<Session> temp = parseChannels(obj);
                        for (int i = 0; i < temp.size(); i++) {
                            channels.add(temp.get(i));
                        }

                        // The no-data text follows the whole list, not this page, so an empty
                        // later page keeps existing items shown.
                        if (channels.size() == 0) {
                            views.noDataView.setVisibility(View.VISIBLE);
                        } else {
                            views.noDataView.setVisibility(View.GONE);
                        }

                        adapter.notifyDataSetChanged();
                        views.loadingWheel.setVisibility(View.GONE);
                        views.refreshLayout.setRefreshing(false);
                        refreshing = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        views.loadingWheel.setVisibility(View.GONE);
                        views.refreshLayout.setRefreshing(false);
                        refreshing = false;
                    }
                }
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                // Only first-page loads drive the centred progress layout; later pages use the
                // bottom wheel that the scroll listener shows. During a pull-to-refresh the layout
                // is not shown.
                if (page == 1) {
                    if (isLoading) {
                        if (!refreshing) {
                            views.loadMoreLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        views.loadMoreLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Turns a response into Session items, returning an empty list unless status is the string
     * true, ignoring case. The result array is read before the status check, so a body without it
     * yields an empty list through the caught exception. A bad entry stops parsing and returns the
     * items read before it.
     */
    public ArrayList<Session> parseChannels(JSONObject obj) {
        ArrayList<Session> temp = new ArrayList<>();
        try {
            boolean success = obj.has("status") && obj.getString("status").equalsIgnoreCase("true");
            JSONArray broadcastlist = obj.getJSONArray("result");

            if (success) {
                for (int i = 0; i < broadcastlist.length(); i++) {
                    Session broadcast = new Session();
                    JSONObject count = broadcastlist.getJSONObject(i);

                    if (count.has("channel_id")) {
                        String id = count.getString("channel_id");
                    }
                    // channel_name goes to token, channel_count to userId and updated_at to
                    // expiry. A missing key leaves its field null.
                    broadcast.token = (count.has("channel_name")) ? count.getString("channel_name") : null;
                    broadcast.userId = (count.has("channel_count")) ? count.getString("channel_count") : null;
                    if (count.has("created_at")) {
                        String created_time = count.getString("created_at");
                    }
                    broadcast.expiry = (count.has("updated_at")) ? count.getString("updated_at") : null;
                    temp.add(broadcast);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * Inner holder for the inflated views. As a non-static class it writes the fragment's channels
     * and adapter fields, and it calls getActivity, so the fragment must be attached when it is
     * built.
     */
    public class ChannelSearchViews {
        public final View root;
        public SwipeRefreshLayout refreshLayout;
        public RecyclerView recyclerView;
        public LinearLayoutManager layoutManager;
        public TextView noDataView;
        public ProgressWheel loadingWheel;
        public RelativeLayout loadMoreLayout;

        public ChannelSearchViews(View mainView) {
            root = mainView;
            refreshLayout = (SwipeRefreshLayout) mainView.findViewById(R.id.list_refresh);
            recyclerView = (RecyclerView) mainView.findViewById(R.id.channel_Recycler);
            noDataView = (TextView) mainView.findViewById(R.id.txtNoData);
            loadingWheel = (ProgressWheel) mainView.findViewById(R.id.progress_wheel_bottom);
            loadMoreLayout = (RelativeLayout) mainView.findViewById(R.id.progress_lay);

            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.scrollToPosition(0);
            recyclerView.setNestedScrollingEnabled(false);
            // A fresh list is created for each built view, replacing any list held from an earlier
            // view.
            channels = new ArrayList<>();

            // Without an input field, no adapter, refresh, scroll or text listener is set up.
            if (searchInput != null) {
                adapter = new BroadcastSearchAdapter(getActivity(), channels, searchInput, itemClickListener);
                recyclerView.setAdapter(adapter);
                searchInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshLayout.setRefreshing(true);
                        refreshing = true;
                        noDataView.setVisibility(View.GONE);

                        // Scroll bookkeeping is reset so the first page counts as new growth once
                        // it arrives.
                        previousTotalItemCount = 0;
                        visibleThreshold = 1;
                        firstVisibleItem = 0;
                        visibleItemCount = 0;
                        loading = true;
                        totalItemCount = 0;

                        // Both branches load page 1 after clearing the list. They differ only in
                        // passing the typed text or an empty query.
                        if (searchInput.getText().toString().length() > 0) {
                            pageNumber = 1;
                            channels.clear();
                            loadChannels(searchInput.getText().toString(), pageNumber);
                        } else {
                            pageNumber = 1;
                            channels.clear();
                            loadChannels("", pageNumber);
                        }
                    }
                });

                // Load the next page once the list is scrolled near its end
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (searchInput.getText().toString().length() > 0) {
                            // Example: 20 items, 8 attached views and item 11 first visible give
                            // 20 - 8 = 12 <= 11 + 1, so the next page is requested.
                            visibleItemCount = views.recyclerView.getChildCount();
                            totalItemCount = layoutManager.getItemCount();
                            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                            if (loading) {
                                // A rise in item count over the last recorded total means the
                                // awaited page arrived, so loading is cleared and the new total is
                                // recorded.
                                if (totalItemCount > previousTotalItemCount) {
                                    loading = false;
                                    previousTotalItemCount = totalItemCount;
                                }
                            }

                            if (!loading && (totalItemCount - visibleItemCount)
                                    <= (firstVisibleItem + visibleThreshold)) {
                                // loading is set again right after the request, so no further page
                                // is requested until the count grows.
                                pageNumber++;
                                refreshing = false;
                                loadChannels(searchInput.getText().toString(), pageNumber);
                                loadingWheel.setVisibility(View.VISIBLE);
                                loading = true;
                            }
                        } else {
                            // Same paging rule as above, applied to the empty-query listing.
                            visibleItemCount = views.recyclerView.getChildCount();
                            totalItemCount = layoutManager.getItemCount();
                            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                            if (loading) {
                                if (totalItemCount > previousTotalItemCount) {
                                    loading = false;
                                    previousTotalItemCount = totalItemCount;
                                }
                            }

                            if (!loading && (totalItemCount - visibleItemCount)
                                    <= (firstVisibleItem + visibleThreshold)) {
                                pageNumber++;
                                refreshing = false;
                                loadChannels("", pageNumber);
                                loadingWheel.setVisibility(View.VISIBLE);
                                loading = true;
                            }
                        }
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                    }
                });

                searchInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // Stamps each keystroke for the debounce check below.
                        lastTypedAt = new Date();
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (searchInput.getText().toString().length() != 0) {
                            pageNumber = 1;

                            // Search only once typing has paused for the delay
                            final Timer timer = new Timer();
                            // One-shot timer per change that cancels itself when it fires. Only a
                            // timer firing at least 1000 ms after the last keystroke searches.
                            // Typing at 0 ms and 600 ms: the first timer fires at 1000 ms, sees
                            // 600 + 1000 > 1000 and stops; the second fires at 1600 ms and
                            // proceeds.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    timer.cancel();
                                    Date newDate = new Date();
                                    final FragmentActivity activity = getActivity();
                                    if (activity != null && lastTypedAt.getTime() + 1000 <= newDate.getTime()) {
                                        // Paging state and the list are changed on the UI thread,
                                        // where the scroll listener and adapter also run.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                pageNumber = 1;

                                                previousTotalItemCount = 0;
                                                visibleThreshold = 1;
                                                firstVisibleItem = 0;
                                                visibleItemCount = 0;
                                                loading = true;
                                                totalItemCount = 0;
                                                refreshing = false;

                                                noDataText.setVisibility(View.GONE);

                                                channels.clear();
                                                loadChannels(searchInput.getText().toString(), pageNumber);
                                            }
                                        });
                                    }
                                }
                            }, 1000);
                        } else {
                            // Clearing the box reloads the full listing at once, without the
                            // debounce.
                            views.noDataView.setVisibility(View.GONE);

                            refreshing = false;
                            pageNumber = 1;
                            previousTotalItemCount = 0;
                            firstVisibleItem = 0;
                            visibleItemCount = 0;
                            loading = true;
                            totalItemCount = 0;
                            noDataText.setVisibility(View.VISIBLE);

                            channels.clear();
                            loadChannels("", pageNumber);
                        }
                    }
                });
            }
        }
    }
}
