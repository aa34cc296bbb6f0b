/*
 * Forwards a buy-button tap on a coin package row to the adapter's item callback, passing the
 * package and its list position.
 */
package app.wallet;

import android.view.View;

import app.listener.ItemCallback;

public class PackageBuyListener implements View.OnClickListener {
    public final int position;
    public final CoinPackage coinPackage;
    public final ItemCallback itemCallback;

    public PackageBuyListener(CoinPackageAdapter.CoinViewHolder vHolder, final ItemCallback itemCallback, CoinPackage coinPackage, int position) {
        this.itemCallback = itemCallback;
        this.coinPackage = coinPackage;
        this.position = position;
    }

    @Override
    public void onClick(View view) {

        // The tap is dropped when no callback is set or the price is empty, so a package parsed
        // without package_price can't start a purchase.
        if (itemCallback != null && !coinPackage.getPrice().isEmpty()) {
            itemCallback.onItem(coinPackage, position);
        }
    }
}
