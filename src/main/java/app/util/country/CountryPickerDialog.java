/*
 * Shows a dialog with a search field above a list of countries and reports the tapped one.
 * onCreateDialog fills countries from Country.getAllCountries unless a caller already set them,
 * builds the views and adapter, and runs filter on every text change. filter keeps shown and the
 * adapter's names in step, so a row position indexes shown. The listener always receives an empty
 * dialCode.
 */
package app.util.country;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The country picker: a search field over a list of countries. The argument "dialogTitle" gives
 * the title; a tap on a row tells countrySelectedListener (the caller dismisses the dialog).
 */
public class CountryPickerDialog extends DialogFragment {

    /**
     * Public so a caller can supply its own list before the dialog is created; an empty list is
     * replaced by every platform country.
     */
    public List<Country> countries = new ArrayList<>();
    public OnCountrySelectedListener countrySelectedListener;
    /**
     * The countries currently listed, in adapter order; the click handler relies on
     * shown.get(position) matching the tapped row.
     */
    public final List<Country> shown = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (countries.isEmpty()) countries.addAll(Country.getAllCountries());
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(getActivity());
        search.setSingleLine(true);
        search.setHint(android.R.string.search_go);
        ListView list = new ListView(getActivity());
        layout.addView(search, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        // filter uses adapter, so it can only run after the adapter exists; the empty query lists
        // every country before the user types.
        filter("");
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Country country = shown.get(position);
                if (countrySelectedListener != null) {
                    countrySelectedListener.onCountrySelected(country.name, country.getCode(), "");
                }
            }
        });
        // Without arguments the title is null and the dialog shows none.
        String title = getArguments() != null ? getArguments().getString("dialogTitle") : null;
        return new AlertDialog.Builder(getActivity()).setTitle(title).setView(layout).create();
    }

    /** Shows the countries whose name or code contains text (case ignored). */
    public void filter(String text) {
        // The query is trimmed and lowercased, and so are the name and code; in an English locale
        // " de " matches code DE and names containing "de" such as Bangladesh.
        String query = text.trim().toLowerCase();
        shown.clear();
        adapter.clear();
        for (Country country : countries) {
            if (country.name.toLowerCase().contains(query) || country.getCode().toLowerCase().contains(query)) {
                shown.add(country);
                adapter.add(country.name);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void setListener(OnCountrySelectedListener listener) {
        this.countrySelectedListener = listener;
    }
}
