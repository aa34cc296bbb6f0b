/*
 * Forwards a tap on a whole coin package row to the adapter's value callback, with the package and
 * its list position.
 */
package app.wallet;

import android.view.View;

import app.listener.ValueCallback;

public class PackageClickListener implements View.OnClickListener {
    public final int position;
    public final CoinPackage coinPackage;
    public final ValueCallback valueCallback;

    public PackageClickListener(CoinPackageAdapter.CoinViewHolder vHolder, final ValueCallback valueCallback, CoinPackage coinPackage, int position) {
        this.valueCallback = valueCallback;
        this.coinPackage = coinPackage;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The field is read once into a local, so the null check and the call use the same
        // reference. With no callback set, the tap does nothing.
        ValueCallback valueCallback = this.valueCallback;
        if (valueCallback != null) {
            valueCallback.onValue(coinPackage, position);
        }
    }
}
