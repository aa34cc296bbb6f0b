/*
 * Reacts to a group checkbox change: if another row was selected, it deactivates that row, then it
 * records this row as the selection or clears the selection.
 */
package app.broadcast.lists;

import android.widget.CompoundButton;

import app.model.Account;

public class GroupCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final BroadcastGroupsAdapter adapter;
    public final int position;
    public final Account item;

    public GroupCheckedListener(BroadcastGroupsAdapter outer, int position, Account item) {
        this.adapter = outer;
        this.position = position;
        this.item = item;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        int selection = adapter.selectedPosition;
        // Example: with selection 2, checking row 5 deactivates item 2 and redraws it, then
        // selectedPosition becomes 5; unchecking row 5 later sets it to -1.
        if (selection >= 0 && position != selection) {
            adapter.items.get(selection).setActive(false);
            adapter.notifyItemChanged(adapter.selectedPosition);
        }

        adapter.selectedPosition = isChecked ? position : -1;
        item.setActive(isChecked);

    }

}
