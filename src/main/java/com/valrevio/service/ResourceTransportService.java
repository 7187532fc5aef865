/*
 * Bound service that runs one TaskConsumer worker per TaskQueue in a fixed pool of THREAD_COUNT
 * threads. Clients bind, take a queue with allocateTaskQueue, and give it back with
 * recycleTaskQueue when they are done.
 */
package com.valrevio.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.valrevio.service.task.TaskConsumer;
import com.valrevio.service.task.TaskQueue;
import com.valrevio.service.task.TaskQueuePool;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 资源传输服务
 */
public class ResourceTransportService extends Service {


    //线程数
    private static final int THREAD_COUNT = 5;

    private ExecutorService executor;
    private LocalBinder binder = new LocalBinder();
    private TaskQueuePool queuePool;
    private ArrayList<TaskConsumer> consumers = new ArrayList<>();

    public class LocalBinder extends Binder {

        /**
         * 获取ResourceTransportService实例的方法
         */
        public ResourceTransportService getService() {
            return ResourceTransportService.this;
        }
    }

    /**
     * 服务第一次被创建时回调的方法
     */
    @Override
    public void onCreate() {

        super.onCreate();

        // Thread count equals queue count, so each consumer keeps a thread of its own for its
        // whole life.
        executor = Executors.newFixedThreadPool(THREAD_COUNT);
        queuePool = new TaskQueuePool(THREAD_COUNT);
        LinkedBlockingQueue<TaskQueue> list = queuePool.getTaskQueues();
        // Every queue in the pool gets exactly one consumer, created and started here.
        for(TaskQueue queue : list){
            TaskConsumer consumer = new TaskConsumer(queue);
            consumers.add(consumer);
            executor.submit(consumer);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // shutdownNow interrupts the running consumers instead of letting them drain their queues.
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Declared to throw InterruptedException, so callers must handle an interruption while the
     * pool hands out a queue.
     */
    public TaskQueue allocateTaskQueue() throws InterruptedException {
        return queuePool.allocateQueue();
    }

    public void recycleTaskQueue(TaskQueue taskQueue) throws InterruptedException {
        // A recycled queue returns to the pool and can then be allocated to another client.
        queuePool.recycleQueue(taskQueue);
    }
}
