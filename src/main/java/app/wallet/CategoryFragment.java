/*
 * Shows the received-gift list in pages. onCreateView builds a CategoryHolder, which wires the
 * RecyclerView, its adapter over gifts and an endless-scroll listener, then loads page 1; later
 * pages come from onLoadMore. Each loadGifts call parses the response into ReceivedGiftItem rows,
 * replaces gifts on page 1 or appends otherwise, and notifies the holder's adapter, while
 * onLoadingChanged switches the full progress, the footer and the empty text. gifts is changed in
 * place and never reassigned once the holder exists.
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
import app.gift.request.ReceivedGiftListRequest;
import app.listener.ItemCallback;
import app.util.AppUtils;
import app.util.EndlessScrollListener;

import com.golive.android.R;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paged list of the gifts this user received: sender, date, coins and the broadcast they came in.
 * Page 1 replaces the rows and later pages append, as in WithdrawListFragment.
 */
public class CategoryFragment extends Fragment {
    public CategoryHolder holder;
    public ArrayList<ReceivedGiftItem> gifts = new ArrayList<>();

    public static CategoryFragment newInstance() {
        CategoryFragment fragment = new CategoryFragment();
        fragment.gifts = new ArrayList<>();
        return fragment;
    }

    /**
     * Results are applied only when status is "true". An entry that fails to parse ends the page,
     * keeping the entries read before it.
     */
    public final void loadGifts(final int page) {
        new ReceivedGiftListRequest(page, "").execute(new Callback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject data = new JSONObject(response);
                    // A missing status counts as failure, and a failed status changes no rows.
                    boolean success = data.has("status") && data.getString("status").equalsIgnoreCase("true");

                    if (success) {
                        JSONArray result = data.getJSONArray("result");
                        ArrayList<ReceivedGiftItem> items = new ArrayList<>();
                        // The inner try lets a bad entry stop parsing without losing the page:
                        // with five entries where the third fails, items keeps the first two and
                        // they are still applied.
                        try {
                            for (int i = 0; i < result.length(); i++) {
                                items.add(ReceivedGiftItem.fromJson(result.getJSONObject(i)));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Clearing only after parsing keeps the old rows on screen while page 1
                        // reloads and replaces them in one step; later pages append after the
                        // existing rows.
                        if (page == 1)
                            gifts.clear();
                        gifts.addAll(items);
                        holder.adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception err) {
                // An error only shows a toast; gifts and the adapter are left as they were.
                AppUtils.showToastRes(R.string.str_toast_please_try_again);
            }

            @Override
            public void onLoadingChanged(boolean loading) {
                // The full progress is for page 1, the footer for later pages.
                holder.setProgressVisible(loading && page == 1);
                holder.setLoadMoreVisible(loading && page > 1);
                // Uses gifts as it stands at this call, so the empty text shows only when not
                // loading and the list has no rows, such as after a first page with no entries.
                holder.setNoDataVisible(!loading && gifts.isEmpty());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wallet_tools_received_gift_list_frag, container, false);
        holder = new CategoryHolder(view);

        // The empty text shows from the start until loadGifts(1) reports loading and hides it.
        holder.setLoadMoreVisible(false);
        holder.setProgressVisible(false);
        holder.setNoDataVisible(true);

        loadGifts(1);

        // CoinsBackListener gets the holder, whose fragment field leads back to this fragment.
        holder.backButton.setOnClickListener(new CoinsBackListener(holder));
        return holder.root;
    }

    public class CategoryHolder implements ItemCallback<ReceivedGiftItem> {

        // Owning fragment, reached from the back listener.
        final CategoryFragment fragment = CategoryFragment.this;

        public final View root, backButton, loadMore, progress;
        public final RecyclerView recycler;
        public final LinearLayoutManager layoutManager;
        public final TextView noDataText;
        public final ReceivedGiftAdapter adapter;

        public CategoryHolder(View rootView) {
            root = rootView;
            backButton = rootView.findViewById(R.id.icBack);
            recycler = rootView.findViewById(R.id.recycler);
            loadMore = rootView.findViewById(R.id.loadMore);
            progress = rootView.findViewById(R.id.progress);
            noDataText = rootView.findViewById(R.id.txtNoData);

            // The holder is built inside onCreateView, so getActivity() already returns the host
            // activity here.
            layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            recycler.setLayoutManager(layoutManager);
            recycler.setHasFixedSize(true);

            HorizontalDividerItemDecoration.Builder dividerBuilder = new HorizontalDividerItemDecoration.Builder(rootView.getContext());
            dividerBuilder.color(AppUtils.getColorSafe(R.color.black10));
            dividerBuilder.size(AppUtils.dpToPx(1));
            recycler.addItemDecoration(dividerBuilder.build());

            // Page 1 comes from onCreateView, the later pages from scrolling.
            recycler.addOnScrollListener(new EndlessScrollListener() {
                @Override
                public void onLoadMore(int page) {
                    loadGifts(page);
                }
            });

            // The adapter is created over gifts, the same list loadGifts clears and appends to
            // before notifying it.
            adapter = new ReceivedGiftAdapter(gifts);
            // The holder is the adapter's item listener, so row taps land in onItem below.
            adapter.listener = this;
            recycler.setAdapter(adapter);
        }

        /** A row tap opens nothing further. */
        @Override
        public void onItem(ReceivedGiftItem item, int position, Object... extras) {
        }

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
