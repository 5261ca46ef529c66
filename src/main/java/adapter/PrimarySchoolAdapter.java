package adapter;

import android.app.Activity;

import com.velrevex.tv.greendao.bean.Course;

import java.util.List;

/**
 * Presenter of a category's course cards in the horizontal list: the same cards as the
 * collected courses.
 */
public class PrimarySchoolAdapter extends CourseCollectionAdapter {

    public PrimarySchoolAdapter(Activity activity, List<Course> courses) {
        super(activity, courses);
    }
}
