/*
 * Schedules a one-shot callback: the constructor starts a java.util.Timer whose single task
 * switches to the activity's UI thread and calls onTimer, which subclasses implement.
 */
package com.garvilio.pass_terminal.ui.util;

import android.app.Activity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs onTimer() once, on the activity's UI thread, the given milliseconds after construction.
 */
public abstract class TimerUtil {

    public TimerUtil(final Activity activity, long delayMillis) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling its own timer ends the timer's background thread after this one run.
                timer.cancel();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onTimer();
                    }
                });
            }
        }, delayMillis);
    }

    public abstract void onTimer();
}
