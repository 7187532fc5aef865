package com.valrevio.kdtk;

/**
 * Constants shared by the exam screens.
 */
public final class Constants {

    private Constants() {
    }

    /**
     * Keys of BeanManager's params; the same keys as com.valrevio.kdtk.CacheKeys.
     */
    public static final class CacheKeys {

        /**
         * The user's courses (List&lt;CourseDTO&gt;).
         */
        public static final String MY_COURSE = com.valrevio.kdtk.CacheKeys.MY_COURSES;

        private CacheKeys() {
        }
    }
}
