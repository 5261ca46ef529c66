package com.velrevex.tv.greendao.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A course's details (Course/courseInfo, whose fields sit at the reply's top level) or one item of
 * a course list (courseRelated, hotkeyword).
 */
public class CourseDetail implements Serializable {

    public String id;
    public String name;
    public String content;
    public String moduleId;
    public String icon;
    public int size;
    public int hits;
    public int praise;
    public int praise_count;
    public int collection;
    public int collection_count;
    public int is_pay;

    public String getName() {
        return name;
    }

    /** The details from a courseInfo reply; the id falls back to courseId. */
    public static CourseDetail getCourse(JSONObject object, String courseId) throws JSONException {
        CourseDetail course = new CourseDetail();
        course.id = object.optString("id", courseId);
        course.name = object.getString("name");
        course.content = object.optString("content");
        course.moduleId = object.optString("moduleid", "0");
        course.icon = object.optString("icon");
        course.size = object.optInt("size");
        course.hits = object.optInt("hits");
        course.praise = object.optInt("praise");
        course.praise_count = object.optInt("praise_count");
        course.collection = object.optInt("collection");
        course.collection_count = object.optInt("collection_count");
        course.is_pay = object.optInt("is_pay");
        return course;
    }

    /** Appends the items under "lists" to the list, leaving out the course courseId itself. */
    public static List<CourseDetail> getListCourse(String json, List<CourseDetail> list, String courseId)
            throws JSONException {
        if (list == null) {
            list = new ArrayList<>();
        }
        JSONArray lists = new JSONObject(json).getJSONArray("lists");
        for (int i = 0; i < lists.length(); i++) {
            CourseDetail course = getCourse(lists.getJSONObject(i), null);
            if (courseId == null || !courseId.equals(course.id)) {
                list.add(course);
            }
        }
        return list;
    }
}
