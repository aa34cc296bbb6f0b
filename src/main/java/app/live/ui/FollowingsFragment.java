/*
 * Shows a paged, pull-to-refresh list of followed contacts in a RecyclerView. onCreateView builds
 * the holder, whose constructor wires the views and requests page 1 at once. After that, the swipe
 * listener and the scroll listener call loadUsers, whose callback parses the JSON with parseUsers,
 * appends to the shared users list and creates or notifies the adapter. The paging state lives in
 * fragment fields shared by the listener and the callbacks: page, previousTotal, pagePending and
 * the item counts. listType, userId and authToken are read in the holder constructor, so they need
 * to be set before the view is created.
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

import app.api.FollowingList;
import app.api.base.Callback;
import app.broadcast.lists.FollowingAdapter;
import app.model.Contact;
import app.util.AppUtils;

import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.golive.android.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import app.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowingsFragment extends Fragment {
    /**
     * Created in onCreateView; onPause reads its rootView.
     */
    public FollowingsViewHolder holder;
    public RecyclerView recyclerView;
    public ArrayList<Contact> users;
    public FollowingAdapter adapter;
    public CompatTextView noDataText;
    public String listType, userId, authToken;

    public SwipeRefreshLayout swipeRefresh;
    /**
     * The page most recently requested: reset to 1 on creation and refresh, raised on scroll, and
     * stepped back in onError when a later page fails.
     */
    public int page = 1, visibleItemCount, totalItemCount;
    /**
     * previousTotal is the item count recorded when the last page arrived, and visibleThreshold is
     * the row margin from the end that triggers the next request.
     */
    public int pastVisibleItems, previousTotal = 0, visibleThreshold = 1;
    /**
     * pagePending is true while a page request is pending and the count has not yet passed
     * previousTotal. No further page is requested while it is true.
     */
    public boolean pagePending = true;
    /**
     * Set during a swipe refresh so onLoadingChanged keeps the centre progress layout hidden
     * beside the swipe spinner.
     */
    public boolean isRefreshing = false;

    @Override
    public void onPause() {
        AppUtils.hideKeyboard(holder.rootView);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        holder = new FollowingsViewHolder(inflater.inflate(R.layout.blocklist_frg, container, false));
        users = new ArrayList<>();
        return holder.rootView;
    }

    /**
     * An inner class, so it can assign the fragment's view fields and call loadUsers without a
     * reference.
     */
    public class FollowingsViewHolder {
        public final View rootView;
        public CompatImageView backButton;
        public ProgressWheel bottomProgress;
        public RelativeLayout progressLayout;
        public CompatTextView titleText;
        public FollowingsViewHolder (View rootView) {
            this.rootView = rootView;
            backButton = (CompatImageView) rootView.findViewById(R.id.block_back);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.block_Recycler);
            bottomProgress = rootView.findViewById(R.id.progress_wheel_bottom);
            progressLayout = rootView.findViewById(R.id.progress_lay);
            noDataText = rootView.findViewById(R.id.list_txtNoData);
            swipeRefresh = rootView.findViewById(R.id.list_refresh);
            titleText = rootView.findViewById(R.id.title);
            titleText.setText(getActivity().getResources().getString(R.string.str_val_following));

            // The scroll listener keeps this manager to read the item count and the first visible
            // position.
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.scrollToPosition(0);
            recyclerView.setNestedScrollingEnabled(false);
            // "own" loads with empty ids, and "other" passes userId and authToken. Other listType
            // values load nothing, and an exception such as a null listType is caught here.
            page = 1;
            try {
                if (listType.equalsIgnoreCase("own")) {
                    loadUsers("", "", progressLayout, bottomProgress, page);
                } else if (listType.equalsIgnoreCase("other")) {
                    loadUsers(userId, authToken, progressLayout, bottomProgress, page);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Empties the list and zeroes every paging counter before reloading page 1.
                    // Setting pagePending true with previousTotal at 0 makes the first scroll
                    // after the new page arrives record the new total.
                    swipeRefresh.setRefreshing(true);
                    isRefreshing = true;
                    page = 1;
                    users.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    noDataText.setVisibility(View.GONE);
                    visibleItemCount = 0;
                    visibleThreshold = 1;
                    pastVisibleItems = 0;
                    totalItemCount = 0;
                    pagePending = true;
                    previousTotal = 0;
                    try {
                        if (listType.equalsIgnoreCase("own")) {
                            loadUsers("", "", progressLayout, bottomProgress, page);
                        } else if (listType.equalsIgnoreCase("other")) {
                            loadUsers(userId, authToken, progressLayout, bottomProgress, page);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Add Load More Functionality
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(final RecyclerView rv, int dx, int dy) {
                    visibleItemCount = recyclerView.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    // A pending page counts as done once the item count exceeds previousTotal, and
                    // that count becomes the new baseline. Example: with previousTotal 20, page 2
                    // adds 20 rows, so the count 40 clears pagePending and previousTotal becomes
                    // 40.
                    if (pagePending) {
                        if (totalItemCount > previousTotal) {
                            pagePending = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    // Requests more when the rows beyond the visible window are within
                    // visibleThreshold. Example: with 40 items, 8 visible and the first visible
                    // row at 31, 40 - 8 = 32 <= 31 + 1, so page 3 is requested.
                    if (!pagePending && (totalItemCount - visibleItemCount)
                            <= (pastVisibleItems + visibleThreshold)) {
                        // page is advanced before the request, and onError restores it if the
                        // request fails.
                        page++;
                        isRefreshing = false;
                        bottomProgress.setVisibility(View.VISIBLE);
                        if (listType.equalsIgnoreCase("own")) {
                            loadUsers("", "", progressLayout, bottomProgress, page);
                        } else if (listType.equalsIgnoreCase("other")) {
                            loadUsers(userId, authToken, progressLayout, bottomProgress, page);
                        }
                        // Set after the call, so scrolling cannot request another page until the
                        // list grows or onError clears the flag.
                        pagePending = true;
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView rv, int newState) {}
            });
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        }
    }


    /**
     * Requests one page and merges the response into users. The page number is passed as the url
     * argument in string form. The callback relies on the page parameter, not the field, to decide
     * between replacing and appending.
     */
    public final void loadUsers(final String userId, final String pourId, final RelativeLayout progressLayout,
                           final ProgressWheel progressBar, final int page) {
        String url = "" + page;

        new FollowingList(userId, pourId, url).execute(new Callback() {
            @Override
            public void onSuccess(String json) {
                isRefreshing = false;
                // A null or empty body leaves the list and the spinners unchanged.
                if (json != null && !json.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        ArrayList<Contact> usersList = parseUsers(jsonObject);
                        // An empty first page shows the no-data text and keeps pagePending true.
                        // An empty later page does not grow the count either, so pagePending stays
                        // true and no more pages are requested.
                        if (usersList.size() == 0 && page == 1) {
                            pagePending = true;
                            noDataText.setVisibility(View.VISIBLE);
                        } else {
                            noDataText.setVisibility(View.GONE);
                        }

                        // Page 1 replaces the content, both on the first load and after a refresh.
                        if (page ==1) {
                            users.clear();
                        }

                        for (int i=0;i<usersList.size();i++)
                        {
                            users.add(usersList.get(i));
                        }
                        // Update the adapter
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);

                        // Page 1 installs a new adapter over users; later pages notify the adapter
                        // that page 1 created.
                        if (page ==1) {
                            adapter = new FollowingAdapter(getActivity(), users, "Followings", noDataText, getFragmentManager());
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Exception errorMessage) {
                isRefreshing = false;
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                // After a failed later page the field goes back one and pagePending is cleared, so
                // the next scroll retries that page; a failed page 1 leaves the flags as they are.
                if (page > 1) {
                    FollowingsFragment.this.page = page - 1;
                    pagePending = false;
                }
                AppUtils.showToastRes(R.string.str_toast_please_try_again);
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                // Show/Hide the progress bar
                if (isLoading) {
                    // Only loads that are not swipe refreshes show the centre layout, since a
                    // refresh shows its own spinner; the layout is hidden whenever loading ends.
                    if (!isRefreshing) {
                        progressLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    progressLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Returns contacts only when the string form of status equals "true" in any case. Otherwise it
     * returns an empty list, and on a JSON error it returns the entries parsed so far. The keys go
     * into Contact fields as follows: user_id into name, name into email, profile_pic into phone,
     * is_private into photo and user_follow_status into address; a missing key yields null.
     */
    public final ArrayList<Contact> parseUsers(JSONObject ob) {
        ArrayList<Contact> users = new ArrayList<>();
        try {
            boolean status = ob.has("status") ? ob.getString("status").equalsIgnoreCase("true") : false;
            if (status) {
                JSONArray arr = ob.getJSONArray("result");
                for (int i = 0; i < arr.length(); i++) {
                    Contact user = new Contact();
                    JSONObject obj = arr.getJSONObject(i);
                    user.name = obj.has("user_id") ? obj.getString("user_id") : null;
                    user.email = obj.has("name") ? obj.getString("name") : null;
                    user.phone = obj.has("profile_pic") ? obj.getString("profile_pic") : null;
                    String first = (obj.has("follower_status") ? obj.getString("follower_status") : null);
                    user.photo = (obj.has("is_private") ? obj.getString("is_private") : null);
                    user.address = (obj.has("user_follow_status") ? obj.getString("user_follow_status") : null);
                    user.verified = false;
                    users.add(user);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return users;
    }
}
