/*
 * Builds a date picker dialog preset to the birthday passed in the arguments under
 * "bundle_birthday" in year-month-day form. The hosting activity is cast to the date-set listener,
 * so it must be a PRISAccountModify.
 */
package com.netease.pris.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import java.util.Calendar;

public class BirthdayPickerFragment extends DialogFragment{
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int year = 0;
        int month = 0;
        int day = 0;
        String birthday = getArguments().getString("bundle_birthday");
        if (!TextUtils.isEmpty(birthday)) {
            // "1990-05-17" gives year 1990, month 4 and day 17; a part that isn't a number makes
            // Integer.valueOf throw NumberFormatException.
            String [] dateArr = birthday.split("-");
            if (dateArr != null && dateArr.length == 3) {
                year = Integer.valueOf(dateArr[0]);
                month = Integer.valueOf(dateArr[1]) - 1;
                day = Integer.valueOf(dateArr[2]);
            }
        }
        // month is zero-based, so January (0) is a valid value
        if (year == 0 || month < 0 || day == 0) {
            // A parsed "1990-00-17" yields month -1 and, like a zero year or day, falls back to
            // today's date.
            Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        }
        DatePickerDialog dialog;
        // Honeycomb and later get the holo light theme; older versions use the default dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            dialog = new DatePickerDialog(getActivity(), DatePickerDialog.THEME_HOLO_LIGHT,
                    (PRISAccountModify) getActivity(), year, month, day);
        } else {
            dialog = new DatePickerDialog(getActivity(),
                    (PRISAccountModify) getActivity(), year, month, day);
        }
        return dialog;
    }
}
