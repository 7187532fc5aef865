package com.valrevio.kdtk;

/**
 * Keys under which screens keep data for one another in BeanManager's params.
 */
public final class CacheKeys {

    /**
     * The user's courses (List&lt;CourseDTO&gt;), as the course service last answered them.
     */
    public static final String MY_COURSES = "MyCourse";

    private CacheKeys() {
    }
}
