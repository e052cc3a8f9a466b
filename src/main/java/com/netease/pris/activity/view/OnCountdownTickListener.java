/*
 * Receives each countdown tick as tens and units digits of days, hours and minutes.
 */
package com.netease.pris.activity.view;

public interface OnCountdownTickListener {
    public void onCountdownTick(int daysTens, int daysUnits, int hoursTens, int hoursUnits,
            int minutesTens, int minutesUnits);
}
