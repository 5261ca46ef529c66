package com.velrevex.tv.greendao.bean;

import com.velrevex.tv.greendao.gen.CourseDao;

import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A course (or, in the tag grids, a category) of a list reply, stored through CourseDao as the
 * offline copy of each category's list.
 */
public class Course {

    public Long _id;
    public String id;
    public String name;
    public String icon;
    public String icon3;
    public String bgUrl;
    /** The reply's total item count ("count"), for paging. */
    public int size;
    public String categoryId;

    /**
     * Appends the items of a code-200 reply ({"count":N,"lists":[{id,name,icon,icon3,bgurl}]}) to
     * the list, stamping categoryId on each. Returns null for a reply that does not parse.
     */
    public static List<Course> getListCourse(String json, List<Course> list, String categoryId) {
        if (list == null) {
            list = new ArrayList<>();
        }
        try {
            JSONObject object = new JSONObject(json);
            if (object.getInt("code") != 200) {
                return list;
            }
            int count = object.optInt("count");
            JSONArray lists = object.getJSONArray("lists");
            for (int i = 0; i < lists.length(); i++) {
                JSONObject item = lists.getJSONObject(i);
                Course course = new Course();
                course.id = item.getString("id");
                course.name = item.getString("name");
                course.icon = item.optString("icon");
                course.icon3 = item.optString("icon3");
                course.bgUrl = item.optString("bgurl");
                course.size = count;
                course.categoryId = categoryId;
                list.add(course);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Stores the courses; a course already stored for the same category replaces its row. */
    public static void insert(List<Course> courses, CourseDao courseDao) {
        for (Course course : courses) {
            Course old = where(courseDao, course.categoryId).where(CourseDao.Properties.Id.eq(course.id))
                    .limit(1).unique();
            course._id = old == null ? null : old._id;
            courseDao.insertOrReplace(course);
        }
    }

    /** The stored courses of a category (null categoryId: those stored without one). */
    public static List<Course> queryList(CourseDao courseDao, String categoryId) {
        return where(courseDao, categoryId).orderAsc(CourseDao.Properties._id).list();
    }

    private static QueryBuilder<Course> where(CourseDao courseDao, String categoryId) {
        return courseDao.queryBuilder().where(categoryId == null ? CourseDao.Properties.CategoryId.isNull()
                : CourseDao.Properties.CategoryId.eq(categoryId));
    }
}
