/*
 * Builds a container of lazily created components. The constructor collects the event bus
 * component, every registrar's components and any extra ones, passes them through m.a, and maps
 * each type a component declares to one shared p provider. Once all are registered it checks each
 * dependency whose b() is true and throws i if no provider exists for it. a(boolean) then creates
 * the selected components and releases the bus's queued events.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public final class l implements c_2 {
    private final Map<Class<?>, p<?>> providers = new HashMap<>();
    private final n eventBus;
    private final List<a_2<?>> components;

    public l(Executor executor, Iterable<e_2> iterable, a_2<?>... additionalComponents) {
        this.eventBus = new n(executor);
        List<a_2<?>> allComponents = new ArrayList<>();
        // The event bus is registered first, under n and the two interfaces it implements, so
        // other components can ask for it.
        allComponents.add(a_2.a(this.eventBus, n.class, c.b.c.h.d_2.class, c.b.c.h.c_2.class));
        for (e_2 registrar : iterable) {
            allComponents.addAll(registrar.getComponents());
        }
        Collections.addAll(allComponents, additionalComponents);
        this.components = Collections.unmodifiableList(m.a(allComponents));
        for (a_2<?> component : this.components) {
            register(component);
        }
        // Runs only after every component is registered, so the check sees all providers whatever
        // their order.
        validateDependencies();
    }

    private void validateDependencies() {
        for (a_2<?> component : this.components) {
            for (f dependency : component.b()) {
                if (dependency.b() && !this.providers.containsKey(dependency.a())) {
                    throw new i(String.format("Unsatisfied dependency for component %s: %s", component, dependency.a()));
                }
            }
        }
    }

    private <T> void register(a_2<T> component) {
        // One p per component, shared by all its types, so the factory runs at most once however
        // many types it is requested by; the component sees the container only through r, which
        // limits the lookups it may make.
        p<T> lazyProvider = new p<>(component.c(), new r(component, this));
        for (Class<? super T> type : component.a()) {
            // If two components declare the same type, HashMap.put keeps the later one's provider.
            this.providers.put(type, lazyProvider);
        }
    }

    @Override
    public final Object a(Class cls) {
        return b_2.a(this, cls);
    }

    public final void a(boolean eagerAllowed) {
        for (a_2<?> component : this.components) {
            // e() components are always created; f() ones only when eagerAllowed is true.
            if (component.e() || (component.f() && eagerAllowed)) {
                // Requesting the first declared type is enough, since all of a component's types
                // share one provider.
                a(component.a().iterator().next());
            }
        }
        // Queued events are released only after the selected components exist.
        this.eventBus.a();
    }

    @Override
    public final <T> c.b.c.i.a_2<T> b(Class<T> cls) {
        Preconditions.checkNotNull(cls, "Null interface requested.");
        // Gives null for an unregistered class, which b_2.a turns into a null instance.
        return (c.b.c.i.a_2<T>) this.providers.get(cls);
    }
}
