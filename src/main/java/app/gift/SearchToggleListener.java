/*
 * Shows or hides the gift search field on a tap and swaps the button's icon text to match.
 */
package app.gift;

import android.view.View;

import app.util.AppUtils;

import com.golive.android.R;

public class SearchToggleListener implements View.OnClickListener {
    public final GiftSendSheet.SheetViews views;

    public SearchToggleListener(GiftSendSheet.SheetViews views) {
        this.views = views;
    }

    @Override
    public void onClick(View v) {
        views.searchEdit.setVisibility(views.searchEdit.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

        // The icon follows the new visibility: search when the field is hidden, close when it is
        // shown.
        views.searchButton.setText(views.searchEdit.getVisibility() != View.VISIBLE ? R.string.fa_search : R.string.close_icon);

        // Hiding drops the keyboard and clears the query, which makes SearchTextWatcher filter
        // with empty text.
        if (views.searchEdit.getVisibility() != View.VISIBLE) {
            AppUtils.hideKeyboard(views.searchEdit);
            views.searchEdit.setText("");
        } else {
            final GiftListAdapter adapter = views.adapter;
            // Opening search unmarks the selected gift both by reference and at selectedPosition
            // in filteredItems, then redraws the list; a negative position means no row is
            // selected.
            if (adapter.selectedItem != null && adapter.selectedItem.isSelected()) {
                adapter.selectedItem.selected = false;
                adapter.selectedItem = null;
            }
            if (adapter.selectedPosition >= 0) {
                adapter.filteredItems.get(adapter.selectedPosition).selected = false;
            }
            adapter.notifyDataSetChanged();
            AppUtils.focusAndShowKeyboard(views.searchEdit);
        }

    }
}
