/*
 * A Function whose apply may throw the checked exception type E.
 */
package com.selrolor.updatechecker;

@FunctionalInterface
interface ThrowingFunction<T, R, E extends Exception> {
  R apply(T value) throws E;
}
