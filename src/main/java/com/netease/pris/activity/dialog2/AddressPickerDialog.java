/*
 * Keeps the provinces in the map's key order, since a LinkedHashMap iterates in insertion order.
 * The chosen pair is stored as two indices, one into provinces and one into that province's city
 * list. setDefaultAddress adjusts those indices before showDialog. showDialog builds new pickers
 * on each call, fills the city wheel through fillCities, and rebuilds it whenever the province
 * wheel moves. OK reads the indices back from the pickers, so a later showDialog reopens at the
 * last confirmed pair.
 */
package com.netease.pris.activity.dialog2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.netease.juvpris.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Two wheels, province and city, built from a map of province name to its cities. The city wheel
 * follows the chosen province; OK reports the pair to the listener.
 */
public class AddressPickerDialog {

    private final Context context;
    private final ArrayList<String> provinces;
    private final LinkedHashMap<String, ArrayList<String>> cities;
    private OnAddressSelectedListener listener;
    /**
     * Both indices start at 0, which is the first province and its first city.
     */
    private int provinceIndex = 0;
    private int cityIndex = 0;

    private NumberPicker provincePicker;
    private NumberPicker cityPicker;

    public AddressPickerDialog(Context context, LinkedHashMap<String, ArrayList<String>> address) {
        this.context = context;
        this.cities = address;
        this.provinces = new ArrayList<String>(address.keySet());
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    /** Preselects a province and city; names not in the map leave the first entries selected. */
    public void setDefaultAddress(String province, String city) {
        int p = provinces.indexOf(province);
        if (p >= 0) {
            provinceIndex = p;
            // The city is looked up only within the matched province, and a city missing there
            // falls back to index 0.
            int c = citiesOf(p).indexOf(city);
            cityIndex = c >= 0 ? c : 0;
        }
    }

    private ArrayList<String> citiesOf(int index) {
        // An index out of range, or a province mapped to null, gives an empty list, so callers
        // never get null.
        ArrayList<String> list = index >= 0 && index < provinces.size() ? cities.get(provinces.get(index)) : null;
        return list != null ? list : new ArrayList<String>();
    }

    private void fillCities(int index, int selected) {
        ArrayList<String> list = citiesOf(index);
        // Clearing the displayed values first keeps the previous province's city names from being
        // paired with the new range while it changes.
        cityPicker.setDisplayedValues(null);
        cityPicker.setMinValue(0);
        // Example: 3 cities give a range of 0 to 2. An empty list still gets 0 to 0, shown as one
        // blank entry.
        cityPicker.setMaxValue(Math.max(0, list.size() - 1));
        cityPicker.setDisplayedValues(list.isEmpty() ? new String[] {""} : list.toArray(new String[list.size()]));
        // Clamps the selection to the new list. Example: selected 5 with 3 cities gives 2.
        cityPicker.setValue(Math.min(selected, cityPicker.getMaxValue()));
    }

    public void showDialog() {
        // With no provinces there is nothing to pick, so no dialog is shown.
        if (provinces.isEmpty()) {
            return;
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        provincePicker = new NumberPicker(context);
        cityPicker = new NumberPicker(context);
        // Keeps the wheels' inner text fields from taking focus, so values change only by
        // scrolling.
        provincePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        cityPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        provincePicker.setMinValue(0);
        provincePicker.setMaxValue(provinces.size() - 1);
        provincePicker.setDisplayedValues(provinces.toArray(new String[provinces.size()]));
        provincePicker.setValue(provinceIndex);
        fillCities(provinceIndex, cityIndex);
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Switching the province resets the city to the first entry.
                fillCities(newVal, 0);
            }
        });
        // Width 0 with weight 1 splits the row into two equal halves.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        layout.addView(provincePicker, lp);
        // Each wheel gets its own copy of the params.
        layout.addView(cityPicker, new LinearLayout.LayoutParams(lp));

        new AlertDialog.Builder(context).setView(layout)
                .setPositiveButton(R.string.bt_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        provinceIndex = provincePicker.getValue();
                        cityIndex = cityPicker.getValue();
                        ArrayList<String> list = citiesOf(provinceIndex);
                        if (listener != null) {
                            // When the province has no cities, the blank wheel leaves cityIndex at
                            // 0 and the city is reported as an empty string.
                            listener.onAddressSelected(provinces.get(provinceIndex),
                                    list.isEmpty() ? "" : list.get(cityIndex));
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }
}
