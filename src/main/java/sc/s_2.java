/*
 * Moves the subscription to the source onto the scheduler c. The observer first receives the
 * parent as its disposable, then a Runnable is handed to c. Only when that Runnable runs is the
 * source subscribed with the parent, which then relays every value, error and completion
 * unchanged. The parent keeps two slots, one for the scheduled task and one for the source's
 * disposable, so disposing it reaches both stages.
 */
package sc;

import dc.u_2;
import dc.v_2;

import java.util.concurrent.atomic.AtomicReference;

public final class s_2<T> extends sc.a_2<T, T> {

    // Scheduler on which the upstream subscription is made
    final v_2 c;

    public s_2(dc.t_2<T> source, v_2 c) {
        super(source);
        this.c = c;
    }

    @Override
    public void E(u_2<? super T> observer) {
        a_2 parent = new a_2<>(observer);

        // Handing the parent to the observer before scheduling lets the observer dispose while the
        // source subscription is still pending.
        observer.b(parent);

        // The value returned by c.c becomes the parent's task slot, the reference that isDisposed
        // reads.
        parent.c(c.c(new b_2(parent)));
    }

    final class b_2 implements Runnable {
        private final a_2<T> parent;

        b_2(a_2<T> parent) {
            this.parent = parent;
        }

        @Override public void run() {
            // Runs on whatever thread c uses for the task, so the source is subscribed there
            // rather than on the caller's thread.
            s_2.this.a.c(parent);
        }
    }

    // Holds the scheduled task itself; the upstream disposable is kept in c
    static final class a_2<T>
            extends AtomicReference<gc.b_2>
            implements u_2<T>, gc.b_2 {

        private static final long serialVersionUID = 8094547886072529208L;

        final u_2<? super T> a;

        final AtomicReference<gc.b_2> c;

        a_2(u_2<? super T> downstream) {
            this.a = downstream;
            this.c = new AtomicReference<>();
        }

        @Override public void a(T value) {
            a.a(value);
        }

        @Override
        public void b(gc.b_2 d) {
            kc.c_2.setOnce(this.c, d);
        }

        void c(gc.b_2 d) {
            kc.c_2.setOnce(this, d);
        }

        @Override
        public void dispose() {
            // Clears the upstream slot first, then the scheduled-task slot held in this reference
            // itself.
            kc.c_2.dispose(c);
            kc.c_2.dispose(this);
        }

        @Override
        public boolean isDisposed() {
            return kc.c_2.isDisposed(get());
        }

        @Override
        public void onComplete() {
            a.onComplete();
        }

        @Override
        public void onError(Throwable t) {
            a.onError(t);
        }
    }
}
