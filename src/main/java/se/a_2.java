/*
 * Source contract: d attaches a subscriber for values of type T.
 */
package se;

public interface a_2<T> {

    // 订阅源，观察者订阅时候调用
    void d(b_2<? super T> subscriber);
}
