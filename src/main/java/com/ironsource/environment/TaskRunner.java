package com.ironsource.environment;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks off the caller's thread, one at a time, in the order they are due.
 */
public final class TaskRunner {
    public static final TaskRunner INSTANCE = new TaskRunner();

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "TaskRunner");
            thread.setDaemon(true);
            return thread;
        }
    });

    private TaskRunner() {
    }

    /**
     * Runs the task after the delay in milliseconds. Bit 2 of flags marks the delay as left to its
     * default, which is none.
     */
    public static void execute(TaskRunner runner, Runnable task, long delay, int flags) {
        runner.executor.schedule(task, (flags & 2) != 0 ? 0L : delay, TimeUnit.MILLISECONDS);
    }
}
