package com.valrevio.kdtk.model;

import com.yt.ytdeep.client.dto.CourseDTO;
import com.yt.ytdeep.client.dto.LoginDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.kdtk.CacheKeys;
import com.valrevio.kdtk.user.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's courses as the course pickers show them: the list kept under CacheKeys.MY_COURSES
 * (the course service's last answer), and which course is the current one (the login's cid).
 */
public class CourseModel {

    private final List<CourseDTO> myCourses = new ArrayList<CourseDTO>();

    /**
     * The courses kept under CacheKeys.MY_COURSES.
     */
    public CourseModel() {
        this(cachedCourses());
    }

    public CourseModel(List<CourseDTO> myCourses) {
        setMyCourses(myCourses);
    }

    public void setMyCourses(List<CourseDTO> courses) {
        myCourses.clear();
        if (courses != null) {
            myCourses.addAll(courses);
        }
    }

    public int getMyCourseCount() {
        return myCourses.size();
    }

    public CourseDTO getMyCourseItemByPos(int pos) {
        return myCourses.get(pos);
    }

    @SuppressWarnings("unchecked")
    private static List<CourseDTO> cachedCourses() {
        Object cached = BeanManager.obtainParam(CacheKeys.MY_COURSES);
        return cached instanceof List ? (List<CourseDTO>) cached : null;
    }

    /**
     * Whether the course is among the user's courses kept under CacheKeys.MY_COURSES.
     */
    public static boolean isMyCourse(Long courseId) {
        List<CourseDTO> courses = cachedCourses();
        if (courses == null || courseId == null) {
            return false;
        }
        for (CourseDTO each : courses) {
            if (courseId.equals(each.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the course is the signed-in user's current course.
     */
    public static boolean isCurCourse(Long courseId) {
        LoginDTO login = UserManager.getInstance().getLoginDTO();
        return login != null && courseId != null && courseId.equals(login.getCid());
    }
}
