/*
 * Shows a paged list of blocked users with pull-to-refresh and loading of further pages while
 * scrolling. The inner views holder binds the layout, requests page 1 right away and installs the
 * refresh, scroll and back listeners. All of these share the outer fragment's paging fields (page,
 * previousTotal, pagePending, the scroll counters) and its blockedUsers list. loadPage sends the
 * request for one page, and parseBlockedUsers turns the response into InfoBundle rows. The success
 * callback then appends them, building a new adapter on page 1 and notifying the existing one on
 * later pages.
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

import app.api.BlockListRequest;
import app.api.base.Callback;
import app.broadcast.lists.BlockedUsersAdapter;
import app.util.AppUtils;
import app.model.InfoBundle;
import app.util.AppUtils;

import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.golive.android.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlockListFragment extends Fragment {

    /**
     * Binds the layout and writes recycler, emptyText and refreshLayout into the fragment's own
     * fields so loadPage and its callbacks can reach them. It then starts the first load and wires
     * the listeners. The layout manager is set before loadPage is called because the page 1
     * success callback attaches the adapter to this recycler.
     */
    public class BlockListViews {

        public final View root;
        public CompatImageView avatarImage;
        public CompatTextView titleText;
        public ProgressWheel progressWheel;
        public RelativeLayout progressLayout;

        public BlockListViews(View root) {
            this.root = root;
            avatarImage = root.findViewById(R.id.block_back);
            recycler = root.findViewById(R.id.block_Recycler);
            progressWheel = root.findViewById(R.id.progress_wheel_bottom);
            progressLayout = root.findViewById(R.id.progress_lay);
            emptyText = root.findViewById(R.id.list_txtNoData);
            titleText = root.findViewById(R.id.title);
            refreshLayout = root.findViewById(R.id.list_refresh);
            titleText.setText(getActivity().getResources().getString(R.string.str_val_Blocked));


            // setup list
            getActivity();
            // The scroll listener captures this same manager instance to read the item count and
            // the first visible position.
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recycler.setLayoutManager(layoutManager);
            recycler.setHasFixedSize(true);
            recycler.scrollToPosition(0);

            recycler.setNestedScrollingEnabled(false);

            // pagePending starts true from its field initializer. The scroll listener therefore
            // asks for no page 2 until page 1's rows lift the item count above previousTotal (0).
            page = 1;
            loadPage(progressLayout, progressWheel, page);

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Refresh puts every paging field back to its starting value and empties the
                    // list, notifying the adapter so old rows vanish before page 1 is reloaded.
                    // loading = true keeps onLoadingChanged from showing the progress layout,
                    // since the swipe indicator already shows the refresh. pagePending = true
                    // blocks scroll loads until the new rows arrive.
                    refreshLayout.setRefreshing(true);
                    loading = true;
                    page = 1;
                    blockedUsers.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    emptyText.setVisibility(View.GONE);
                    BlockListFragment fragment = getFragment();
                    firstVisibleItem = 0;
                    visibleThreshold = 1;
                    previousTotal = 0;
                    visibleItemCount = 0;
                    pagePending = true;
                    totalItemCount = 0;
                    fragment.loadPage(progressLayout, progressWheel, page);
                }
            });

            // scroll listener
            recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // The counters are read fresh on each scroll event, from the recycler's
                    // attached children and the layout manager.
                    visibleItemCount = recycler.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    // While pagePending is true, a request is outstanding. It clears once the item
                    // count grows past previousTotal, that is, once the requested page has added
                    // rows.
                    if (pagePending) {
                        if (totalItemCount > previousTotal) {
                            pagePending = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    BlockListFragment fragment = getFragment();
                    // Asks for the next page when the rows left below the visible ones are within
                    // visibleThreshold of the first visible position. Example: with 20 items, 8
                    // children and threshold 1, the test passes once firstVisibleItem reaches 11,
                    // because 20 - 8 = 12 <= 11 + 1.
                    if (!pagePending && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold)) {
                        // page is raised before the call so loadPage receives the new number.
                        // loading = false lets onLoadingChanged show the progress layout in
                        // addition to the bottom wheel.
                        page++;
                        loading = false;
                        progressWheel.setVisibility(View.VISIBLE);
                        fragment.loadPage(progressLayout, progressWheel, page);

                        // Blocks further requests until the item count grows again. If the request
                        // fails, onError clears this flag and steps page back.
                        pagePending = true;
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                }
            });


            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pops the top entry of the activity's fragment back stack.
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    fm.popBackStack();
                }
            });

        }

        /**
         * Gives the listeners created inside the holder an explicit reference to the enclosing
         * fragment.
         */
        final BlockListFragment getFragment() {
            return BlockListFragment.this;
        }
    }

    public BlockedUsersAdapter adapter;
    public ArrayList<InfoBundle> blockedUsers;
    /**
     * When true, onLoadingChanged keeps progressLayout hidden; it is set during swipe refresh and
     * cleared after each response.
     */
    public boolean loading = false;
    /**
     * page is the last requested page number. previousTotal is the item count recorded when the
     * last pending load was seen to have added rows.
     */
    public int page = 1, previousTotal = 0;
    /**
     * True while a page request is treated as outstanding. It also stays true after an empty first
     * page, which stops load-more.
     */
    public boolean pagePending = true;
    /**
     * How many rows from the end, counted past the first visible position, trigger the next page
     * request.
     */
    public int visibleThreshold = 1;
    public int firstVisibleItem, visibleItemCount, totalItemCount;
    public RecyclerView recycler;
    public CompatTextView emptyText;
    public SwipeRefreshLayout refreshLayout;

    public BlockListViews views;

    @Override
    public void onPause() {
        // Hides the soft keyboard using the root view that onCreateView stored in views.
        AppUtils.hideKeyboard(views.root);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.views = new BlockListViews(inflater.inflate(R.layout.blocklist_frg, container, false));
        // The adapter built on page 1 receives this list, and later pages append to it before
        // notifyDataSetChanged.
        blockedUsers = new ArrayList<InfoBundle>();
        return views.root;
    }

    /**
     * The page parameter shadows the field. The callbacks use the parameter, so each response is
     * handled for the page it was requested for, even if the field changed meanwhile. The page
     * number is sent as a decimal string.
     */
    public final void loadPage(final RelativeLayout progressLayout,
                               final ProgressWheel progressWheel,
                               final int page) {
        BlockListRequest request = new BlockListRequest("" + page);
        request.execute(new Callback() {
            @Override
            public void onSuccess(String result) {
                // A null or empty result is ignored entirely, so the progress and refresh
                // indicators keep their current state.
                if (result != null && !result.equals("")) {
                    JSONObject responseJson;

                    try {
                        responseJson = new JSONObject(result);
                        ArrayList<InfoBundle> bundles = parseBlockedUsers(responseJson);

                        // Only an empty first page shows the empty text and stops load-more. An
                        // empty later page leaves the existing rows and hides the empty text.
                        if (bundles.size() == 0 && page == 1) {
                            pagePending = true;
                            emptyText.setVisibility(View.VISIBLE);
                        } else {
                            emptyText.setVisibility(View.GONE);
                        }

                        // Page 1 replaces the list contents, so a refresh reload does not append
                        // duplicates of rows already shown.
                        if (page == 1) {
                            blockedUsers.clear();
                        }

                        for (int i = 0; i < bundles.size(); i++) {
                            blockedUsers.add(bundles.get(i));
                        }
                        progressWheel.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        loading = false;

                        // Page 1 attaches a fresh adapter so the recycler rebinds from scratch.
                        // Later pages only notify the adapter that page 1 created.
                        if (page == 1) {
                            adapter = new BlockedUsersAdapter(getActivity(),
                                blockedUsers, progressLayout);
                            recycler.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        // JSON errors from building the object are printed and swallowed, leaving
                        // the indicators unchanged.
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(Exception e) {
                AppUtils.showToastRes(R.string.str_toast_please_try_again);
                progressWheel.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                loading = false;
                // A failed later page steps the field back and clears pagePending so the next
                // scroll asks for the same page again. Example: if page 3 fails, the field becomes
                // 2, and the next scroll raises it to 3 again. A failed page 1 leaves the paging
                // state as it was.
                if (page > 1) {
                    BlockListFragment.this.page = page - 1;
                    pagePending = false;
                }
            }

            @Override
            public void onLoadingChanged(boolean show) {
                // Shows the progress layout at request start only for non-refresh loads, and
                // always hides it when loading ends.
                if (show) {
                    if (!loading) {
                        progressLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    progressLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Returns an empty list when status is missing or not "true" (case is ignored). On a JSON
     * error it keeps any entries parsed before the failure. Each entry maps id to key, name to
     * value and profile_pic to label, with absent fields left null.
     */
    public final ArrayList<InfoBundle> parseBlockedUsers(JSONObject jobj) {
        ArrayList<InfoBundle> bundles = new ArrayList<>();
        try {
            boolean status = jobj.has("status") && jobj.getString("status").
                equalsIgnoreCase("true");

            if (status) {
                JSONArray serverResponse = jobj.getJSONArray("result");
                for (int i = 0; i < serverResponse.length(); i++) {
                    InfoBundle bundle = new InfoBundle();
                    JSONObject blockJObj = serverResponse.getJSONObject(i);
                    bundle.key = blockJObj.has("id") ? blockJObj.getString("id") : null;
                    bundle.value = blockJObj.has("name") ? blockJObj.getString("name") : null;
                    bundle.label = blockJObj.has("profile_pic") ? blockJObj.getString("profile_pic") : null;
                    bundles.add(bundle);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return bundles;
    }
}
