package com.google.firebase.components;

final class p<T> implements c.b.c.i.a_2<T> {
    private static final Object c = new Object();
    private volatile c.b.c.i.a_2<T> b;
    private volatile Object a = c;

    p(d_2<T> factory, c_2 container) {
        this.b = () -> factory.a(container);
    }

    // Creates the value on first access, then drops the factory.
    @Override
    public final T get() {
        Object value = this.a;
        // c is a private sentinel for "not yet created". The volatile fields plus the second check
        // inside the lock make the factory run at most once.
        if (value == c) {
            synchronized (this) {
                value = this.a;
                if (value == c) {
                    value = this.b.get();
                    this.a = value;
                    // Once a is set, b is never read again.
                    this.b = null;
                }
            }
        }
        return (T) value;
    }
}
