/*
 * Exposes a JavaScript global CoreWorker object whose async, sync, interrupt and cancel functions
 * run JobManager jobs from Java. Each job is a TaskThread kept by id in the shared tasks map. A
 * job sleeps for its delay, fetches its parameters from JobManager.requestInfo, runs a waitNonce,
 * get or post request, and hands the result to JobManager.result. A TimeoutWatchdog thread races
 * the job, and a compare-and-set on the running flag lets only one of result or JobManager.timeout
 * be reported. Async jobs post their JS calls to coreExecutor, while sync jobs make them on the
 * caller's thread.
 */
package tv.zenmetor.telrofen.engine.executor;

import android.util.SparseArray;

import app.executor.TaskExecutor;

import raldara.RaldaRaSessionBridge;

import com.hippo.quickjs.android.JSFunction;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSValue;
import com.hippo.quickjs.android.Method;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.zenmetor.motorjs.JSContext;
import tv.zenmetor.motorjs.QuickJSUtils;
import tv.zenmetor.telrofen.engine.CoreEngine;
import tv.zenmetor.telrofen.engine.system.RequestHandler;

public class CoreWorker {

    public CoreEngine coreEngine;
    public TaskExecutor coreExecutor;
    public JSContext jsContext;
    /**
     * JobManager object from the core singleton; its requestInfo, result and timeout functions are
     * the JS calls the tasks make back into.
     */
    public JSObject jsJobManager;

    /**
     * Live tasks by id; every access in this class holds the lock on this map.
     */
    public final SparseArray<TaskThread> tasks;

    public CoreWorker(CoreEngine engine) {

        coreEngine = engine;
        jsContext = engine.getJSContext();
        coreExecutor = engine.getCoreExecutor();

        jsJobManager = engine.getCoreSingleton().getObject("JobManager");
        tasks = new SparseArray<>();

        //Get JS Object
        String js = "CoreWorker = {};";
        // Creates the global CoreWorker object first, so that getProperty on the next line can
        // read it back and the Java methods can be attached to it.
        jsContext.evaluate(js, "coreworker.js");
        JSObject coreWorkerObj = (JSObject)jsContext.getGlobalObject().getProperty("CoreWorker");

        //Add methods
        Method methodGet;
        try {
            // Each binding looks up a public method by its signature. A NoSuchMethodException
            // skips the remaining bindings and is only printed, which leaves CoreWorker with fewer
            // functions.
            methodGet = Method.create(Void.class, CoreWorker.class.getMethod("async", int.class, String.class, int.class, int.class));
            coreWorkerObj.setProperty("async", jsContext.createJSFunction(this, methodGet));
            methodGet = Method.create(Void.class, CoreWorker.class.getMethod("sync", int.class, String.class, int.class, int.class));
            coreWorkerObj.setProperty("sync", jsContext.createJSFunction(this, methodGet));
            methodGet = Method.create(Void.class, CoreWorker.class.getMethod("interrupt", int.class));
            coreWorkerObj.setProperty("interrupt", jsContext.createJSFunction(this, methodGet));
            methodGet = Method.create(Void.class, CoreWorker.class.getMethod("cancel", int.class));
            coreWorkerObj.setProperty("cancel", jsContext.createJSFunction(this, methodGet));
        } catch(NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * An in-flight request that can be aborted; performRequest stores it so cancelTask can reach
     * it.
     */
    public interface WorkerTask {
        void cancel();
    }

    /**
     * Turns a finished request into the JS object passed to JobManager.result.
     */
    public interface WorkerResult {
        JSObject toJSObject(JSContext context);
    }

    public class TaskThread extends Thread {

        /**
         * Cleared by cancel, by timeout or by result delivery; compareAndSet(true, false) on it
         * decides which single outcome gets reported.
         */
        public AtomicBoolean running = new AtomicBoolean(true);
        public WorkerTask  task;

        /**
         * Milliseconds the watchdog sleeps; a negative value means no watchdog is created.
         */
        public long timeout;
        public long delay;
        public String action;
        public int id;
        public long startTime;

        public TimeoutWatchdog watchdog;

        // Data from the JobManager task
        public Map<String, Object> params;
        // Result from Request
        public WorkerResult result;

        public TaskThread(int taskId, String taskAction, long taskDelay, long taskTimeout) {
            id = taskId;
            startTime = System.currentTimeMillis();
            action = taskAction;
            delay = taskDelay;
            timeout = taskTimeout;
        }

        /**
         * Clears running before interrupting, so every later running check fails. It then expires
         * and wakes the watchdog, so no timeout is reported.
         */
        public void stopTask() {
            running.set(false);
            interrupt();
            if(watchdog != null) {
                watchdog.expire();
                watchdog.interrupt();
            }
        }

        public boolean isNetworkAction(final String action) {
            switch(action) {
                case "get":
                case "post":
                    return true;
                default:
                    return false;
            }
        }

        public void run() {

            // A timeout of 0 still creates a watchdog, and it fires almost at once.
            if(timeout >= 0) {
                watchdog = new TimeoutWatchdog();
                watchdog.start();
            }

            try {
                // Wait if async
                if (delay > 0) {
                    Thread.sleep(delay);
                }

                // Request Details
                if (running.get()) {
                    // Only get and post fetch parameters; waitNonce runs with params still null.
                    if(isNetworkAction(action)) {
                        // The JS call runs on coreExecutor. The latch holds this thread until
                        // params is set, and countDown in finally keeps it from hanging if the
                        // call throws.
                        final CountDownLatch latch = new CountDownLatch(1);
                        coreExecutor.execute(()-> {
                            try {
                                JSObject obj = jsJobManager.getProperty("requestInfo").cast(JSFunction.class).invoke(jsJobManager, new JSValue[]{jsContext.createJSNumber(id)}).cast(JSObject.class);
                                QuickJSUtils.executePendingJobs(jsContext);
                                params = QuickJSUtils.toMap(jsContext, obj);
                            } finally {
                                latch.countDown();
                            }
                        });
                        latch.await();
                    }
                }

                // Perform Request
                if (running.get()) {
                    // Passes waitForGeneration true; the sync path passes false.
                    result = performRequest(action, params, true);
                }

                // Send Result to engine
                if (result != null && running.compareAndSet(true, false)) {
                    coreExecutor.execute(()-> {
                        JSObject obj = result.toJSObject(jsContext);
                        jsJobManager.getProperty("result").cast(JSFunction.class).invoke(jsJobManager, new JSValue[]{jsContext.createJSNumber(id), obj} );
                        QuickJSUtils.executePendingJobs(jsContext);
                    });
                }

            } catch (InterruptedException e) {
                // Task was stopped
            } catch(Exception e) {
                e.printStackTrace();
            }

            // Remove from tasks
            synchronized (tasks) {
                // Removes the entry whether the job succeeded, failed or was interrupted.
                if(tasks.get(id) != null) {
                    tasks.remove(id);
                }
            }

            // Keeps a watchdog that is still sleeping from reporting a timeout after the job has
            // ended. It is not interrupted, so it sleeps out its time and then exits.
            if(watchdog != null) {
                watchdog.expire();
            }
        }

        /**
         * Aborts only the current network request; running is untouched, so whatever execute then
         * returns can still be delivered.
         */
        public void cancelTask() {
            if(task != null) {
                task.cancel();
            }
        }

        /**
         * Example: startTime 1000, delay 500 and timeout 2000 give a deadline of 3500, so the task
         * counts as finished once the clock passes 63500, even if it is still running.
         */
        public boolean isFinished() {
            return (!running.get() || !isAlive() || (System.currentTimeMillis() - (startTime + delay + timeout)) > 60000);
        }

        /**
         * Example: an action other than waitNonce, get or post returns a RequestResult built from
         * null, null, -1 and an empty string.
         */
        public WorkerResult performRequest(String action, Map<String, Object> params, boolean waitForGeneration) {
            switch(action) {
                case "waitNonce": {
                    RaldaRaSessionBridge raldaRaSession = coreEngine.getInternalAdManager().generateRaldaRaSession(waitForGeneration);
                    WorkerResult result = (context) -> {
                        JSObject object = jsContext.createJSObject();
                        try {
                            if(raldaRaSession != null) {
                                object.setProperty("raldaRaSession", raldaRaSession.createJsSession(jsContext));
                            } else {
                                object.setProperty("raldaRaSession", jsContext.createJSUndefined());
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        return object;
                    };
                    return result;
                }
                case "get": {
                    String url = (String) params.get("url");
                    Map<String, String> headers = (Map) params.get("headers");
                    // timeout must arrive in params as a boxed Long. Any other type throws
                    // ClassCastException, which the caller's catch prints, and the job then ends
                    // without a result.
                    int timeout = (int) ((long) params.get("timeout"));
                    RequestHandler.GetTask getTask = coreEngine.getRequestHandler().createGetRequest(url, headers, timeout);
                    // Stored before execute, so cancelTask can abort the request while it runs.
                    task = getTask;
                    return getTask.execute();
                }
                case "post": {
                    String url = (String) params.get("url");
                    Map<String, String> headers = (Map) params.get("headers");
                    String body = (String) params.get("body");
                    int timeout = (int) ((long) params.get("timeout"));
                    RequestHandler.PostTask postTask = coreEngine.getRequestHandler().createPostRequest(url, headers, body, timeout);
                    task = postTask;
                    return postTask.execute();
                }
            }
            return new RequestHandler.RequestResult(null, null, -1, "");
        }

        /**
         * Sleeps for the task's timeout and then reports JobManager.timeout, unless the task has
         * already finished or been stopped.
         */
        public class TimeoutWatchdog extends Thread {

            public volatile boolean active = true;

            public void run() {
                try {
                    Thread.sleep(timeout);
                    // An expired watchdog does nothing, and the compareAndSet stops it from
                    // reporting after a result has been sent.
                    if(active && running.compareAndSet(true, false)) {
                        expire();
                        // The timeout notification goes through coreExecutor, like the other JS
                        // calls on the async path.
                        coreExecutor.execute(()->{
                            //Handle expire event
                            jsJobManager.getProperty("timeout").cast(JSFunction.class).invoke(jsJobManager, new JSValue[]{jsContext.createJSNumber(id)});
                            QuickJSUtils.executePendingJobs(jsContext);
                        });
                    }
                } catch (InterruptedException e) {
                    // Watchdog was stopped
                }
            }

            public void expire() {
                running.set(false);
                active = false;
            }
        }
    }

    /**
     * Runs the whole job inside start() on the calling thread rather than on a new thread; run is
     * empty. Only the watchdog gets a thread of its own.
     */
    public class SyncTaskThread extends TaskThread {

        public SyncTaskThread(int taskId, String taskAction, long taskDelay, long taskTimeout) {
            super(taskId, taskAction, taskDelay, taskTimeout);
        }

        public void run() {

        }

        public void start() {
            if(timeout >= 0) {
                watchdog = new TimeoutWatchdog();
                watchdog.start();
            }

            try {
                // Wait for the delay
                if (delay > 0) {
                    Thread.sleep(delay);
                }

                // Request Details
                if (running.get()) {
                    // Makes the JS calls directly on the calling thread. requestInfo is called for
                    // every action, including waitNonce.
                    JSObject obj = (JSObject) ((JSFunction) jsJobManager.getProperty("requestInfo")).invoke(jsJobManager, new JSValue[]{jsContext.createJSNumber(id)});
                    QuickJSUtils.executePendingJobs(jsContext);
                    params = QuickJSUtils.toMap(jsContext, obj);
                }

                // Perform Request
                if (running.get()) {
                    result = performRequest(action, params, false);
                }

                // Send Result to engine
                if (result != null && running.compareAndSet(true, false)) {
                    JSObject obj = result.toJSObject(jsContext);
                    jsJobManager.getProperty("result").cast(JSFunction.class).invoke(jsJobManager, new JSValue[]{jsContext.createJSNumber(id), obj} );
                    QuickJSUtils.executePendingJobs(jsContext);
                }

            } catch (InterruptedException e) {
                // Task was stopped
            } catch(Exception e) {
                e.printStackTrace();
            }

            // Remove from tasks
            synchronized (tasks) {
                if(tasks.get(id) != null) {
                    tasks.remove(id);
                }
            }

            if(watchdog != null) {
                watchdog.expire();
            }
        }
    }

    /* MotorJS API CoreWorker */

    // Sync Request, App will wait
    public void sync(int id, String action, int delay, int timeout) {

        // Create a new task with the given Id
        SyncTaskThread task = new SyncTaskThread(id, action, delay, timeout);
        // start() returns only after the job is done. Because this thread was never started,
        // isAlive is false, so isFinished is true and the next cleanFinishedTasks drops the entry
        // put here.
        task.start();
        synchronized (tasks) {
            cleanFinishedTasks();
            // put replaces any earlier entry with the same id.
            tasks.put(id, task);
        }
    }

    // Async Request, runs on its own thread
    public void async(int id, String action, int delay, int timeout) {

        // Create a new task with the given Id
        TaskThread task = new TaskThread(id, action, delay, timeout);
        task.start();
        synchronized (tasks) {
            cleanFinishedTasks();
            tasks.put(id, task);
        }
    }

    /**
     * The caller must hold the tasks lock. The loop walks backwards so that removeAt(i) never
     * shifts an entry that has not yet been visited.
     */
    public void cleanFinishedTasks() {
        // Remove any finished task from tasks
        for(int i = tasks.size() - 1; i >= 0; i--) {
            int key = tasks.keyAt(i);
            TaskThread task = tasks.get(key);
            if(task.isFinished()) {
               tasks.removeAt(i);
            }
        }
    }

    /**
     * Aborts the current request only; the task stays registered and running and may still deliver
     * a result.
     */
    public void interrupt(int id) {
        synchronized (tasks) {
            TaskThread thread = tasks.get(id);
            if (thread != null) {
                // Try to interrupt and cancel any current task
                thread.cancelTask();
            }
        }
    }

    /**
     * Stops the thread and its watchdog and unregisters it. Once running is cleared, neither a
     * result nor a timeout is reported.
     */
    public void cancel(int id) {
        synchronized (tasks) {
            TaskThread thread = tasks.get(id);
            if(thread != null) {
                thread.stopTask();
                tasks.remove(id);
            }
        }
    }
}
