package c.b.c.h;

/**
 * Publishes an event to the subscribers of its type.
 */
public interface c_2 {
    void a(a_2<?> event);
}
