/*
 * Lists coin packages for sale and runs their in-app purchase. onAttach builds a UiCheckout around
 * the app's Billing object, onCreate starts it and onDestroy stops it; onActivityResult hands
 * billing results back to it. onCreateView builds the holder and requests page 1. On a successful
 * response, page 1 also saves the wallet coin count and puts a header row for it at index 0 of the
 * shared coins list. Tapping a named package starts the purchase flow; on success
 * PurchaseSuccessListener consumes the purchase and calls submitPayment, which saves the
 * transaction and rewrites the header and stored coin count from the server's total.
 */
package app.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.base.Callback;
import app.gift.request.PackListRequest;
import app.gift.request.SaveTransactionRequest;
import app.listener.ItemCallback;
import app.listener.ValueCallback;
import app.util.AppUtils;
import app.util.EndlessScrollListener;

import com.fenleto.liveplus.App;
import com.golive.android.R;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.IntentStarter;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.UiCheckout;

public class WalletCoinsFragment extends Fragment {

    /**
     * After a successful page 1, index 0 holds the wallet header row; submitPayment relies on that
     * when it updates the count.
     */
    ArrayList<CoinPackage> coins = new ArrayList<>();

    private WalletCoinsHolder holder;

    /**
     * Set in onAttach, which Android calls before onCreate, so billing.start() in onCreate always
     * finds it set.
     */
    private UiCheckout billing;

    private void loadCoins(final int page) {
        PackListRequest request = new PackListRequest(page,"");
        request.execute(new Callback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject mainObject = new JSONObject(response);
                    boolean status = mainObject.has("status") && mainObject.getString("status").equalsIgnoreCase("true");
                    // A missing status or any value other than "true" in any letter case leaves
                    // the list unchanged.
                    if (status) {
                        JSONArray resultArray = mainObject.getJSONArray("result");

                        ArrayList<CoinPackage> temp = new ArrayList<>();
                        try {
                            // A bad element ends the loop, but the packages parsed before it are
                            // still added.
                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject o = resultArray.getJSONObject(i);
                                CoinPackage packageItem = CoinPackage.parse(o);
                                temp.add(packageItem);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Page 1 rebuilds the list with the header first, so later pages append
                        // after it and the header stays at index 0.
                        if (page == 1) {
                            coins.clear();

                            if (mainObject.has("wallet_coin_count")){
                                // Keeps the stored coin count in step with the server whenever
                                // page 1 reports it.
                                App.getUserPrefs().setCoins(mainObject.getInt("wallet_coin_count"));
                            }

                            // The first row shows the coins available in the wallet
                            CoinPackage header = new CoinPackage(CoinPackage.PackageType.availCoins);
                            // Uses the server count when present, otherwise the last stored count;
                            // a response without wallet_coin_count shows whatever setCoins last
                            // saved.
                            header.coins = mainObject.has("wallet_coin_count")
                                    ? mainObject.getInt("wallet_coin_count")
                                    : App.getUserPrefs().getCoins();
                            coins.add(header);
                        }
                        coins.addAll(temp);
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
                holder.showProgress(show && page == 1);
                holder.loadMore.setVisibility(show && page > 1 ? View.VISIBLE : View.GONE);
                // Once page 1 succeeds, the header row keeps the list non-empty, so the empty text
                // stays hidden even when no packages are returned.
                final boolean empty = !show && coins != null && coins.isEmpty();
                holder.emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        final Activity activity = (Activity) context;
        Billing baseClient = App.getBillingProvider().getBilling();
        // Launching the billing intent through the fragment sends its result to this fragment's
        // onActivityResult, which forwards it to billing.
        IntentStarter frIntentSender = new FragmentIntentStarter(this);
        billing = Checkout.forUi(frIntentSender, this, baseClient);
    }


    @Override
    public void onDestroy() {
        // Stops the checkout before the fragment is torn down; it was started in onCreate.
        billing.stop();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billing.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the billing result to the purchase flow started with this request code
        billing.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.wallet_coins_fragment, container, false);
        // The holder must exist before loadCoins, because the request callbacks use it.
        holder = new WalletCoinsHolder(layout);
        holder.showLoadMore(false);
        holder.showProgress(false);
        holder.showEmpty(true);
        loadCoins(1);
        return layout;
    }

    /**
     * PurchaseSuccessListener calls this with the purchase's order id, which arrives in the
     * parameter named purchaseToken. Null package or product ids are sent as "".
     */
    public final void submitPayment(final CoinPackage coinPackage, String purchaseToken) {
        SaveTransactionRequest request = new SaveTransactionRequest(
                coinPackage.packageId == null ? "" : coinPackage.packageId,
                coinPackage.productId == null ? "" : coinPackage.productId,
                purchaseToken
        );
        request.execute(new Callback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject mainObject = new JSONObject(response);
                    boolean status = mainObject.has("status") && mainObject.getString("status").equalsIgnoreCase("true");
                    if (status) {
                        // A missing total_coins reads as "0", and text such as "abc" fails to
                        // parse and also leaves 0. Either way the stored count becomes 0; a
                        // negative value such as "-1" skips the update.
                        String str = mainObject.has("total_coins") ? mainObject.getString("total_coins") : "0";
                        int coins = 0;
                        try {
                            coins = Integer.parseInt(str);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        if (coins >= 0) {
                            App.getUserPrefs().setCoins(coins);

                            // Writes the new total into the header row at index 0; an empty list
                            // makes get(0) throw, which the outer catch absorbs after prefs have
                            // already been updated.
                            WalletCoinsFragment.this.coins.get(0).coins = coins;
                            holder.adapter.notifyItemChanged(0);
                        }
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
                // Reuses the first-page spinner while the transaction is being saved.
                holder.progress.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }


    /**
     * Acts as both adapter callbacks: onValue does nothing, and onItem starts a purchase for the
     * tapped package.
     */
    class WalletCoinsHolder implements ValueCallback<CoinPackage>, ItemCallback<CoinPackage> {


        final View root;

        final RecyclerView recycler;

        final View progress;
        final View loadMore;
        final TextView emptyText;

        CoinPackageAdapter adapter;

        LinearLayoutManager layoutManager;

        WalletCoinsHolder(View root) {
            this.root = root;
            recycler = root.findViewById(R.id.recycler);
            loadMore = root.findViewById(R.id.loadMore);
            progress = root.findViewById(R.id.progress);
            emptyText = root.findViewById(R.id.txtNoData);

            layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            recycler.setLayoutManager(layoutManager);
            recycler.setHasFixedSize(true);
            recycler.scrollToPosition(0);
            recycler.setNestedScrollingEnabled(false);

            HorizontalDividerItemDecoration.Builder dividerBuilder = new HorizontalDividerItemDecoration.Builder(root.getContext());
            dividerBuilder.color(AppUtils.getColorSafe(R.color.black10));
            dividerBuilder.size(AppUtils.dpToPx(1));
            recycler.addItemDecoration(dividerBuilder.build());


            recycler.addOnScrollListener(new EndlessScrollListener() {
                @Override
                public void onLoadMore(int page) {
                    loadCoins(page);
                }
            });

            adapter = new CoinPackageAdapter(coins,((ValueCallback<CoinPackage>)(WalletCoinsHolder.this)::onValue), this::onItem);
            recycler.setAdapter(adapter);
        }

        @Override
        public void onItem(final CoinPackage person, int position, Object... extra) {
            // Taps on rows whose package name is null or empty start nothing.
            if (person != null && !TextUtils.isEmpty(person.getPackageName())) {
                String sku = person.productId;
                // A null product id is sent to billing as an empty SKU.
                if (sku == null) {
                    sku = "";
                }
                try {
                    // Starts an "inapp" purchase for the SKU with no developer payload; the result
                    // comes back through the RequestListener below.
                    WalletCoinsFragment.this.billing.startPurchaseFlow(
                            "inapp",
                            sku,
                            null,
                            new RequestListener
                                    <Purchase>
                                    () {
                                @Override
                                public void onSuccess(Purchase purchase) {
                                    try {
                                        // Waits until billing is ready, then
                                        // PurchaseSuccessListener consumes the purchase and calls
                                        // submitPayment.
                                        WalletCoinsFragment.this.billing.whenReady(new PurchaseSuccessListener(WalletCoinsFragment.this, person, purchase));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(int responseCode, Exception e) {
                                    e.printStackTrace();
                                    // Only response code 1 gets the cancelled toast; every other
                                    // failure is just printed.
                                    if (responseCode == 1) {
                                        AppUtils.showToastRes(R.string.str_purchase_cancelled);
                                    }
                                }
                            }
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onValue(CoinPackage coinPackage, int position, Object... extra) {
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

    // Starts the billing intent sender on behalf of the given fragment
    public static class FragmentIntentStarter implements IntentStarter {
        public final Fragment fragment;

        public FragmentIntentStarter(Fragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Refuses with IllegalStateException when the fragment has no host; otherwise it launches
         * the sender with no flags or options, so the result returns to the fragment's
         * onActivityResult under requestCode.
         */
        public void startForResult(IntentSender sender, int requestCode, Intent fillInIntent) throws IntentSender.SendIntentException {
            Fragment target = fragment;
            Object host = target.getHost();
            if (host == null) {
                throw new IllegalStateException("Fragment " + target + " not attached to Activity");
            }
            target.startIntentSenderForResult(sender, requestCode, fillInIntent, 0, 0, 0, null);
        }
    }
}
