/*
 * Forwards a tap on a withdrawal row to the adapter's item callback with that row's item and bound
 * position; with no callback the tap does nothing.
 */
package app.wallet;

import android.view.View;

import app.listener.ItemCallback;

public class WithdrawItemClickListener implements View.OnClickListener {

    public final ItemCallback<WithdrawRequestItem> listener;
    public final WithdrawRequestItem item;
    public final int pos;

    public WithdrawItemClickListener(WithdrawAdapter.WithdrawViewHolder h, ItemCallback<WithdrawRequestItem> listener, WithdrawRequestItem item, int pos) {
        this.listener = listener;
        this.item = item;
        this.pos = pos;
    }

    @Override
    public void onClick(View v) {

        if(listener!=null){

            listener.onItem(item,pos);
        }
    }
}
