/*
 * Five task priority levels; their declaration order gives their ordinal numbers.
 */
package com.valrevio.base.executor;

/**
 * 任务优先级
 */
public enum Priority {
    IMMEDIATE,
    HIGH,
    NORMAL,
    LOW,
    priority
}
