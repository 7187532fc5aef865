package com.valrevio.base.executor;

/**
 * 让对象具有优先级
 */
public interface Prioritized {
    /**
     * @return 优先级
     */
    int getPriority();
}
