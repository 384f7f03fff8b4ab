/*
 * Tests the component container l through its visible behaviour: one lazy instance per type, eager
 * start by flag, and events published before start delivered afterwards on the chosen executor. It
 * also covers failures for a missing required dependency and for a cycle, provider dependencies
 * that break a cycle, and the limits that keep a component to its declared types and events.
 * Components are built directly with a_2 and handed over through a single e_2 registrar.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

public class ContainerTest {
    /**
     * running[0] is true only while the own executor runs a task, and running[1] only while the
     * shared one does, so a handler can record which executor delivered it.
     */
    private final boolean[] running = {false, false};
    private final Executor own = task -> {
        running[0] = true;
        task.run();
        running[0] = false;
    };
    private final Executor shared = task -> {
        running[1] = true;
        task.run();
        running[1] = false;
    };

    @SafeVarargs
    private static <T> Set<T> set(T... items) {
        return new HashSet<>(Arrays.asList(items));
    }

    private static <T> a_2<T> component(Class<T> type, d_2<T> factory, int instantiation, Set<f> dependencies, Set<Class<?>> events) {
        return new a_2<>(Collections.<Class<? super T>>singleton(type), dependencies, factory, instantiation, events);
    }

    private static l container(a_2<?>... components) {
        List<a_2<?>> all = Arrays.asList(components);
        // Runnable::run as the default executor runs each delivery on the calling thread, before
        // the call returns.
        return new l(Runnable::run, Collections.<e_2>singletonList(() -> all));
    }

    @Test
    public void componentsResolveToOneLazyInstanceAndQueuedEventsArriveAfterEagerStart() {
        int[] made = {0};
        List<String> ownEvents = new ArrayList<>();
        List<String> defaultEvents = new ArrayList<>();
        a_2<StringBuilder> greeting = component(StringBuilder.class, k -> {
            made[0]++;
            // The String comes from the instance component a_2.a("Tribün", String.class), so the
            // result is "Merhaba Tribün".
            return new StringBuilder("Merhaba ").append(k.a(String.class));
        }, 0, set(new f(String.class, true, true)), set());
        a_2<Runnable> publisher = component(Runnable.class, k -> () -> {
            k.a(c.b.c.h.c_2.class).a(new c.b.c.h.a_2<>(Integer.class, 1));
            k.a(c.b.c.h.c_2.class).a(new c.b.c.h.a_2<>(Integer.class, 2));
        }, 0, set(), set(Integer.class));
        a_2<Object> subscriber = component(Object.class, k -> {
            // Each handler records the payload plus a marker for the executor that is running. For
            // example, payload 1 delivered on own becomes "1 own".
            k.a(c.b.c.h.d_2.class).a(Integer.class, own, event -> ownEvents.add(event.b() + (running[0] ? " own" : "")));
            k.a(c.b.c.h.d_2.class).a(Integer.class, event -> defaultEvents.add(event.b() + (running[1] ? " shared" : "")));
            // subscriber is eager (flag 1) and declares d_2 as a required direct dependency.
            return ownEvents;
        }, 1, set(new f(c.b.c.h.d_2.class, true, true)), set());
        List<a_2<?>> all = Arrays.asList(greeting, publisher, subscriber, a_2.a("Tribün", String.class));
        // shared is the container's default executor, so the subscription given no executor is
        // delivered on it.
        l container = new l(shared, Collections.<e_2>singletonList(() -> all));

        // Building the container runs no factory; greeting is made only on its first get, and only
        // once.
        assertEquals(0, made[0]);
        assertSame(container.a(StringBuilder.class), container.a(StringBuilder.class));
        assertEquals("Merhaba Tribün", container.a(StringBuilder.class).toString());
        assertEquals(1, made[0]);

        ((Runnable) container.a(Runnable.class)).run();
        // Events published before start reach no handler. After a(true) makes the eager
        // subscriber, both events arrive in publish order, each on its subscription's executor.
        assertTrue(ownEvents.isEmpty() && defaultEvents.isEmpty());
        container.a(true);
        assertEquals(Arrays.asList("1 own", "2 own"), ownEvents);
        assertEquals(Arrays.asList("1 shared", "2 shared"), defaultEvents);
    }

    @Test
    public void eagerComponentsAreMadeByTheirStartFlag() {
        List<String> made = new ArrayList<>();
        l container = container(
                component(String.class, c -> { made.add("always"); return "a"; }, 1, set(), set()),
                component(Integer.class, c -> { made.add("default app"); return 1; }, 2, set(), set()));
        // With false only flag-1 components are made; with true flag-2 ones are made as well,
        // while "always" is not made a second time.
        container.a(false);
        assertEquals(Collections.singletonList("always"), made);
        container.a(true);
        assertEquals(Arrays.asList("always", "default app"), made);
    }

    @Test(expected = i.class)
    public void missingRequiredDependencyFailsAtConstruction() {
        // Integer is required but no component provides it, so building the container throws i.
        container(component(String.class, c -> "x", 0, set(new f(Integer.class, true, true)), set()));
    }

    @Test
    public void missingOptionalDependencyIsAllowed() {
        // The optional Integer dependency lets the container build, and b gives null for a type no
        // component provides.
        l container = container(component(String.class, c -> "x", 0, set(new f(Integer.class, false, false)), set()));
        assertEquals("x", container.a(String.class));
        assertNull(container.b(Integer.class));
    }

    @Test(expected = IllegalStateException.class)
    public void dependencyCycleThrows() {
        // String and Integer need each other directly, so sorting the components throws
        // IllegalStateException.
        container(component(String.class, c -> "x", 0, set(new f(Integer.class, true, true)), set()),
                component(Integer.class, c -> 1, 0, set(new f(String.class, true, true)), set()));
    }

    @Test
    public void providerDependencyBreaksACycleAndResolvesLazily() {
        // String reaches Integer through a provider (direct false), so there is no ordering edge
        // and no cycle. get() runs while String's factory runs and returns 1, giving "x1".
        l container = container(component(String.class, c -> "x" + c.b(Integer.class).get(), 0, set(new f(Integer.class, true, false)), set()),
                component(Integer.class, c -> 1, 0, set(new f(String.class, true, true)), set()));
        assertEquals("x1", container.a(String.class));
    }

    @Test(expected = IllegalArgumentException.class)
    public void restrictedContainerRefusesAnUndeclaredType() {
        // String declares no dependencies, so its factory's lookup of Integer throws
        // IllegalArgumentException even though another component provides Integer.
        l container = container(component(String.class, c -> "x" + c.a(Integer.class), 0, set(), set()), a_2.a(1, Integer.class));
        container.a(String.class);
    }

    @Test(expected = IllegalArgumentException.class)
    public void restrictedPublisherRefusesAnUndeclaredEvent() {
        // The component declares only Integer as its published event, so publishing a String event
        // throws when the Runnable runs.
        l container = container(component(Runnable.class, k -> () -> k.a(c.b.c.h.c_2.class).a(new c.b.c.h.a_2<>(String.class, "x")), 0, set(), set(Integer.class)));
        ((Runnable) container.a(Runnable.class)).run();
    }
}
