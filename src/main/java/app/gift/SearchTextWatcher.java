/*
 * Runs the gift adapter's filter with the search field's text on every change, so the grid narrows
 * as the user types.
 */
package app.gift;

import android.text.Editable;
import android.text.TextWatcher;

public class SearchTextWatcher implements TextWatcher {
    public final GiftSendSheet.SheetViews views;

    public SearchTextWatcher(GiftSendSheet.SheetViews views) {
        this.views = views;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing the field, as SearchToggleListener does when hiding it, also lands here and
        // filters with an empty string.
        final GiftListAdapter adapter = views.adapter;
        if (adapter != null)
            adapter.filter.filter(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
