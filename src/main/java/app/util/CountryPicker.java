package app.util;

import app.util.country.CountryPickerDialog;

/**
 * The country picker (app.util.country.CountryPickerDialog) under the name the sign-up screen
 * uses, with the sign-up side's listener vocabulary: onDataReceived(name, code, extra).
 */
public class CountryPicker extends CountryPickerDialog {

    public interface OnCountrySelectedListener extends app.util.country.OnCountrySelectedListener {
        void onDataReceived(String name, String code, String extra);

        @Override
        default void onCountrySelected(String name, String code, String dialCode) {
            onDataReceived(name, code, dialCode);
        }
    }
}
