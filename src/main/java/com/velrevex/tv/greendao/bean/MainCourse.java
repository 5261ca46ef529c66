/*
 * Holds one course row for a greenDAO table and turns a server JSON reply into such rows.
 * getListCourse parses the reply, calling getCourse for each element and marking only the first as
 * selected. insert then passes each row to update, which matches stored rows by name, so name
 * works as the upsert key. queryList reads back at most four rows, and deleteByKey also finds its
 * row by name before deleting by the stored _id.
 */
package com.velrevex.tv.greendao.bean;

import com.velrevex.tv.greendao.gen.MainCourseDao;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainCourse {
    /**
     * Database key; getCourse never sets it, so parsed courses start with it null.
     */
    protected Long _id;
    public String name;
    public String id;
    public String icon;
    public String icon2;
    public String icon3;
    public int pid;
    public int cid;
    public int status;
    public String fileurl;
    public String bgurl;
    /**
     * Set by getListCourse: true only for the first parsed entry, false for the rest.
     */
    public boolean isSelected;

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public String getBgurl() {
        return bgurl;
    }

    public void setBgurl(String bgurl) {
        this.bgurl = bgurl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    /**
     * Takes pid, cid, status, bgurl and fileurl before name, id and the icons; several
     * neighbouring arguments share a type, so callers must keep this exact order.
     */
    public MainCourse(Long _id, int pid, int cid, int status, String bgurl, String fileurl, String name, String id, String icon, String icon2, String icon3,
            boolean isSelected) {
        this._id=_id;
        this.pid = pid;
        this.cid = cid;
        this.status = status;
        this.bgurl = bgurl;
        this.fileurl = fileurl;
        this.name=name;
        this.id = id;
        this.icon=icon;
        this.icon2=icon2;
        this.icon3 = icon3;
        this.isSelected=isSelected;
    }

    public MainCourse() {
    }

    /**
     * Upserts the courses one at a time through update. A name that is already stored only gets
     * its bgurl replaced. If the list repeats a name, the later entry updates the row the earlier
     * one inserted.
     */
    public static void insert(List<MainCourse> mainCourses, MainCourseDao mainCourseDao) {
        for (int i = 0; i < mainCourses.size(); i++) {
            MainCourse mainCourse = mainCourses.get(i);
            update(mainCourseDao, mainCourse);
        }

    }
    //根据name删除数据
    public static void deleteByKey(MainCourseDao mainCourseDao,String name) {
        // unique() expects names to be distinct; with no matching name nothing is deleted.
        MainCourse mainCourse = mainCourseDao.queryBuilder().where(MainCourseDao.Properties.Name.eq(name)).build().unique();
        if (mainCourse != null) {
            mainCourseDao.deleteByKey(mainCourse.get_id());
        }
    }

    public static void update(MainCourseDao mainCourseDao, MainCourse mainCourse) {
        // Lookup is by name. An existing row keeps all its other fields and only takes the new
        // bgurl. Otherwise the given object is inserted as it is.
        MainCourse course = mainCourseDao.queryBuilder().where(MainCourseDao.Properties.Name.eq(mainCourse.name)).build().unique();
        if (course != null) {
            course.setBgurl(mainCourse.bgurl);
            mainCourseDao.update(course);
        } else {
            if (course != null) {
                mainCourseDao.delete(course);
            }
            mainCourseDao.insert(mainCourse);
        }
    }

    public static List<MainCourse> queryList(MainCourseDao mainCourseDao) {
        // limit(4) keeps the first four rows the query yields; no ordering is set.
        List<MainCourse> Courses = mainCourseDao.queryBuilder().limit(4).build().list();
        return Courses;
    }
    /**
     * Appends parsed courses to the caller's list and returns that list. A reply whose code is not
     * 200 leaves the list unchanged. If any element lacks a required field, the method returns
     * null, although earlier elements were already added to the passed list. A reply that cannot
     * be parsed is caught, and the list is returned with whatever was added before the failure.
     */
    public static List<MainCourse> getListCourse(String result, List<MainCourse> courses) {
        try {
            JSONObject object = new JSONObject(result);
            int code = object.getInt("code");

            if (code == 200) {
                JSONArray data = object.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject data1 = data.getJSONObject(i);
                    MainCourse course = getCourse(data1);
                    if (course == null) {
                        courses = null;
                        break;
                    }if (i==0){
                        course.isSelected=true;
                    }else {
                        course.isSelected=false;
                    }
                    courses.add(course);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return courses;
    }
    /**
     * id, name, icon, pid, status and bgurl are required: a missing one raises JSONException and
     * the method returns null. icon2 and icon3 are optional and stay null when absent or JSON
     * null. Each image file name gets the same upload URL prefix. cid and fileurl are not read
     * here, so they stay 0 and null.
     */
    public static MainCourse getCourse(JSONObject object) {
        MainCourse course=null;
        try {
            course = new MainCourse();

            course.setId(object.getString("id"));
            course.setName(object.getString("name"));
            course.setIcon("http://media.example/Public/Uploads/" + object.getString("icon"));
             if (!object.isNull("icon2")){
                 course.setIcon2("http://media.example/Public/Uploads/" + object.getString("icon2"));
             }
            if (!object.isNull("icon3")){
                course.setIcon3("http://media.example/Public/Uploads/" + object.getString("icon3"));
            }
            course.setPid(object.getInt("pid"));
            course.setStatus(object.getInt("status"));
            course.setBgurl("http://media.example/Public/Uploads/" + object.getString("bgurl"));

        } catch (JSONException e) {
            e.printStackTrace();
            course = null;
        }
        return course;
    }


    public Long get_id() {
        return this._id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIcon2() {
        return this.icon2;
    }

    public void setIcon2(String icon2) {
        this.icon2 = icon2;
    }

    public String getIcon3() {
        return this.icon3;
    }

    public void setIcon3(String icon3) {
        this.icon3 = icon3;
    }
}
