/*
 * Wraps a downstream subscriber so calls to a (the next item), onComplete and onError made from
 * different threads reach it one at a time. The emitting flag, guarded by this, marks that some
 * thread is delivering; other threads put their signal into queue instead, and the delivering
 * thread drains that queue in drainQueue before clearing emitting. done makes every signal after a
 * terminal one a no-op, except late errors, which go to ad.a_2.r. request and cancel pass straight
 * to upstream.
 */
package app.subscribers;

import dc.i_2;

import app.rx.base.b_2;
import app.rx.base.c_2;

import xc.g_2;

import yc.j_2;

public final class SerializedSubscriber<T> implements i_2<T>, c_2 {

    final b_2<? super T> downstream;
    /**
     * Read only in onError, where it picks how an error is queued while another thread is
     * emitting: with q.b, as items are added, or with q.d.
     */
    final boolean delayError;

    /**
     * Set once in c; request and cancel use it without a check, so they must not be called before
     * c.
     */
    c_2 upstream;

    boolean emitting;
    yc.a_2<Object> queue;

    volatile boolean done;

    public SerializedSubscriber(b_2<? super T> actualSubscriber) {
        this(actualSubscriber, false);
    }

    public SerializedSubscriber(b_2<? super T> actualSubscriber, boolean delayError) {
        this.downstream = actualSubscriber;
        this.delayError = delayError;
    }

    @Override
    public void a(T t) {
        if (done) {
            return;
        }
        // A null item cancels upstream and is turned into an error, so the stream ends instead of
        // passing null downstream.
        if (t == null) {
            upstream.cancel();
            onError(new NullPointerException("onNext called with null. Null values are generally not allowed in 2.x operators and sources."));
            return;
        }

        synchronized (this) {
            // done is read again under the lock because another thread may have ended the stream
            // between the unlocked check and here.
            if (done) {
                return;
            }
            // The queue is created only when a signal arrives while another delivery is in
            // progress.
            if (emitting) {
                yc.a_2<Object> q = queue;
                if (q == null) {
                    q = new yc.a_2<>(4);
                    queue = q;
                }
                q.b(j_2.next(t));
                return;
            }

            emitting = true;
        }

        // Delivery happens outside the lock, so downstream may call back into this subscriber;
        // such a reentrant call sees emitting set and queues its signal.
        downstream.a(t);

        drainQueue();
    }

    // Replays queued notifications until the queue stays empty or a terminal event is delivered
    void drainQueue() {

        for (;;) {
            yc.a_2<Object> q;
            synchronized (this) {
                q = queue;
                if (q == null) {
                    emitting = false;
                    return;
                }
                queue = null;
            }

            // When q.a returns true the loop exits without clearing emitting, so any later signal
            // is queued rather than delivered.
            if (q.a(downstream)) {
                return;
            }
        }
    }

    @Override
    public void c(c_2 s) {
        if (g_2.validate(this.upstream, s)) {
            this.upstream = s;
            downstream.c(this);
        }
    }

    @Override
    public void cancel() {
        upstream.cancel();
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }

            if (emitting) {
                yc.a_2<Object> q = queue;
                if (q == null) {
                    q = new yc.a_2<>(4);
                    queue = q;
                }
                q.b(j_2.complete());
                return;
            }
            // Setting both flags before delivering completion keeps every later signal from
            // reaching downstream.
            done = true;
            emitting = true;
        }
        downstream.onComplete();
    }

    @Override
    public void onError(Throwable t) {
        if (done) {
            ad.a_2.r(t);
            return;
        }

        boolean literalError;
        synchronized (this) {
            if (done) {
                literalError = true;
            } else {
                if (emitting) {
                    // done is set although the error is only queued, so items arriving after it
                    // are dropped.
                    done = true;
                    yc.a_2<Object> q = queue;
                    if (q == null) {
                        q = new yc.a_2<>(4);
                        queue = q;
                    }
                    Object err = j_2.error(t);
                    if (delayError) {
                        q.b(err);
                    } else {
                        q.d(err);
                    }
                    return;
                }

                done = true;
                emitting = true;
                literalError = false;
            }
        }

        // A thread that found done already set under the lock reports its error through ad.a_2.r
        // instead of downstream.
        if (literalError) {
            ad.a_2.r(t);
            return;
        }

        downstream.onError(t);
    }

    @Override
    public void request(long n) {
        upstream.request(n);
    }
}
