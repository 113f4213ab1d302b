/*
 * Holds RxJava schedulers created once when the class initializes and hands them out through the
 * RxJavaPlugins hooks. Each holder class builds its scheduler on first access. The static block
 * reaches the holders through supplier callables passed to the plugin init methods, which can
 * substitute their own result. The accessors apply the matching plugin hook on every call, so a
 * hook installed later still takes effect.
 */
package scheduling;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.ExecutorScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;


public final class Schedulers {
    static final Scheduler mainThread;
    static final Scheduler computation;
    static final Scheduler io;
    static final Scheduler trampoline;
    static final Scheduler single;

    /**
     * Reading MainThreadHolder.instance triggers that holder's class initialization, so SingleScheduler is
     * constructed only when this supplier is first called.
     */
    static final class MainThreadSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return MainThreadHolder.instance;
        }
    }

    static final class ComputationSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return ComputationHolder.instance;
        }
    }

    static final class IoSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return IoHolder.instance;
        }
    }

    /**
     * Returns the NewThreadScheduler holder. The static block passes this supplier to
     * initNewThreadScheduler and stores the result in single.
     */
    static final class SingleSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return NewThreadHolder.instance;
        }
    }

    static final class ComputationHolder {
        static final Scheduler instance = new ComputationScheduler();
    }

    static final class IoHolder {
        static final Scheduler instance = new IoScheduler();
    }

    static final class NewThreadHolder {
        static final Scheduler instance = new NewThreadScheduler();
    }

    static final class MainThreadHolder {
        static final Scheduler instance = new SingleScheduler();
    }

    static {
        // mainThread is built through initSingleScheduler from a SingleScheduler. The other fields
        // follow the same pattern, except trampoline, which takes the shared TrampolineScheduler
        // without any init hook.
        mainThread = RxJavaPlugins.initSingleScheduler(new MainThreadSupplier());
        computation = RxJavaPlugins.initComputationScheduler(new ComputationSupplier());
        io = RxJavaPlugins.initIoScheduler(new IoSupplier());
        trampoline = TrampolineScheduler.instance();
        single = RxJavaPlugins.initNewThreadScheduler(new SingleSupplier());
    }

    public static Scheduler computation() {
        return RxJavaPlugins.onComputationScheduler(computation);
    }

    /**
     * Builds a new ExecutorScheduler on each call and applies no plugin hook, so RxJavaPlugins
     * handlers never see it.
     */
    public static Scheduler fromExecutor(Executor executor) {
        return new ExecutorScheduler(executor, false);
    }

    public static Scheduler io() {
        return RxJavaPlugins.onIoScheduler(io);
    }

    /**
     * Returns the SingleScheduler-backed instance after onSingleScheduler, which yields it
     * unchanged when no hook is set.
     */
    public static Scheduler mainThread() {
        return RxJavaPlugins.onSingleScheduler(mainThread);
    }
}
