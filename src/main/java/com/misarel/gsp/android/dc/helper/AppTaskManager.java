/*
 * Keeps at most one repeating task of a kind on a shared timer: schdule starts a new task from
 * the factory unless one is scheduled, and cancel stops it so a later schdule starts afresh.
 */
package com.misarel.gsp.android.dc.helper;

import java.util.Timer;
import java.util.TimerTask;

public class AppTaskManager {

    private final Timer timer;
    private final TaskFactory factory;
    private final long delay;
    private final long period;
    private final boolean fixedRate;
    private TimerTask task;

    public AppTaskManager(Timer timer, TaskFactory factory, long delay, long period, boolean fixedRate) {
        this.timer = timer;
        this.factory = factory;
        this.delay = delay;
        this.period = period;
        this.fixedRate = fixedRate;
    }

    public synchronized void schdule() {
        if (task != null) {
            return;
        }
        task = factory.createTask();
        if (fixedRate) {
            timer.scheduleAtFixedRate(task, delay, period);
        } else {
            timer.schedule(task, delay, period);
        }
    }

    public synchronized void cancel() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    public interface TaskFactory {
        TimerTask createTask();
    }
}
