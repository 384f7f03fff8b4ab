package c.b.c.h;

import java.util.concurrent.Executor;

/**
 * Subscribes handlers to an event type, each delivered on the given executor or, when none is
 * named, on the default one.
 */
public interface d_2 {
    <T> void a(Class<T> type, Executor executor, b_2<? super T> handler);

    <T> void a(Class<T> type, b_2<? super T> handler);
}
