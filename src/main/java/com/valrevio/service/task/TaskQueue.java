package com.valrevio.service.task;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * A queue of transfer tasks run one after another, in the order they were put, by the queue's
 * TaskConsumer. A client takes a queue from the pool (ResourceTransportService.allocateTaskQueue),
 * puts its tasks and gives the queue back when done.
 */
public class TaskQueue {

    private final int id;
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<Runnable>();

    public TaskQueue(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Adds a task at the end.
     */
    public void put(Runnable task) throws InterruptedException {
        tasks.put(task);
    }

    /**
     * The next task; waits while there is none.
     */
    public Runnable take() throws InterruptedException {
        return tasks.take();
    }

    /**
     * Drops the tasks not started yet.
     */
    public void clear() {
        tasks.clear();
    }

    public int size() {
        return tasks.size();
    }

    @Override
    public String toString() {
        return "TaskQueue{" + id + ", " + tasks.size() + " waiting}";
    }
}
