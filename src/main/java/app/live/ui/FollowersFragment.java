/*
 * Shows a paged, pull-to-refresh list of follower contacts in a RecyclerView. onCreateView builds
 * the view holder, whose constructor wires the views and at once requests page 1. After that, the
 * swipe listener and the scroll listener call loadUsers with a page number, and its callback
 * parses the JSON with parseUsers, appends the result to the shared users list and creates or
 * notifies the adapter. The paging state (page, previousTotal, pagePending and the item counts)
 * lives in fragment fields that the scroll listener and the callbacks share, so a new page is
 * requested only after the previous one has grown the list. listType, userId and authToken are
 * read in the holder constructor, so they need to be set before the view is created.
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

import app.api.FollowersList;
import app.api.base.Callback;
import app.broadcast.lists.FollowingAdapter;
import app.model.Contact;
import app.util.AppUtils;

import androidx.fragment.app.FragmentActivity;

import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.golive.android.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import app.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowersFragment extends Fragment {

    /**
     * Created in onCreateView; onPause reads its rootView.
     */
    public FollowersViewHolder holder;
    public RecyclerView recyclerView;
    public ArrayList<Contact> users;
    public FollowingAdapter adapter;
    public CompatTextView noDataText;
    public String listType, userId, authToken;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * The page most recently requested: 1 after creation or refresh, raised by the scroll
     * listener, and stepped back by onError when a later page fails.
     */
    public int page = 1, visibleItemCount, totalItemCount;
    /**
     * previousTotal is the item count recorded when the last page arrived; visibleThreshold is how
     * close to the end of the list the first visible row may come before the next page is
     * requested.
     */
    public int pastVisibleItems, previousTotal = 0, visibleThreshold = 1;
    /**
     * pagePending is true while a page request is pending and the list has not yet grown past
     * previousTotal. While it is true, no further page is requested.
     */
    public boolean pagePending = true;
    /**
     * True from a swipe refresh until the next response arrives, so onLoadingChanged keeps the
     * centre progress layout hidden while the swipe spinner is showing.
     */
    public boolean isRefreshing = false;

    @Override
    public void onPause() {
        AppUtils.hideKeyboard(holder.rootView);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The holder constructor wires every view and issues the page-1 request as part of
        // building the holder.
        holder = new FollowersViewHolder(inflater.inflate(R.layout.blocklist_frg, container, false));
        users = new ArrayList<>();
        return holder.rootView;
    }

    /**
     * An inner class, so it can assign the fragment's recyclerView, noDataText and swipeRefresh
     * fields and call loadUsers directly.
     */
    public class FollowersViewHolder {
        public final View rootView;
        public CompatImageView backButton;
        public ProgressWheel bottomProgress;
        public RelativeLayout progressLayout;
        public CompatTextView titleText;
        public FollowersViewHolder (View rootView) {
            this.rootView = rootView;
            backButton = (CompatImageView) rootView.findViewById(R.id.block_back);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.block_Recycler);
            bottomProgress = rootView.findViewById(R.id.progress_wheel_bottom);
            progressLayout = rootView.findViewById(R.id.progress_lay);
            noDataText = rootView.findViewById(R.id.list_txtNoData);
            swipeRefresh = rootView.findViewById(R.id.list_refresh);
            titleText = rootView.findViewById(R.id.title);
            titleText.setText(R.string.str_val_follwers);

            // The scroll listener keeps this manager to read the item count and the first visible
            // position.
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.scrollToPosition(0);
            recyclerView.setNestedScrollingEnabled(false);
            // "own" loads with two empty id arguments, and "other" passes userId and authToken.
            // Any other listType loads nothing, and an exception such as a null listType is caught
            // here.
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

            // Clears the list and resets every paging counter before reloading page 1, so the
            // scroll listener treats the list as empty and waits for the new first page.
            swipeRefresh.setOnRefreshListener(() -> {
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
                // With pagePending true and previousTotal at 0, the first scroll after page 1
                // arrives (count above 0) clears pagePending and records the new total.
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
            });

            // Add Load More Functionality
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(final RecyclerView rv, int dx, int dy) {
                    visibleItemCount = recyclerView.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    // Once a pending page has pushed the item count past previousTotal, the
                    // request counts as done and the new total becomes the baseline. Example: with
                    // previousTotal 0, page 1 brings 20 rows, so pagePending becomes false and
                    // previousTotal becomes 20.
                    if (pagePending) {
                        if (totalItemCount > previousTotal) {
                            pagePending = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    FollowersFragment fragment = FollowersFragment.this;
                    // Asks for the next page when the rows past the visible window fall within
                    // visibleThreshold. Example: with 20 items, 8 on screen and the first visible
                    // row at 11, 20 - 8 = 12 <= 11 + 1, so page 2 is requested.
                    if (!fragment.pagePending && (fragment.totalItemCount - fragment.visibleItemCount)
                            <= (fragment.pastVisibleItems + fragment.visibleThreshold)) {
                        // page is advanced before the request, and onError steps it back if that
                        // page fails.
                        fragment.page++;
                        fragment.isRefreshing = false;
                        bottomProgress.setVisibility(View.VISIBLE);
                        try {
                            if (fragment.listType.equalsIgnoreCase("own")) {
                                fragment.loadUsers("", "", progressLayout, bottomProgress, fragment.page);
                            } else if (fragment.listType.equalsIgnoreCase("other")) {
                                fragment.loadUsers(fragment.userId, fragment.authToken, progressLayout, bottomProgress, fragment.page);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Set after the call, so no further page is requested until the list grows
                        // or onError clears the flag.
                        fragment.pagePending = true;
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView rv, int newState) {}
            });
            backButton.setOnClickListener(v->{
                FragmentActivity activity = getActivity();
                activity.getSupportFragmentManager().popBackStack();
            });
        }
    }


    /**
     * Requests one page and applies the response to the shared list. The page number goes to the
     * request as its url argument in string form, and userToken is always empty. The callback uses
     * the page parameter rather than the field, so each response is handled as the page it asked
     * for.
     */
    public final void loadUsers(final String userId, final String pourId, final RelativeLayout progressLayout,
                           final ProgressWheel progressBar, final int page) {
        String url = "" + page;
        String userToken = "";
        new FollowersList(userId, pourId, url, userToken).execute(new Callback() {
            @Override
            public void onSuccess(String json) {
                isRefreshing = false;
                // A null or empty body changes neither the list nor the spinners.
                if (json != null && !json.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        ArrayList<Contact> usersList = parseUsers(jsonObject);
                        // An empty first page shows the no-data text and leaves pagePending true,
                        // so scrolling asks for nothing more. An empty later page leaves the count
                        // unchanged, so pagePending also stays true and paging stops.
                        if (usersList.size() == 0 && page == 1) {
                            pagePending = true;
                            noDataText.setVisibility(View.VISIBLE);
                        } else {
                            noDataText.setVisibility(View.GONE);
                        }

                        // Page 1 replaces the content, which covers both the first load and a
                        // swipe refresh.
                        if (page ==1) {
                            users.clear();
                        }

                        for (Contact u: usersList) {
                            users.add(u);
                        }

                        // Update the adapter
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);

                        // Page 1 builds a new adapter over users; later pages only notify the
                        // adapter that page 1 created.
                        if (page ==1) {
                            adapter = new FollowingAdapter(getActivity(), users, "Followers", noDataText, getFragmentManager());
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
                // A failed later page steps the field back and clears pagePending, so the next
                // scroll asks for the same page again. Example: if page 3 fails, page becomes 2
                // and the next scroll requests page 3.
                if (page > 1) {
                    FollowersFragment.this.page = page - 1;
                    pagePending = false;
                }
                AppUtils.showToastRes(R.string.str_toast_please_try_again);
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                // Show/Hide the progress bar
                if (isLoading) {
                    // The centre layout shows only for loads that are not swipe refreshes, because
                    // a refresh has its own spinner; the layout is hidden whenever loading ends.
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
     * Builds contacts only when the string form of status equals "true" in any case. Otherwise it
     * returns an empty list, and on a JSON error it returns whatever was parsed before the error.
     * Each entry maps user_id into name, name into email, profile_pic into phone, is_private into
     * photo and user_follow_status into address; a missing key gives null.
     */
    public final ArrayList<Contact> parseUsers(JSONObject ob) {
        ArrayList<Contact> users = new ArrayList<Contact>();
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
