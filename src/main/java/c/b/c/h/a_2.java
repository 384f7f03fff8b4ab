package c.b.c.h;

/**
 * An event: its type, used to find the subscribers, and its payload.
 */
public class a_2<T> {
    private final Class<T> a;
    private final T b;

    public a_2(Class<T> type, T payload) {
        this.a = type;
        this.b = payload;
    }

    public Class<T> a() {
        return this.a;
    }

    public T b() {
        return this.b;
    }

    @Override
    public String toString() {
        return String.format("Event{type: %s, payload: %s}", this.a, this.b);
    }
}
