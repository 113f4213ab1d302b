package app.rx;

import ad.RxJavaPlugins;

import dc.q_2;

import gc.Disposable;

import jc.Consumer;

import lc.a_2;

import app.rx.operators.c_2;

/**
 * Connectable source that can connect itself once a given number of subscribers is reached.
 *
 * @param <T> the value type of the sequence
 */
public abstract class AutoConnectObservable<T> extends q_2<T> {

    /**
     * Same as {@code autoConnect(1)}.
     *
     * @return the auto-connecting source
     */
    public q_2<T> connectOnFirst() {
        return autoConnect(1);
    }

    /**
     * Same as {@link #autoConnectWith(int, Consumer)} with the default connection consumer.
     *
     * @param subscriberCount the subscription count threshold that should trigger the connection
     * @return the auto-connecting source
     */
    public q_2<T> autoConnect(int subscriberCount) {
        return autoConnectWith(subscriberCount, a_2.c());
    }

    /**
     * Connects right away when {@code subscriberCount} is not positive; otherwise wraps this source
     * together with the subscriber count and the connection consumer.
     *
     * @param subscriberCount the subscription count threshold that should trigger the connection
     * @param connection      the consumer which receives the {@link Disposable} of the connection
     * @return the auto-connecting source
     */
    public q_2<T> autoConnectWith(int subscriberCount, Consumer<? super Disposable> connection) {
        // A threshold of zero or less connects during this call, before any subscriber exists. The
        // consumer gets the connection's Disposable right away, and this source is passed on
        // without a wrapper.
        if (subscriberCount <= 0) {
            connect(connection);
            return RxJavaPlugins.p(this);
        }
        // A positive threshold leaves connecting to c_2, which gets this source, the threshold and
        // the consumer. Nothing connects during this call.
        return RxJavaPlugins.m(new c_2<T>(this, subscriberCount, connection));
    }

    /**
     * Connects to the upstream source.
     *
     * @param dispose receives the {@link Disposable} of the connection
     */
    public abstract void connect(Consumer<? super Disposable> dispose);
}
