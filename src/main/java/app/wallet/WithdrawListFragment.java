/*
 * Shows the user's withdrawal requests as a paged list. onCreateView builds a WithdrawListHolder,
 * which sets up the RecyclerView, an adapter over the fragment's withdrawals list and an endless
 * scroll listener, and then loads page 1. loadWithdrawals parses each fetched page into items that
 * replace the list on page 1 or are appended on later pages, then notifies the adapter. Its
 * loading callback switches between the central progress view, the load-more footer and the
 * no-data text.
 */
package app.wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.base.Callback;
import app.gift.request.WithdrawRequestListRequest;
import app.listener.ItemCallback;
import app.util.AppUtils;
import app.util.EndlessScrollListener;

import com.golive.android.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawListFragment extends Fragment {
    public WithdrawListHolder holder;
    public ArrayList<WithdrawRequestItem> withdrawals = new ArrayList<>();

    /**
     * Each instance starts with its own empty list, which the holder's adapter is later built
     * over.
     */
    public static WithdrawListFragment newInstance() {
        WithdrawListFragment fragment = new WithdrawListFragment();
        fragment.withdrawals = new ArrayList<>();
        return fragment;
    }

    public static void loadPage(WithdrawListFragment fragment, int page) {
        fragment.loadWithdrawals(page);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * holder must exist before the reply arrives, because onSuccess and onLoadingChanged both use
     * it; onCreateView creates it before the first call.
     */
    public final void loadWithdrawals(final int page) {
        new WithdrawRequestListRequest(page).execute(new Callback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject data = new JSONObject(response);
                    boolean success = data.has("status") && data.getString("status").equalsIgnoreCase("true");

                    if (success) {
                        JSONArray result = data.getJSONArray("result");
                        ArrayList<WithdrawRequestItem> request = new ArrayList<>();
                        try {
                            // Parsing stops at the first bad entry, but the items parsed before it
                            // are still added. For example, a bad third entry keeps the first two.
                            for (int i = 0; i < result.length(); i++) {
                                WithdrawRequestItem withdrawRequestItem = WithdrawRequestItem.fromJson(
                                        result.getJSONObject(i)
                                );
                                request.add(withdrawRequestItem);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Page 1 clears the list first so a reload doesn't duplicate rows; any
                        // other page appends.
                        if (page == 1)
                            withdrawals.clear();
                        withdrawals.addAll(request);
                        // A full data-set notify follows every successful page, including an empty
                        // one.
                        holder.adapter.notifyDataSetChanged();
                    }
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }

            @Override
            public void onError(Exception err) {
                AppUtils.showToastRes(R.string.str_toast_please_try_again);
            }

            @Override
            public void onLoadingChanged(boolean loading) {
                // While loading, page 1 shows the central progress and later pages show the
                // footer. When loading ends, both hide.
                holder.setProgressVisible(loading && page == 1);
                holder.setLoadMoreVisible(loading && page > 1);
                // The no-data text shows only when loading has stopped and the list is still
                // empty, for example when page 1 returns zero items.
                holder.setNoDataVisible(!(loading || !withdrawals.isEmpty()));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             final ViewGroup viewGroup,
                             final Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.wallet_tools_withdraw_req_list_frag, viewGroup, false);
        holder = new WithdrawListHolder(view);

        // Sets the state before the first request reports loading: both spinners hidden and the
        // no-data text shown.
        holder.setLoadMoreVisible(false);
        holder.setProgressVisible(false);
        holder.setNoDataVisible(true);

        loadPage(this, 1);

        holder.backButton.setOnClickListener(new WithdrawBackListener(holder));
        return holder.root;
    }

    public class WithdrawListHolder implements ItemCallback {

        // Owning fragment, reached from the back listener.
        final WithdrawListFragment fragment = WithdrawListFragment.this;

        public final View root, backButton,
                loadMore,
                progress;
        public final RecyclerView recycler;
        public final LinearLayoutManager layoutManager;
        public final TextView noDataText;
        public WithdrawAdapter adapter;

        public WithdrawListHolder(View rootView) {
            root = rootView;
            backButton = rootView.findViewById(R.id.icBack);
            recycler = (RecyclerView) rootView.findViewById(R.id.recycler);
            loadMore = rootView.findViewById(R.id.loadMore);
            progress = rootView.findViewById(R.id.progress);
            noDataText = (TextView) rootView.findViewById(R.id.txtNoData);

            // getActivity is usable here because the holder is built inside onCreateView, while
            // the fragment is attached.
            layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL,
                    false);
            recycler.setLayoutManager(layoutManager);

            recycler.setHasFixedSize(true);
            recycler.scrollToPosition(0);
            recycler.setNestedScrollingEnabled(false);

            recycler.addItemDecoration(AppUtils.createDividerDecoration());


            // Each page the scroll listener asks for is fetched through loadPage and appended,
            // since only page 1 clears the list.
            recycler.addOnScrollListener(new EndlessScrollListener() {
                @Override
                public void onLoadMore(int page) {
                    loadPage(WithdrawListFragment.this, page);
                }
            });

            // The adapter is built over the fragment's withdrawals list, the same one
            // loadWithdrawals fills, and this holder is set as its item click listener.
            adapter = new WithdrawAdapter(withdrawals);
            adapter.itemClickListener = this;
            recycler.setAdapter(adapter);

        }

        @Override
        public void onItem(Object item, int position, Object... extras) {
            final WithdrawRequestItem t = (WithdrawRequestItem) item;
        }

        /**
         * Each of the three setters maps true to VISIBLE and false to GONE, so hidden views take
         * no space.
         */
        public void setLoadMoreVisible(final boolean visible) {
            loadMore.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void setProgressVisible(final boolean visible) {
            progress.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void setNoDataVisible(final boolean visible) {
            noDataText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

}
