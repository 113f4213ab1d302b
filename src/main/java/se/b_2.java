/*
 * Receiver contract: c takes a c_2, a takes each value, onError takes failures.
 */
package se;

public interface b_2<T> {

    void a(T value);

    void c(c_2 subscription);

    void onComplete();// 完成调用

    void onError(Throwable e);
}
