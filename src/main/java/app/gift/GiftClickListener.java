/*
 * Handles a tap on one gift tile by moving the adapter's single selection to it. The previous
 * entry is cleared and redrawn, the tapped entry is flagged and redrawn, and the adapter's
 * listener is told last. It reads and writes the adapter's public selection fields directly, so
 * this listener and the adapter share that state.
 */
package app.gift;

import android.view.View;

public class GiftClickListener implements View.OnClickListener{
    public final Gift item;
    public final GiftListAdapter adapter;
    public final int position;

    /**
     * position is the row's index in the adapter's filtered list at the moment it was bound.
     */
    public GiftClickListener(GiftListAdapter adapter, int position, Gift item) {
        this.adapter = adapter;
        this.position=position;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // Clear the previous selection
        if(adapter.selectedPosition>=0){
            // Clears the flag in `filteredItems` by index. An out-of-range index is logged and skipped.
            try {
                adapter.filteredItems.get(adapter.selectedPosition).selected=false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The stored item is cleared separately, because the lookup by index above clears
            // whatever entry now sits there, which need not be the same object.
            if(adapter.selectedItem!=null)adapter.selectedItem.selected=false;
            try {
                adapter.notifyItemChanged(adapter.selectedPosition);
            } catch (Exception e) {
                e.printStackTrace();
                // If refreshing the single row fails, the whole list is redrawn instead.
                adapter.notifyDataSetChanged();
            }
        }
        adapter.selectedPosition=position;
        item.selected=true;
        adapter.selectedItem=item;
        try {
            adapter.filteredItems.get(adapter.selectedPosition).selected=true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            adapter.notifyItemChanged(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The callback runs after the selection state is updated, so a listener reading
        // selectedItem sees the new choice.
        if(adapter.listener !=null)adapter.listener.onValue(item,position);

    }
}
