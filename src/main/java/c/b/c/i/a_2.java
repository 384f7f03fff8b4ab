package c.b.c.i;

/**
 * Supplies an instance of T on request.
 */
public interface a_2<T> {
    T get();
}
