package com.brivarex.k.dpcs.lib;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A TimerTask whose period can change while it is scheduled. A TimerTask cannot be rescheduled,
 * so setPeriod cancels the current schedule and from then on runs this task through an inner task
 * on a timer of its own; the new period applies from the very next run.
 */
public abstract class ReschedulableTimerTask extends TimerTask {
    private Timer timer;
    private TimerTask inner;

    public synchronized void setPeriod(long period) {
        // Ends this task's first schedule. From here on only the inner task runs it.
        super.cancel();
        if (inner != null) {
            inner.cancel();
        }
        if (timer == null) {
            // One timer serves every period change, so a change adds no thread.
            timer = new Timer();
        }
        inner = new TimerTask() {
            @Override
            public void run() {
                ReschedulableTimerTask.this.run();
            }
        };
        // The first run comes after one full period, not at once.
        timer.schedule(inner, period, period);
    }

    @Override
    public synchronized boolean cancel() {
        if (inner != null) {
            inner.cancel();
        }
        return super.cancel();
    }
}
