// Stand-in written for this project: replaces com.mukesh.countrypicker.CountryPicker (a plain list dialog, no flags).
package com.mukesh.countrypicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.List;

public class CountryPicker extends DialogFragment {
    private static final String KEY_TITLE = "dialogTitle";
    private List<Country> countries;
    private CountryPickerListener listener;

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, dialogTitle);
        picker.setArguments(bundle);
        return picker;
    }

    public void setCountriesList(List<Country> countries) {
        this.countries = countries;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (countries == null) {
            countries = Country.getAllCountries();
        }
        String[] labels = new String[countries.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = countries.get(i).getName() + " (" + countries.get(i).getDialCode() + ")";
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(getArguments() != null ? getArguments().getString(KEY_TITLE) : null)
                .setItems(labels, (dialog, which) -> {
                    Country country = countries.get(which);
                    if (listener != null) {
                        // No flag drawables in this stand-in: the id is 0.
                        listener.onSelectCountry(country.getName(), country.getCode(), country.getDialCode(), 0);
                    }
                })
                .create();
    }
}
