/*
 * Shows a paged list of transactions in a RecyclerView. onCreateView builds a ReceivedGiftsHolder,
 * which wires the recycler, divider, endless-scroll listener and TransactionAdapter to the shared
 * gifts list, then requests page 1. Each page response is parsed into Transaction objects,
 * appended to gifts (page 1 replaces them), and followed by notifyDataSetChanged. The request's
 * loading callback switches between the first-page spinner, the load-more footer and the empty
 * text. The back view pops the fragment back stack through GiftsBackListener.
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
import app.listener.ItemCallback;
import app.util.AppUtils;
import app.util.EndlessScrollListener;

import com.golive.android.R;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceivedGiftsFragment extends Fragment {

    /**
     * Handed to the adapter at construction; loadGifts changes it in place and then notifies the
     * adapter.
     */
    ArrayList<Transaction> gifts = new ArrayList<>();
    /**
     * Created in onCreateView; every loadGifts callback uses it, so loading must not start before
     * onCreateView has set it.
     */
    private ReceivedGiftsHolder holder;

    private void loadGifts(final int page) {

        TransactionListRequest request = new TransactionListRequest(page);
        request.execute(new Callback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject mainObject = new JSONObject(response);
                    // A missing status, or any value other than "true" in any letter case, leaves
                    // the list unchanged; "TRUE" passes, "1" does not.
                    boolean status = mainObject.has("status") && mainObject.getString("status").equalsIgnoreCase("true");
                    if (status) {
                        JSONArray resultArray = mainObject.getJSONArray("result");

                        ArrayList<Transaction> temp = new ArrayList<>();
                        // A bad element ends the loop, but the elements parsed before it are still
                        // shown; a failure at index 3 keeps elements 0 to 2.
                        try {
                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject o = resultArray.getJSONObject(i);
                                Transaction item = Transaction.parse(o);
                                temp.add(item);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Old rows are cleared only once a successful page-1 response arrives, so
                        // a failed refresh keeps the previous list on screen.
                        if (page == 1) {
                            gifts.clear();
                        }
                        gifts.addAll(temp);
                        holder.adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception t) {
                AppUtils.showToastRes(R.string.str_toast_please_try_again);
            }

            @Override
            public void onLoadingChanged(boolean show) {
                // The full spinner is only for the first page and the footer only for later pages;
                // both hide when loading stops.
                holder.showProgress(show && page == 1);
                holder.showLoadMore(show && page > 1);

                // The empty text appears only after a load finishes with no rows; for example, a
                // page-1 result of [] shows it, while any loaded row hides it.
                final boolean empty = !show && gifts.isEmpty();
                holder.showEmpty(empty);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wallet_tools_received_gifts_frag, container, false);
        holder = new ReceivedGiftsHolder(root);
        holder.showLoadMore(false);
        holder.showProgress(false);
        // Starts with the empty text visible; the first loading callback replaces this state.
        holder.showEmpty(true);
        // Runs after holder is assigned, because the request callbacks dereference it.
        loadGifts(1);
        holder.backButton.setOnClickListener(new GiftsBackListener(holder));
        return root;
    }

    class  ReceivedGiftsHolder implements ItemCallback<ReceivedGiftItem> {

        /**
         * Gives GiftsBackListener a route to the host activity.
         */
        final ReceivedGiftsFragment fragment = ReceivedGiftsFragment.this;
        final View root;
        View actionBar;
        final View backButton;
        final RecyclerView recycler;

        final View progress;
        final View loadMore;
        final TextView emptyText;

        TransactionAdapter adapter;

        LinearLayoutManager layoutManager;

        ReceivedGiftsHolder(View root) {
            this.root = root;
            actionBar = root.findViewById(R.id.layoutActionbar);
            backButton = root.findViewById(R.id.icBack);
            recycler = root.findViewById(R.id.recycler);
            loadMore = root.findViewById(R.id.loadMore);
            progress = root.findViewById(R.id.progress);
            emptyText = root.findViewById(R.id.txtNoData);

            // The action bar inside this layout stays hidden on this screen.
            actionBar.setVisibility(View.GONE);

            // getActivity is usable here because the holder is only built from onCreateView, while
            // the fragment is attached.
            layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            recycler.setLayoutManager(layoutManager);
            recycler.setHasFixedSize(true);
            recycler.scrollToPosition(0);
            recycler.setNestedScrollingEnabled(false);

            HorizontalDividerItemDecoration.Builder dividerBuilder = new HorizontalDividerItemDecoration.Builder(root.getContext());
            dividerBuilder.color(AppUtils.getColorSafe(R.color.black10));
            dividerBuilder.size(AppUtils.dpToPx(1));
            recycler.addItemDecoration(dividerBuilder.build());

            // Each page number the scroll listener reports is fetched with loadGifts and appended;
            // page 1 comes from onCreateView.
            recycler.addOnScrollListener(new EndlessScrollListener() {
                @Override
                public void onLoadMore(int page) {
                    loadGifts(page);
                }
            });
            adapter = new TransactionAdapter(gifts);
            recycler.setAdapter(adapter);
        }

        /**
         * Left empty, so a call through this callback has no effect.
         */
        @Override
        public void onItem(ReceivedGiftItem receivedGiftItem, int position, Object[] extra) {
        }

        public void showLoadMore(boolean show) {
            loadMore.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        public void showProgress(boolean show) {
            progress.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        public void showEmpty(boolean show) {
            emptyText.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
