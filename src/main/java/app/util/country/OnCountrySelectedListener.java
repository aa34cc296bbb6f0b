package app.util.country;

/**
 * Told the country picked in CountryPickerDialog. dialCode is "" when unknown.
 */
public interface OnCountrySelectedListener {
    void onCountrySelected(String name, String code, String dialCode);
}
