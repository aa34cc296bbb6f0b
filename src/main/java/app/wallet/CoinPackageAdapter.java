/*
 * Lists coin packages in a RecyclerView with two row kinds. getItemViewType returns each package's
 * type code, onCreateViewHolder inflates the layout for that code, and onBindViewHolder casts the
 * holder back according to the package's type. Purchasable rows get two listeners: tapping the row
 * sends the package to valueCallback, and tapping the buy button sends it to itemCallback.
 */
package app.wallet;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemCallback;
import app.listener.ValueCallback;
import app.util.AppUtils;
import app.util.AppUtils;

import com.golive.android.R;

import java.util.ArrayList;
import java.util.List;

public class CoinPackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<CoinPackage> items;
    public ValueCallback<CoinPackage> valueCallback = null;
    public ItemCallback<CoinPackage> itemCallback = null;

    /**
     * A null list is replaced with an empty one, so counting and binding never see null. A given
     * list is stored as the same reference, so later changes to it show after a notify call.
     */
    public CoinPackageAdapter(ArrayList<CoinPackage> items, final ValueCallback<CoinPackage> valueCallback, final ItemCallback<CoinPackage> itemCallback) {
        this.items = items != null ? items : new ArrayList<CoinPackage>();
        this.valueCallback = valueCallback;
        this.itemCallback = itemCallback;
    }


    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Any view type other than the availCoins code 0 gets the purchasable layout, which keeps
        // the CoinViewHolder cast in onBindViewHolder valid for coin rows.
        if (viewType == CoinPackage.PackageType.availCoins.code)
            return new AvailCoinsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wallet_avail_coins_item, parent, false));
        else
            return new CoinViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wallet_coins_item, parent, false));
    }

    public static class AvailCoinsViewHolder extends RecyclerView.ViewHolder {
        public final TextView availCoins;

        public AvailCoinsViewHolder(final View itemView) {
            super(itemView);
            availCoins = (TextView) itemView.findViewById(R.id.txtAvailCoins);
        }
    }

    public static class CoinViewHolder extends RecyclerView.ViewHolder {
        public final TextView buyButton;
        public final TextView availCoins;
        public final TextView packageName;

        public CoinViewHolder(final View itemView) {
            super(itemView);
            availCoins = (TextView) itemView.findViewById(R.id.txtAvailCoins);
            buyButton = (TextView) itemView.findViewById(R.id.btnBuy);
            packageName = (TextView) itemView.findViewById(R.id.txtPackageName);
        }
    }

    @Override
    public int getItemViewType(final int position) {
        return items.get(position).getType().code;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final CoinPackage item = items.get(position);
        if (item.getType() == CoinPackage.PackageType.availCoins) {

            final AvailCoinsViewHolder vHolder = (AvailCoinsViewHolder) holder;
            vHolder.availCoins.setText(item.getCoinsText());

        } else if (item.getType() == CoinPackage.PackageType.coin) {
            final CoinViewHolder vHolder = (CoinViewHolder) holder;
            vHolder.packageName.setText(item.getPackageName());
            // A package with no name hides the name view instead of leaving an empty line.
            vHolder.packageName.setVisibility(item.getPackageName().isEmpty() ? View.GONE : View.VISIBLE);

            vHolder.availCoins.setText(item.getCoinsText());
            // The button reads the USD label, a space and the price, with an empty price shown as
            // 0.0. For example, price 4.99 gives the label followed by " 4.99".
            vHolder.buyButton.setText(AppUtils.getStringSafe(R.string.Usd) + " " + (TextUtils.isEmpty(item.getPrice()) ? "0.0" : item.getPrice()));


            // Listeners are rebuilt on each bind, so a recycled view reports the package and
            // position it now shows.
            vHolder.itemView.setOnClickListener(new PackageClickListener(vHolder, valueCallback, item, position));

            vHolder.buyButton.setOnClickListener(new PackageBuyListener(vHolder, itemCallback, item, position));
        }
    }
}
