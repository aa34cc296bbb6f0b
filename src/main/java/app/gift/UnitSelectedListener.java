/*
 * Turns the spinner's chosen count into GiftSendSheet.selectedCount, the multiplier used for the
 * coin check and the send request.
 */
package app.gift;

import android.view.View;
import android.widget.AdapterView;

public class UnitSelectedListener implements AdapterView.OnItemSelectedListener {


    public final GiftSendSheet.SheetViews views;
    public final String[] units;

    public UnitSelectedListener(GiftSendSheet.SheetViews views, String[] units) {
        this.views = views;
        this.units = units;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            // Parses the label at the chosen position, so position 2 of the sheet's units gives
            // 99; a parse failure is logged and keeps the previous count.
            views.sheet.selectedCount = Integer.parseInt(units[position]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

}
