/*
 * Hands out thread-safe numbers 1, 2, up to 0xFFFFFF, then wraps to 1; the compareAndSet loop
 * retries when another thread moved first.
 */
package com.renlelio.eseal.util;

import java.util.concurrent.atomic.AtomicInteger;

public class SequenceCounter {
    private final static AtomicInteger sequence = new AtomicInteger(1);

    public static int next() {
        int current, next;
        do {
            current = sequence.get();
            next = current + 1;
            if (next > 0xFFFFFF) {
                next = 1;
            }
        } while (!sequence.compareAndSet(current, next));
        return current;
    }
}
