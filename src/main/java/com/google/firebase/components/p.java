package com.google.firebase.components;

final class p<T> implements c.b.c.i.a_2<T> {
    private static final Object UNINITIALIZED = new Object();
    private volatile c.b.c.i.a_2<T> provider;
    private volatile Object instance = UNINITIALIZED;

    p(d_2<T> factory, c_2 container) {
        this.provider = () -> factory.a(container);
    }

    // Creates the value on first access, then drops the factory.
    @Override
    public final T get() {
        Object value = this.instance;
        // UNINITIALIZED is a private sentinel for "not yet created". The volatile fields plus the
        // second check inside the lock make the factory run at most once.
        if (value == UNINITIALIZED) {
            synchronized (this) {
                value = this.instance;
                if (value == UNINITIALIZED) {
                    value = this.provider.get();
                    this.instance = value;
                    // Once instance is set, provider is never read again.
                    this.provider = null;
                }
            }
        }
        return (T) value;
    }
}
