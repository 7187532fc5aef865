/*
 * Runnable base whose priority defaults to HIGH's ordinal, 1, unless overridden.
 */
package com.valrevio.base.executor;

public abstract class PriorityTaskRunnable implements Prioritized, Runnable {

    @Override
    public int getPriority() {
        return Priority.HIGH.ordinal();
    }

}
