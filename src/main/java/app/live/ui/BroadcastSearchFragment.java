/*
 * Searches broadcasts using the text of an input field supplied from outside, and shows the
 * results in a paged, pull-to-refresh list. onCreateView builds a BroadcastSearchViews holder,
 * which wires the list, its adapter, an endless-scroll listener, a debounced text watcher and the
 * refresh gesture. Every one of these paths ends in loadBroadcasts with the current text and a
 * page number. The request callback fills the adapter and toggles the progress, refresh and
 * no-data views. searchInput must be assigned before onCreateView, or typing never triggers a
 * search.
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

import org.json.JSONException;
import org.json.JSONObject;

import app.api.HomeSearchRequest;
import app.api.base.Callback;
import app.broadcast.lists.LiveFeedAdapter;
import app.model.Broadcast;
import app.util.AppUtils;
import app.util.EndlessScrollListener;

public class BroadcastSearchFragment extends Fragment {
    /**
     * Backing list handed to the adapter. Each BroadcastSearchViews replaces it with a new empty
     * list, and the listeners clear it in place before a new search or refresh, so the adapter
     * sees the change after notifyDataSetChanged.
     */
    public ArrayList<Broadcast> broadcasts;
    /**
     * True between onCreateView and onDestroyView. The debounced search checks it because its
     * timer can fire after the view is gone.
     */
    public boolean viewCreated = false;

    public CompatEditText searchInput;
    public CompatTextView noDataText;
    /**
     * Time of the most recent keystroke, stamped before each text change. The debounce timer
     * compares it with the current time to decide whether typing has paused.
     */
    public Date lastTypedAt;
    public BroadcastSearchViews views;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.srchbroad_frag, container, false);
        // Built before the first load because the request callback reads views.adapter and the
        // progress views.
        views = new BroadcastSearchViews(view);

        // With no input field attached, the first load searches with an empty query.
        String query = searchInput != null ? searchInput.getText().toString() : "";

        loadBroadcasts(query, views.scrollListener.currentPage);

        if (searchInput != null) {
            searchInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        viewCreated = true;
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the super call, so a pending debounced search that reaches the UI thread
        // afterwards does nothing.
        viewCreated = false;
        super.onDestroyView();
    }

    /**
     * Sends one search request for the given query and page. The callback reads views, so this
     * must not be called before onCreateView has assigned it.
     */
    public final void loadBroadcasts(final String query, final int page) {
        HomeSearchRequest request = new HomeSearchRequest(query, String.valueOf(page));
        request.execute(new Callback() {
            @Override
            public void onError(Exception e) {
                AppUtils.showToastRes(R.string.str_toast_please_try_again);
            }

            @Override
            public void onSuccess(String result) {
                if (searchInput != null) {
                    AppUtils.hideKeyboard(searchInput);
                }

                // Drops stale responses. If a request went out for "ca" and the box now reads
                // "cat", the "ca" result is ignored. The keyboard is hidden even for dropped
                // responses.
                String current = searchInput != null ? searchInput.getText().toString() : "";
                if (!current.equals(query)) {
                    return;
                }

                if (result != null && !result.equals("")) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // Only a status string equal to true, ignoring case, counts as success.
                        // Any other response leaves the list unchanged and shows no message.
                        if (obj.has("status") && obj.getString("status").equalsIgnoreCase("true")) {
                            ArrayList<Broadcast> arr = Broadcast.fromJsonArray(obj.getJSONArray("result"));
                            // The flag tells the adapter whether this result is the first page of
                            // the query.
                            views.adapter.updateFeeds(arr, page == 1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                // The centred progress layout is for a first-page load that is not a
                // pull-to-refresh, whose own spinner already shows progress. The bottom wheel is
                // for later pages. For example, page 1 while not refreshing shows the layout and
                // hides the wheel, and page 3 shows only the wheel.
                views.loadMoreLayout.setVisibility(!views.refreshLayout.isRefreshing() && isLoading && page == 1 ? View.VISIBLE : View.GONE);
                views.loadingWheel.setVisibility(isLoading && page > 1 ? View.VISIBLE : View.GONE);

                // When loading ends, the pull-to-refresh spinner is stopped here, whether the
                // request succeeded or failed.
                if (!isLoading && views.refreshLayout.isRefreshing()) {
                    views.refreshLayout.setRefreshing(false);
                }

                // The no-data text shows only once loading has ended with an empty adapter.
                views.setNoDataVisible(!isLoading && views.adapter.getItemCount() <= 0);
            }
        });
    }

    /**
     * Inner holder for the inflated views. As a non-static class it reads and writes the
     * fragment's fields, and its constructor calls getActivity, so the fragment must be attached
     * when it is built.
     */
    public class BroadcastSearchViews {
        public final View root;
        public SwipeRefreshLayout refreshLayout;
        public RecyclerView recyclerView;
        public LinearLayoutManager layoutManager;
        public final CompatTextView noDataView;
        public LiveFeedAdapter adapter;
        public ProgressWheel loadingWheel;
        public RelativeLayout loadMoreLayout;
        public final EndlessScrollListener scrollListener;

        public BroadcastSearchViews(View mainView) {
            root = mainView;
            broadcasts = new ArrayList<>();
            refreshLayout = (SwipeRefreshLayout) mainView.findViewById(R.id.list_refresh);
            recyclerView = (RecyclerView) mainView.findViewById(R.id.broadcast_Recycler);
            noDataView = (CompatTextView) mainView.findViewById(R.id.txtNoData);
            loadingWheel = (ProgressWheel) mainView.findViewById(R.id.progress_wheel_bottom);
            loadMoreLayout = (RelativeLayout) mainView.findViewById(R.id.progress_lay);

            setNoDataVisible(true);
            loadingWheel.setVisibility(View.GONE);
            loadMoreLayout.setVisibility(View.GONE);

            // Scrolling near the end asks for the next page with whatever text is in the box at
            // that moment.
            scrollListener = new EndlessScrollListener(1) {
                @Override
                public void onLoadMore(final int page) {
                    String query = searchInput != null ? searchInput.getText().toString() : "";
                    loadBroadcasts(query, page);
                }
            };

            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.scrollToPosition(0);
            recyclerView.setNestedScrollingEnabled(false);

            adapter = new LiveFeedAdapter(broadcasts, getActivity(), false, noDataView);
            recyclerView.setAdapter(adapter);

            // The watcher is attached only if searchInput is already set when the view is built.
            // Assigning it later does not enable search-as-you-type.
            if (searchInput != null) {
                searchInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // Each keystroke stamps the time and empties the list at once, before the
                        // debounced search runs.
                        lastTypedAt = new Date();
                        broadcasts.clear();
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Non-empty text is searched after a pause, while emptying the box reloads
                        // at once with an empty query.
                        if (searchInput != null && searchInput.getText().toString().length() != 0) {
                            // Search only once typing has paused for the delay
                            final Timer timer = new Timer();
                            // Every change schedules its own one-shot timer, which cancels itself
                            // when it fires. Only a timer firing at least 2000 ms after the last
                            // keystroke searches. Typing at 0 ms and 1500 ms makes the first timer
                            // fire at 2000 ms and see 1500 + 2000 > 2000, so it stops; the second
                            // fires at 3500 ms and passes.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    timer.cancel();
                                    Date newDate = new Date();
                                    FragmentActivity activity = getActivity();
                                    if (activity != null && lastTypedAt.getTime() + 2000 <= newDate.getTime()) {
                                        // The timer runs on its own thread, so list and view
                                        // changes are posted to the UI thread.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (viewCreated) {
                                                    // Paging restarts so the new query loads from the
                                                    // listener's first page.
                                                    scrollListener.reset();
                                                    noDataText.setVisibility(View.GONE);
                                                    broadcasts.clear();
                                                    adapter.notifyDataSetChanged();
                                                    String q = searchInput != null ? searchInput.getText().toString() : "";
                                                    loadBroadcasts(q, scrollListener.currentPage);
                                                }
                                            }
                                        });
                                    }
                                }
                            }, 2000);
                        } else {
                            scrollListener.reset();
                            noDataText.setVisibility(View.VISIBLE);
                            String q = searchInput != null ? searchInput.getText().toString() : "";
                            loadBroadcasts(q, scrollListener.currentPage);
                        }
                    }
                });
            }

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull-to-refresh restarts paging, empties the list and hides the no-data
                    // text before reloading the current query.
                    refreshLayout.setRefreshing(true);
                    scrollListener.reset();
                    broadcasts.clear();
                    adapter.notifyDataSetChanged();
                    setNoDataVisible(false);
                    String query = searchInput != null ? searchInput.getText().toString() : "";
                    loadBroadcasts(query, scrollListener.currentPage);
                }
            });
            recyclerView.addOnScrollListener(scrollListener);
        }

        public void setNoDataVisible(boolean visible) {
            noDataView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
