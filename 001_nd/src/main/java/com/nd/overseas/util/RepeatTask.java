/*
 * A TimerTask that runs on the Timer's background thread. Each run increments the owning
 * RepeatTimer's shared tickCount and posts a TickRunnable to the UI thread, which decides between
 * a tick and finishing.
 */
package com.nd.overseas.util;

import java.util.TimerTask;

class RepeatTask extends TimerTask {
    final RepeatTimer owner;
    final RepeatTimer.RepeatCallback callback;
    final int totalTicks;

    RepeatTask(RepeatTimer owner, int tickTotal, RepeatTimer.RepeatCallback callback) {
        this.owner = owner;
        this.totalTicks = tickTotal;
        this.callback = callback;
    }

    @Override
    public void run() {
        ++this.owner.tickCount;
        ThreadUtils.runOnUiThread(new TickRunnable(this));
    }
}
