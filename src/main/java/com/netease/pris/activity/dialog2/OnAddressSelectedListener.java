package com.netease.pris.activity.dialog2;

/**
 * Receives the province and city chosen in an AddressPickerDialog.
 */
public interface OnAddressSelectedListener {
    public void onAddressSelected(String province, String city);
}
