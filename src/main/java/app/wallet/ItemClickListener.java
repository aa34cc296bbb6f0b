/*
 * Forwards a tap on one received-gift row to an item callback, passing the gift and adapter
 * position captured when the row was bound; a null callback makes the tap do nothing.
 */
package app.wallet;

import android.view.View;

import app.listener.ItemCallback;

class ItemClickListener implements View.OnClickListener {
    private final ItemCallback<ReceivedGiftItem> listener;
    private final ReceivedGiftItem gift;
    private final int position;

    ItemClickListener(ReceivedGiftAdapter.ReceivedGiftViewHolder receivedGiftViewHolder, ItemCallback<ReceivedGiftItem> listener, ReceivedGiftItem item, int position) {
        this.listener = listener;
        this.gift = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItem(gift, position);
        }
    }
}
