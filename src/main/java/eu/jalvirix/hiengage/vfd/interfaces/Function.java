/*
 * A single-argument function returning its result synchronously, unlike FunctionalResult.
 */
package eu.jalvirix.hiengage.vfd.interfaces;

public interface Function<T,R> {
    R apply(T t);
}
