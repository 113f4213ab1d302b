/*
 * Base for subscribers that keep their upstream handle in an atomic reference. When c receives a
 * handle and f_2.c returns true, onStart runs, which by default requests Long.MAX_VALUE items;
 * subclasses can override onStart and use request2 to ask for fewer. dispose cancels through g_2,
 * and isDisposed compares against g_2.CANCELLED.
 */
package app.subscribers;

import dc.i_2;

import gc.b_2;

import app.rx.base.c_2;

import xc.g_2;

import yc.f_2;

import java.util.concurrent.atomic.AtomicReference;

public abstract class BaseSubscriber<T> implements i_2<T>, b_2 {

    final AtomicReference<c_2> subscription = new AtomicReference<>();

    protected void onStart() {
        subscription.get().request(Long.MAX_VALUE);
    }

    @Override
    public final void c(c_2 s) {
        if (f_2.c(this.subscription, s, getClass())) {
            onStart();
        }
    }

    /**
     * Valid only after c has stored a handle; before that the reference is null and this call
     * throws.
     */
    protected final void request2(long n) {
        subscription.get().request(n);
    }

    @Override
    public final void dispose() {
        g_2.cancel(this.subscription);
    }

    @Override
    public final boolean isDisposed() {
        return this.subscription.get() == g_2.CANCELLED;
    }
}
