package com.valrevio.valnevel.redpoint;

/**
 * Kinds of news that put a red point up, each on the place (RedPointManager name) where it shows:
 * a reply from customer service, a lesson (e.g. through a bound study card), a lesson joined.
 */
public enum RedPointType {
    CUSTOMER_SERVICE("view_customer"),
    LESSON("lesson"),
    JOIN_LESSON("join_lesson");

    private final String pointName;

    RedPointType(String pointName) {
        this.pointName = pointName;
    }

    /**
     * The place the point shows on (the name given to RedPointManager.showRedPoint).
     */
    public String getPointName() {
        return pointName;
    }
}
