/*
 * Event bus that keeps subscribers per class and delivers each event by running every matching
 * subscriber's a(event) on the executor it was registered with. Until a() is called, published
 * events are queued rather than delivered; a() takes over the queue once, and from then on each
 * publication is delivered at once. Subscription and the queue swap run under the object lock,
 * while delivery itself runs outside it.
 */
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

class n implements c.b.c.h.c_2, c.b.c.h.d_2 {
    // Events are queued here until a() is called; afterwards it is null.
    private Queue<c.b.c.h.a_2<?>> pendingEvents = new ArrayDeque<>();
    /**
     * Each class maps to its handlers, each paired with the executor that runs it; subscribing the
     * same handler again replaces its executor.
     */
    private final Map<Class<?>, ConcurrentHashMap<c.b.c.h.b_2<Object>, Executor>> handlerMap = new HashMap<>();

    // Delivers to the subscribers that name no executor of their own.
    private final Executor defaultExecutor;

    n(Executor executor) {
        this.defaultExecutor = executor;
    }

    @Override
    public synchronized <T> void a(Class<T> type, Executor executor, c.b.c.h.b_2<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        if (!this.handlerMap.containsKey(type)) {
            this.handlerMap.put(type, new ConcurrentHashMap<>());
        }
        this.handlerMap.get(type).put((c.b.c.h.b_2<Object>) handler, executor);
    }

    @Override
    public <T> void a(Class<T> type, c.b.c.h.b_2<? super T> handler) {
        a(type, this.defaultExecutor, handler);
    }

    private synchronized Set<Map.Entry<c.b.c.h.b_2<Object>, Executor>> getHandlers(c.b.c.h.a_2<?> event) {
        Map<c.b.c.h.b_2<Object>, Executor> handlers = this.handlerMap.get(event.a());
        // The entry set of a ConcurrentHashMap can be iterated while other threads subscribe,
        // without ConcurrentModificationException.
        return handlers == null ? Collections.emptySet() : handlers.entrySet();
    }

    final void a() {
        Queue<c.b.c.h.a_2<?>> queue;
        synchronized (this) {
            if (this.pendingEvents != null) {
                queue = this.pendingEvents;
                // Setting the field to null under the lock makes a() one-shot: a second call finds
                // null and does nothing, and later publications bypass the queue.
                this.pendingEvents = null;
            } else {
                queue = null;
            }
        }
        if (queue != null) {
            for (c.b.c.h.a_2<?> event : queue) {
                // Runs outside the lock with pendingEvents already null, so a(event) delivers each
                // event instead of queuing it again.
                a(event);
            }
        }
    }

    public void a(c.b.c.h.a_2<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            if (this.pendingEvents != null) {
                this.pendingEvents.add(event);
                return;
            }
        }
        // Each handler runs on its own executor; if nothing is subscribed under event.a(), the
        // event is dropped.
        for (Map.Entry entry : getHandlers(event)) {
            ((Executor) entry.getValue()).execute(() -> ((c.b.c.h.b_2) entry.getKey()).a(event));
        }
    }
}
