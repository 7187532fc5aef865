package com.valrevio.service.task;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * A fixed number of task queues, lent out one client at a time: allocateQueue waits until a queue
 * is free, recycleQueue gives it back (its waiting tasks dropped).
 */
public class TaskQueuePool {

    private final LinkedBlockingQueue<TaskQueue> all = new LinkedBlockingQueue<TaskQueue>();
    private final LinkedBlockingQueue<TaskQueue> free = new LinkedBlockingQueue<TaskQueue>();

    public TaskQueuePool(int size) {
        for (int i = 0; i < size; i++) {
            TaskQueue queue = new TaskQueue(i);
            all.add(queue);
            free.add(queue);
        }
    }

    /**
     * Every queue of the pool, lent or not.
     */
    public LinkedBlockingQueue<TaskQueue> getTaskQueues() {
        return all;
    }

    public TaskQueue allocateQueue() throws InterruptedException {
        return free.take();
    }

    public void recycleQueue(TaskQueue queue) throws InterruptedException {
        if (queue == null || !all.contains(queue) || free.contains(queue)) {
            return;
        }
        queue.clear();
        free.put(queue);
    }
}
