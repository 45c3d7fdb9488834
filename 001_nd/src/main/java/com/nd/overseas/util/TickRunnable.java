/*
 * Runs on the UI thread for each RepeatTask run. While the shared count is below totalTicks it
 * calls onTick with that count. Otherwise it calls onFinish and cancels the task.
 */
package com.nd.overseas.util;

class TickRunnable implements Runnable {
    final RepeatTask task;

    TickRunnable(RepeatTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // With totalTicks 3, the runs give onTick(1), onTick(2) and then onFinish on the third
        // run.
        if(this.task.owner.tickCount < this.task.totalTicks) {
            this.task.callback.onTick(this.task.owner.tickCount);
        } else {
            this.task.callback.onFinish();
            this.task.cancel();
        }

    }
}
