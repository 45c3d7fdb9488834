/*
 * Runs a callback repeatedly on a java.util.Timer. startTimer cancels any earlier timer, resets
 * tickCount to 0 and schedules a RepeatTask. On the UI thread, the task's TickRunnable calls
 * onTick until the count reaches tickTotal, then calls onFinish.
 */
package com.nd.overseas.util;

import java.util.Timer;

public class RepeatTimer {
    private Timer timer;
    int tickCount;

    public RepeatTimer() {
    }

    public void startTimer(long delay, long period, int tickTotal, RepeatCallback callback) {
        this.stopTimer();
        if(callback == null) {
            // A null callback still cancels any previous timer, and nothing new is scheduled.
            return;
        }

        this.timer = new Timer();
        this.tickCount = 0;
        this.timer.schedule(new RepeatTask(this, tickTotal, callback), delay, period);
    }

    public void stopTimer() {
        if(this.timer != null) {
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
        }

    }

    public interface RepeatCallback {
        void onTick(int tick);

        void onFinish();
    }
}
