package c.b.c.h;

/**
 * An event: its type, used to find the subscribers, and its payload.
 */
public class a_2<T> {
    private final Class<T> type;
    private final T payload;

    public a_2(Class<T> type, T payload) {
        this.type = type;
        this.payload = payload;
    }

    public Class<T> a() {
        return this.type;
    }

    public T b() {
        return this.payload;
    }

    @Override
    public String toString() {
        return String.format("Event{type: %s, payload: %s}", this.type, this.payload);
    }
}
