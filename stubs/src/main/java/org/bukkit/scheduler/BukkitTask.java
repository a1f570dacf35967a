// Stand-in for the Paper server API (stubs/, see README): only what the Homes plugin calls.
package org.bukkit.scheduler;

public class BukkitTask {
    final Runnable task;
    final long due;
    final long order;
    private volatile boolean cancelled;

    BukkitTask(Runnable task, long due, long order) {
        this.task = task;
        this.due = due;
        this.order = order;
    }

    public void cancel() { cancelled = true; }
    public boolean isCancelled() { return cancelled; }
}
