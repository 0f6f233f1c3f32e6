/*
 * INSTANCE is the only runner, because the constructor is private. All callers share its one
 * executor thread, named TaskRunner, which the executor creates when the first task arrives.
 */
package com.ironsource.environment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs tasks off the caller's thread, one at a time, in the order they were given.
 */
public final class TaskRunner {
    public static final TaskRunner INSTANCE = new TaskRunner();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "TaskRunner");
            // A daemon thread does not hold the process open at exit, so tasks still queued at
            // that point may never run.
            thread.setDaemon(true);
            return thread;
        }
    });

    private TaskRunner() {
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
