/*
 * Exposes an object built from a Handler on the Android main looper. It lives in a holder class,
 * so it is created on first access, and getMainThread passes the stored value through a_2.e before
 * returning it.
 */
package app.mainthread;

import android.os.Handler;
import android.os.Looper;

import dc.v_2;

import ec.a_2;

import app.mainthread.b_2;

import java.util.concurrent.Callable;

public final class MainThread2 {
    /**
     * The holder field is read only inside call, so the holder class loads only when this Callable
     * runs.
     */
    private static final v_2 MAIN_THREAD = a_2.d(new Callable<v_2>() {
        @Override
        public v_2 call() {
            return MainThreadHolder.scheduler;
        }
    });

    public static v_2 getMainThread() {
        return a_2.e(MAIN_THREAD);
    }

    // Lazily creates the scheduler bound to the main looper
    private static final class MainThreadHolder {
        static final v_2 scheduler = new b_2(new Handler(Looper.getMainLooper()), false);
    }
}
