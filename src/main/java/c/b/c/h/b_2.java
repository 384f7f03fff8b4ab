package c.b.c.h;

/**
 * Receives the events of the type it is subscribed to.
 */
public interface b_2<T> {
    void a(a_2<T> event);
}
