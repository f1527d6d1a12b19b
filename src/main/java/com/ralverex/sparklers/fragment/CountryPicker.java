/*
 * Shows a dialog listing every region libphonenumber supports and reports the one tapped.
 * onCreateDialog builds the full list once, sorts it, and keeps it for the dialog's lifetime. Each
 * change to the search text refilters that list into the adapter through show. A tap reads the
 * row's Country back from the adapter, hands its name and code to the listener, then dismisses.
 * Callers must go through showCountryPickerDialog, because it sets the listener and starting
 * filter before the dialog is built.
 */
package com.ralverex.sparklers.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.ralverex.sparklers.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lists the regions libphonenumber supports by their names in the device's language, sorted by
 * name. The search field narrows the list to names containing its text; a pick reports the name
 * and the ISO region code (for example "SA") to the listener and closes the dialog.
 */
public class CountryPicker extends DialogFragment {

    /**
     * Called once per pick, before the dialog closes; code is a region code, not a dialling
     * prefix.
     */
    public interface CountryPickerListener {
        void onSelectCountry(String name, String code);
    }

    /**
     * Set only by showCountryPickerDialog; onItemClick calls it without a null check.
     */
    private CountryPickerListener listener;
    /**
     * Read once in onCreateDialog to seed the search field; later typing does not write back to
     * it.
     */
    private String filter;

    /**
     * @param filter the search field's starting text
     */
    public static void showCountryPickerDialog(FragmentActivity activity, String filter, CountryPickerListener listener) {
        // The fields are assigned directly rather than through arguments, so they must be set
        // before show makes the framework call onCreateDialog.
        CountryPicker picker = new CountryPicker();
        picker.filter = filter;
        picker.listener = listener;
        picker.show(activity.getSupportFragmentManager(), CountryPicker.class.getSimpleName());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each region code becomes one Country whose name is the code's country name in the
        // default locale.
        final List<Country> countries = new ArrayList<>();
        for (String code : PhoneNumberUtil.getInstance().getSupportedRegions()) {
            countries.add(new Country(new Locale("", code).getDisplayCountry(), code));
        }
        // The Collator follows the default locale, so the order matches the language of the
        // display names.
        final Collator collator = Collator.getInstance();
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return collator.compare(a.name, b.name);
            }
        });

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_country_picker, null);
        EditText search = view.findViewById(R.id.search);
        ListView list = view.findViewById(R.id.list);
        // The adapter starts empty; show fills it, and each row's text comes from
        // Country.toString.
        final ArrayAdapter<Country> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                show(adapter, countries, s.toString());
            }
        });
        // Setting the starting text goes through the watcher registered just above, so the list
        // reflects the filter.
        search.setText(filter);
        // Fills the list from whatever text the field holds now, so the list is populated even if
        // the watcher did not run.
        show(adapter, countries, search.getText().toString());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The adapter holds only the filtered rows, so the position maps to the filtered
                // list, not to countries.
                Country country = adapter.getItem(position);
                listener.onSelectCountry(country.name, country.code);
                dismiss();
            }
        });
        return new AlertDialog.Builder(getActivity()).setView(view).create();
    }

    /**
     * Fills the adapter with the countries whose name contains text, ignoring case.
     */
    private static void show(ArrayAdapter<Country> adapter, List<Country> countries, String text) {
        // Trimmed and lower-cased, so "  Ar " becomes "ar" and matches any name containing "ar" in
        // any case. An empty or all-blank query matches every name, because every string contains
        // "".
        String query = text.trim().toLowerCase();
        List<Country> shown = new ArrayList<>();
        for (Country country : countries) {
            if (country.name.toLowerCase().contains(query)) {
                shown.add(country);
            }
        }
        // Replaces the whole adapter content on every call, so rows from an earlier query never
        // linger.
        adapter.clear();
        adapter.addAll(shown);
    }

    /**
     * Pairs a display name with its region code; toString gives only the name, which is what the
     * list rows show.
     */
    private static class Country {
        final String name;
        final String code;

        Country(String name, String code) {
            this.name = name;
            this.code = code;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
