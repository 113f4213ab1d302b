/*
 * Joins a fusable queue and a Subscription into one type, adding no members.
 */
package queue;

import app.rx.base.Subscription;

public interface FusableSubscription<T> extends FusableQueue<T>, Subscription { }
