package com.valrevio.service.task;

import com.valrevio.base.tool.Logger;

/**
 * Runs the tasks of one queue, one at a time, until its thread is interrupted. A failing task is
 * logged and the next one runs.
 */
public class TaskConsumer implements Runnable {

    private static final String TAG = "TaskConsumer";

    private final TaskQueue queue;

    public TaskConsumer(TaskQueue queue) {
        this.queue = queue;
    }

    public TaskQueue getQueue() {
        return queue;
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            Runnable task;
            try {
                task = queue.take();
            } catch (InterruptedException e) {
                break;
            }
            try {
                task.run();
            } catch (RuntimeException e) {
                Logger.e(TAG, "task of " + queue + " failed", e);
            }
        }
    }
}
