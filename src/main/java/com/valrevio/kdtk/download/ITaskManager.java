package com.valrevio.kdtk.download;

/**
 * A manager of background download tasks, each known by the id of what it downloads (e.g. a book).
 * The application names the app's manager (MainApplication.getITaskManager()).
 */
public interface ITaskManager {

    /**
     * Stops the task of id, keeping what it has downloaded so far; nothing happens when there is no
     * such task.
     */
    void stopTask(Long id);
}
