/*
 * Runs once per minute for a CountdownTimer. It subtracts 60 seconds from the owner's shared
 * remainingSeconds and splits what is left into days, hours and minutes. Each of these goes to the
 * owner's listener as a tens digit and a units digit. Once the remainder reaches zero or below,
 * all six digits are reported as 0.
 */
package com.netease.pris.activity.view;

import java.util.TimerTask;

class CountdownTask extends TimerTask {
    final CountdownTimer owner;

    CountdownTask(CountdownTimer timer) {
        owner = timer;
    }

    @Override
    public void run() {
        // The decrement comes before formatting, so the first run, which is scheduled with no
        // delay, already reports one minute less than the computed remainder.
        owner.remainingSeconds -= 60;

        int daysTens = 0;
        int daysUnits = 0;
        int hoursTens = 0;
        int hoursUnits = 0;
        int minutesTens = 0;
        int minutesUnits = 0;

        if (owner.remainingSeconds > 0) {
            int days = (int) (owner.remainingSeconds / CountdownTimer.secondsPerDay);
            // Days are capped at 99 so they fit in two digits.
            if (days > 99)
                days = 99;
            daysTens = days / 10;
            daysUnits = days - daysTens * 10;

            // Example: 90061 seconds gives 1 day, then hours (90061 − 86400) / 3600 = 1, then
            // minutes 61 / 60 = 1. The listener receives 0,1,0,1,0,1.
            long hours = (owner.remainingSeconds - days * CountdownTimer.secondsPerDay)
                    / CountdownTimer.secondsPerHour;

            long minutes = (owner.remainingSeconds - days * CountdownTimer.secondsPerDay -
                    hours * CountdownTimer.secondsPerHour) / 60;

            int seconds = (int) (owner.remainingSeconds - days * CountdownTimer.secondsPerDay -
                    hours * CountdownTimer.secondsPerHour - minutes * 60);

            hoursTens = (int) hours / 10;
            hoursUnits = (int) (hours - hoursTens * 10);
            minutesTens = (int) minutes / 10;
            minutesUnits = (int) (minutes - minutesTens * 10);
        }
        // This runs on the Timer's background thread, so the listener is called off the UI thread.
        if (owner.tickListener != null) {
            owner.tickListener.onCountdownTick(daysTens, daysUnits, hoursTens, hoursUnits,
                    minutesTens, minutesUnits);
        }
    }
}
