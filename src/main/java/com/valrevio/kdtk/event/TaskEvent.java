package com.valrevio.kdtk.event;

/**
 * Posted when one download task changed; the parameter is the task's record.
 */
public class TaskEvent {

    private Object param;

    public TaskEvent(Object param) {
        this.param = param;
    }

    public Object getParam() {
        return param;
    }
}
