package scheduling;

import dc.v_2;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import vc.l_2;
import vc.m_2;

/**
 * Holds the shared schedulers. The computation, io, single and main-thread instances sit behind
 * holder classes, so each one is built on first use rather than when Schedulers loads.
 */
public final class Schedulers {
    static final v_2 mainThread;
    static final v_2 computation;
    static final v_2 io;
    static final v_2 trampoline;
    static final v_2 single;

    /**
     * Reading MainThreadHolder.instance triggers that holder's class initialization, so l_2 is
     * constructed only when this supplier is first called.
     */
    static final class MainThreadSupplier implements Callable<v_2> {
        @Override
        public v_2 call() {
            return MainThreadHolder.instance;
        }
    }

    static final class ComputationSupplier implements Callable<v_2> {
        @Override
        public v_2 call() {
            return ComputationHolder.instance;
        }
    }

    static final class IoSupplier implements Callable<v_2> {
        @Override
        public v_2 call() {
            return IoHolder.instance;
        }
    }

    static final class SingleSupplier implements Callable<v_2> {
        @Override
        public v_2 call() {
            return NewThreadHolder.instance;
        }
    }

    static final class ComputationHolder {
        static final v_2 instance = new vc.b_2();
    }

    static final class IoHolder {
        static final v_2 instance = new vc.e_2();
    }

    static final class NewThreadHolder {
        static final v_2 instance = new vc.f_2();
    }

    static final class MainThreadHolder {
        static final v_2 instance = new l_2();
    }

    static {
        // Each supplier is handed over without being called. Only trampoline is built directly,
        // with no holder.
        mainThread = ad.a_2.h(new MainThreadSupplier());
        computation = ad.a_2.e(new ComputationSupplier());
        io = ad.a_2.f(new IoSupplier());
        trampoline = m_2.e();
        single = ad.a_2.g(new SingleSupplier());
    }

    public static v_2 computation() {
        return ad.a_2.q(computation);
    }

    /**
     * Builds a new scheduler on every call; nothing is cached or shared.
     */
    public static v_2 fromExecutor(Executor executor) {
        return new vc.d_2(executor, false);
    }

    public static v_2 io() {
        return ad.a_2.s(io);
    }

    public static v_2 mainThread() {
        return ad.a_2.u(mainThread);
    }
}
