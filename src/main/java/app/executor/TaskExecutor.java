/*
 * Runs tasks on one background thread, holding them in a list until start is called. Before start,
 * execute appends to pendingTasks and executeFirst puts a task at its head; start creates a
 * single-thread executor, records its worker thread, then runs the queued tasks in list order,
 * waiting up to 60 seconds for each. After start, execute blocks the caller until the task ends or
 * times out, unless called from the worker itself. After stop, execute drops tasks.
 */
package app.executor;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import tv.zenmetor.telrofen.engine.manager.LoggerManager;

public class TaskExecutor {
    public ExecutorService executor;
    public Thread thread;
    // Tasks queued before the executor is started
    public final ArrayList<Runnable> pendingTasks = new ArrayList<>();

    private Thread captureThread() {
        thread = Thread.currentThread();
        return thread;
    }

    public void execute(Runnable task) {
        if (executor == null) {
            synchronized (pendingTasks) {
                pendingTasks.add(task);
            }
        } else if (!executor.isShutdown()) {
            // A task arriving from the worker thread runs inline, because submitting it and
            // waiting on that single thread would block the worker on a task queued behind itself.
            if (Thread.currentThread() != thread) {
                Future<?> future = executor.submit(task);
                try {
                    future.get(60, TimeUnit.SECONDS);
                } catch (ExecutionException | InterruptedException | TimeoutException e) {
                    e.printStackTrace();
                }
            } else {
                task.run();
            }
        }
    }

    public void executeFirst(Runnable task) {
        if (executor == null) {
            synchronized (pendingTasks) {
                pendingTasks.add(0, task);
            }
        } else {
            LoggerManager.getInstance().printErrorLogs("BpkCoreExecutor", "Cannot execute first when the executor is started");
        }
    }

    public void start() {
        executor = Executors.newSingleThreadExecutor();

        try {
            // Waiting on this submit makes thread hold the worker before any pending task runs, so
            // the inline check in execute already works for them.
            executor.submit(() -> captureThread()).get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }

        synchronized (pendingTasks) {
            for (Runnable task : pendingTasks) {
                try {
                    executor.submit(task).get(60, TimeUnit.SECONDS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            pendingTasks.clear();
        }
    }

    public void stop() {
        if (executor != null) {
            executor.shutdownNow();
        }
    }
}
