// Stand-in for the Paper server API (stubs/, see README): only what the Homes plugin calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

import org.bukkit.plugin.Plugin;

/**
 * Tasks for the main thread run at the tick they are due, in the order they were scheduled;
 * asynchronous tasks run at once on a pool of daemon threads.
 */
public class BukkitScheduler {
    private final PriorityQueue<BukkitTask> queue = new PriorityQueue<>(
            Comparator.comparingLong((BukkitTask t) -> t.due).thenComparingLong(t -> t.order));
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Async task");
        thread.setDaemon(true);
        return thread;
    });
    private final BiConsumer<String, Throwable> reporter;
    private long tick;
    private long order;

    public BukkitScheduler(BiConsumer<String, Throwable> reporter) {
        this.reporter = reporter;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 1);
    }

    public synchronized BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        BukkitTask scheduled = new BukkitTask(task, tick + Math.max(1, delay), order++);
        queue.add(scheduled);
        return scheduled;
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        BukkitTask scheduled = new BukkitTask(task, 0, 0);
        async.execute(() -> run(scheduled));
        return scheduled;
    }

    /** One tick of the main thread. */
    public void tick() {
        List<BukkitTask> due = new ArrayList<>();
        synchronized (this) {
            tick++;
            while (!queue.isEmpty() && queue.peek().due <= tick) due.add(queue.poll());
        }
        due.forEach(this::run);
        synchronized (this) {
            notifyAll();
        }
    }

    /** Blocks the calling thread, which must not be the main thread, while ticks pass. */
    public synchronized void awaitTicks(long ticks) throws InterruptedException {
        long target = tick + ticks;
        while (tick < target) wait();
    }

    public void shutdown() {
        async.shutdownNow();
    }

    private void run(BukkitTask task) {
        if (task.isCancelled()) return;
        try {
            task.task.run();
        } catch (Throwable t) {
            reporter.accept("Task threw an exception", t);
        }
    }
}
