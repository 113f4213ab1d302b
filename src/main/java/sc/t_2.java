/*
 * Values from the primary pass straight through to the observer while flag e records whether any
 * arrived. If the primary completes with e still true, the same parent subscribes to the alternate
 * c. The shared holder d, which the observer received at subscription, then takes the alternate's
 * disposable.
 */
package sc;

import dc.u_2;

/**当源序列没有派发任何项目就完成时，改为订阅备用序列。
 *
 * @param <T> 从主和备用源中派发的项目类型
 */
public final class t_2<T> extends sc.a_2<T, T> {
    // 备用序列
    final dc.t_2<? extends T> c;

    public t_2(dc.t_2<T> source, dc.t_2<? extends T> c) {
        super(source);
        this.c = c;
    }

    @Override
    public void E(u_2<? super T> observer) {
        a_2 parent = new a_2<>(observer, c);
        // The observer gets the holder d rather than the parent, so disposing reaches whichever
        // sequence is current.
        observer.b(parent.d);
        a.c(parent);
    }

    static final class a_2<T> implements u_2<T> {
        final u_2<? super T> a;

        final dc.t_2<? extends T> c;

        // 尚未收到任何项目
        boolean e;

        // 先后持有主序列和备用序列的 Disposable
        final kc.f_2 d;

        a_2(u_2<? super T> actual, dc.t_2<? extends T> other) {
            this.a = actual;
            this.c = other;
            this.e = true;
            this.d = new kc.f_2();
        }

        @Override
        public void a(T value) {
            if (e) {
                e = false;
            }

            a.a(value);
        }

        @Override
        public void b(gc.b_2 disposable) {
            d.b(disposable);
        }

        @Override
        public void onComplete() {
            if (e) {
                e = false;
                // Clearing e before subscribing means the alternate's completion reaches the
                // observer, even when the alternate is also empty, instead of subscribing c again.
                c.c(this);
            } else {
                a.onComplete();
            }
        }

        @Override
        public void onError(Throwable t) {
            a.onError(t);
        }
    }
}
