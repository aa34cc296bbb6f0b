/*
 * Shows a paged list of notifications in a RecyclerView, and a tap on a row opens the screen that
 * its notification type points to. ListViews is built in onCreateView; it creates the items list,
 * resets paging, sets up the adapter and requests page 1. From then on its scroll listener and
 * pull-to-refresh drive further loadPage calls. Paging state lives in the fragment's public
 * fields, which the scroll listener, the refresh handler and the request callbacks all share. Each
 * response appends parsed items and updates the empty text and spinners, and a failure rolls the
 * page counter back through onPageFailed.
 */
package app.live.ui2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.fragment.app.FragmentManager;

import app.api.Notifications;
import app.api.base.Callback;
import app.broadcast.lists.NotificationAdapter;
import app.listener.CallType;
import app.listener.ItemCallback;
import app.listener.NotifType;
import app.live.ui.GroupsFragment;
import app.live.ui.ProfileFragment;
import app.live.ui.RequestListFragment;
import app.model.NotificationData;
import app.util.AppUtils;
import app.wallet.CategoryFragment;
import app.wallet.WithdrawListFragment;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.activity.HomeActivity;
import com.golive.android.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveListFragment extends Fragment  {

    public ListViews views;
    public ArrayList<NotificationData> items;

    /**
     * Item count seen at the last completed load. A load counts as finished once the adapter holds
     * more items than this.
     */
    public int previousTotal = 0;
    /**
     * True while a page request is pending. It stops the scroll listener from requesting another
     * page.
     */
    public boolean loading = true;
    /**
     * How many rows before the end trigger the next page.
     */
    public int visibleThreshold = 1;
    public int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Last page requested. It starts at 1 and rises by one for each scroll-triggered load.
     */
    public int page = 1;
    /**
     * Set during pull-to-refresh so the full-screen spinner stays hidden while the swipe indicator
     * shows.
     */
    public boolean refreshing = false;

    public interface ListHost { }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ListHost) {
            ListHost host = (ListHost) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater i, ViewGroup container, Bundle savedInstanceState) {
        // Building the views also creates `items`, resets paging and requests the first page, so
        // the list is fetched again each time the view is created.
        views = new ListViews(i.inflate(R.layout.activities_fragment, container, false));
        return views.root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public class ListViews  {
        public final View root;
        public SwipeRefreshLayout swipeRefresh;
        public final RecyclerView recycler;
        public final TextView emptyText;
        public RelativeLayout progressLayout;
        public ProgressWheel bottomProgress;

        public LinearLayoutManager layoutManager;
        public NotificationAdapter adapter;

        public ListViews(View root) {
            this.root = root;

            swipeRefresh = (SwipeRefreshLayout) this.root.findViewById(R.id.list_refresh);
            recycler = (RecyclerView) this.root.findViewById(R.id.recycler);
            emptyText = this.root.findViewById(R.id.txtNoData);
            progressLayout = this.root.findViewById(R.id.progress_lay);
            bottomProgress = this.root.findViewById(R.id.progress_wheel_bottom);

            layoutManager = new LinearLayoutManager(LiveListFragment.this.getActivity(), OrientationHelper.VERTICAL, false);
            recycler.setLayoutManager(layoutManager);
            recycler.setHasFixedSize(true);
            recycler.scrollToPosition(0);
            recycler.setNestedScrollingEnabled(false);

            // Created again on each view build, so a rebuilt view starts from an empty list at
            // page 1.
            items = new ArrayList<>();
            page = 1;
            previousTotal = 0;
            loading = true;
            adapter = new NotificationAdapter(LiveListFragment.this.getActivity(), items, new ItemCallback() {
                @Override
                public void onItem(Object o, int i, Object[] args) {
                    // Routes the tapped notification by its type, and a null type is treated as
                    // unknown, which opens nothing. Follow and accepted-follow both open the
                    // sender's profile, and the two withdraw types both open the withdraw list.
                    NotificationData n = (NotificationData) o;
                    FragmentManager activity = LiveListFragment.this.getFragmentManager();
                    NotifType nt = n.type != null ? n.type : NotifType.unknown;
                    switch (nt) {
                        case receivedFollowReq:
                            HomeActivity.openFragment(activity, new RequestListFragment());
                            break;
                        case followed:
                            HomeActivity.openFragment(activity, ProfileFragment.newInstance("other", n.senderId, n.authorName, "", ""));
                            break;
                        case acceptedFollowReq:
                            HomeActivity.openFragment(activity, ProfileFragment.newInstance("other", n.senderId, n.authorName, "", ""));
                            break;
                        case addedInGroup:
                            HomeActivity.openFragment(activity, GroupsFragment.newInstance(n.objectId, false, null));
                            break;
                        case startedBroadcast: {
                            String id = n.objectId;
                            // A null status counts as not "stop". For a stopped call the id
                            // becomes the recording URL of objectId, then a comma, then objectId.
                            if((n.status != null ? n.status : "").equalsIgnoreCase("stop")) {
                                id = app.util.UrlResolver.resolveRecordingUrl(n.objectId) + "," + n.objectId;
                            }
                            // A null presenter type falls back to CallType.singleVideo.
                            LiveListFragment.this.startActivity(App.createBroadcastIntent(getActivity(), id, n.senderId, n.authorName, String.valueOf(0), n.presenterType != null ? n.presenterType : CallType.singleVideo));
                        } break;
                        case giftReceived:
                            HomeActivity.openFragment(activity, CategoryFragment.newInstance());
                            break;
                        case withdrawApproved:
                            HomeActivity.openFragment(activity, WithdrawListFragment.newInstance());
                            break;
                        case withdrawCancelled:
                            HomeActivity.openFragment(activity, WithdrawListFragment.newInstance());
                            break;
                        case unknown:
                        default:
                            break;
                    }
                }
            });
            recycler.setAdapter(adapter);

            loadPage(page);

            // set refresh stuff
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    ListViews.this.swipeRefresh.setRefreshing(true);

                    // Marks the reload as a refresh, then clears items and all paging counters
                    // before requesting page 1, so the scroll listener treats the reloaded list as
                    // new.
                    ListViews.this.owner().refreshing = true;
                    emptyText.setVisibility(View.GONE);
                    ListViews.this.owner().items.clear();
                    // notify the adapter that its data changed
                    ListViews.this.adapter.notifyDataSetChanged();

                    ListViews.this.owner().page = 1;
                    ListViews.this.owner().previousTotal = 0;
                    ListViews.this.owner().visibleThreshold = 1;
                    ListViews.this.owner().totalItemCount = 0;
                    ListViews.this.owner().visibleItemCount = 0;
                    ListViews.this.owner().loading = true;
                    ListViews.this.owner().firstVisibleItem = 0;

                    loadPage(ListViews.this.owner().page);

                }
            });

            recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Runs on every scroll step. While loading, the first scroll that sees more
                    // items than previousTotal ends the loading state and records the new total.
                    ListViews.this.owner().visibleItemCount = ListViews.this.recycler.getChildCount();
                    ListViews.this.owner().totalItemCount = ListViews.this.layoutManager.getItemCount();
                    ListViews.this.owner().firstVisibleItem = ListViews.this.layoutManager.findFirstVisibleItemPosition();

                    if (ListViews.this.owner().loading) {
                        if (ListViews.this.owner().totalItemCount > ListViews.this.owner().previousTotal) {
                            ListViews.this.owner().loading = false;
                            ListViews.this.owner().previousTotal = ListViews.this.owner().totalItemCount;
                        }
                    }

                    LiveListFragment owner = ListViews.this.owner();
                    // Loads the next page when the rows after the visible window fit within the
                    // threshold. For example, 10 items, 5 visible, first visible 4 and threshold 1
                    // give 10 - 5 = 5 <= 4 + 1 = 5, so page rises by one. loading is set before
                    // the request so the next scroll step does not fire again.
                    if (!owner.loading && (owner.totalItemCount - owner.visibleItemCount)
                            <= (owner.firstVisibleItem + owner.visibleThreshold)) {
                        // End has been reached
                        owner.page++;

                        owner.refreshing = false;
                        ListViews.this.bottomProgress.setVisibility(View.VISIBLE);
                        owner.loading = true;
                        owner.loadPage(owner.page);
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                }
            });
        }

        final LiveListFragment owner() { return LiveListFragment.this; }
    }


    /**
     * Undoes a failed load by stopping both spinners. Past page 1 it also steps page back and
     * clears loading, so the next scroll retries the same page. At page 1 the counter and the
     * loading flag are left as they are.
     */
    private void onPageFailed() {
        views.bottomProgress.setVisibility(View.GONE);
        views.swipeRefresh.setRefreshing(false);
        refreshing = false;
        if (page > 1) {
            page--;
            loading = false;
        }
    }

    /**
     * The page argument is sent as text. The callbacks read the fragment's page field and the
     * shared items list, not this argument.
     */
    public final void loadPage(int page) {
        new Notifications("" + page)
                .execute(new Callback() {
                    @Override
                    public void onSuccess(String response) {

                        if (response != null && !response.equals("")) {

                            try {

                                JSONObject jResponse = new JSONObject(response);
                                // Only a status of "true" (in any case) adds rows. Otherwise the
                                // list stays as it was, but the empty text and the adapter still
                                // update.
                                boolean status = (jResponse.has("status") && jResponse.getString("status").equalsIgnoreCase("true"));

                                if (status) {
                                    JSONArray data = jResponse.getJSONArray("result");
                                    ArrayList<NotificationData> parsed = new ArrayList<>();
                                    // A failure to parse one item stops the loop but keeps the
                                    // rows parsed before it, and that partial batch is still
                                    // appended.
                                    try {
                                        for (int i = 0; i < data.length(); i++) {
                                            parsed.add(NotificationData.fromJson(data.getJSONObject(i)));
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    items.addAll(parsed);
                                }

                                if(items.size() == 0) {
                                    views.emptyText.setVisibility(View.VISIBLE);
                                } else {
                                    views.emptyText.setVisibility(View.GONE);
                                }

                                views.adapter.notifyDataSetChanged();

                                // Reached only when the response parses as JSON. Otherwise the
                                // catch below resets them through onPageFailed.
                                views.bottomProgress.setVisibility(View.GONE);
                                views.swipeRefresh.setRefreshing(false);
                                refreshing = false;

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                onPageFailed();
                                AppUtils.showToastRes(R.string.str_toast_please_try_again);
                            }
                        }

                    }

                    @Override
                    public void onLoadingChanged(boolean loading) {

                        // The full-screen spinner is shown only while page 1 loads and no refresh
                        // is running, and it is hidden when page 1 finishes. Later pages rely on
                        // the bottom spinner that the scroll listener sets.
                        if (LiveListFragment.this.page == 1) {
                            if (loading) {

                                if(!refreshing) {
                                    views.progressLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                views.progressLayout.setVisibility(View.GONE);
                            }
                        }
                        // The empty text shows only once loading has ended with no items.
                        boolean v = (!loading && items != null && items.isEmpty());
                        if (views.emptyText != null) {
                            views.emptyText.setVisibility(v ? View.VISIBLE : View.GONE);
                        }
                    }

                    @Override
                    public void onError(Exception ex) {
                        // Network or request errors take the same rollback as a JSON failure.
                        onPageFailed();
                        AppUtils.showToastRes(R.string.str_toast_please_try_again);
                    }
                });

    }
}
