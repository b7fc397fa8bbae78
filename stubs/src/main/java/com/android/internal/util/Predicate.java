package com.android.internal.util;

/**
 * Stands in for the platform's hidden Predicate interface, which Fresco's image pipeline loads
 * and which the Android 15 framework used by the host no longer holds.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
