package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Events published before a() is called are held, then replayed once, in order.
 */
class n implements c.b.c.h.c_2, c.b.c.h.d_2 {
    // Events are queued here until a() is called; afterwards it is null.
    private Queue<c.b.c.h.a_2<?>> b = new ArrayDeque();
    /**
     * Maps each event type to its subscribers, each paired with the executor that delivers to it.
     */
    private final Map<Class<?>, ConcurrentHashMap<c.b.c.h.b_2<Object>, Executor>> a = new HashMap();

    // Delivers to the subscribers that name no executor of their own.
    private final Executor c;

    n(Executor executor) {
        this.c = executor;
    }

    @Override
    public synchronized <T> void a(Class<T> type, Executor executor, c.b.c.h.b_2<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        if (!this.a.containsKey(type)) {
            this.a.put(type, new ConcurrentHashMap());
        }
        this.a.get(type).put((c.b.c.h.b_2<Object>) handler, executor);
    }

    @Override
    public <T> void a(Class<T> type, c.b.c.h.b_2<? super T> handler) {
        a(type, this.c, handler);
    }

    /**
     * Returns the concurrent map's live entry set, so subscribers added during iteration may or
     * may not be seen.
     */
    private synchronized Set<Map.Entry<c.b.c.h.b_2<Object>, Executor>> b(c.b.c.h.a_2<?> event) {
        Map map;
        map = this.a.get(event.a());
        return map == null ? Collections.emptySet() : map.entrySet();
    }

    /**
     * The queue is swapped to null under the lock, so it is drained only once and later events go
     * straight to delivery.
     */
    final void a() {
        Queue<c.b.c.h.a_2<?>> queue;
        synchronized (this) {
            if (this.b != null) {
                queue = this.b;
                this.b = null;
            } else {
                queue = null;
            }
        }
        // Delivery runs outside the lock.
        if (queue != null) {
            for (c.b.c.h.a_2<?> event : queue) {
                a(event);
            }
        }
    }

    public void a(c.b.c.h.a_2<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            // Until a() has run, events are only queued.
            if (this.b != null) {
                this.b.add(event);
                return;
            }
        }
        // Each subscriber is called on its own executor.
        for (Map.Entry entry : b(event)) {
            ((Executor) entry.getValue()).execute(() -> ((c.b.c.h.b_2) entry.getKey()).a(event));
        }
    }
}
