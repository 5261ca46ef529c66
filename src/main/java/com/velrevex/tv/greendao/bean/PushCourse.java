/*
 * Holds one pushed course row for a greenDAO table and turns a server JSON reply into such rows,
 * overriding the BaseModel accessors. getListCourse parses each data element through getCourse,
 * gives it a _id of 4 plus its index, and marks only the first as selected. Both insert overloads
 * hand rows to update, which matches stored rows by _id: it overwrites most fields of a match, or
 * inserts when no row has that _id. queryList, queryCourse and deleteByKey read or remove rows by
 * the same _id.
 */
package com.velrevex.tv.greendao.bean;

import com.velrevex.tv.greendao.gen.PushCourseDao;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushCourse extends BaseModel {
    /**
     * Assigned by getListCourse from the element index; update, queryCourse and deleteByKey all
     * match on it.
     */
    protected Long _id;

    public String id;
    public String name;
    public String icon;
    public String icon2;
    public String icon3;

    public int pid;
    public int cid;

    public String catname;
    public int status;
    public String fileurl;
    public String bgurl;
    /**
     * True only for the first entry parsed by getListCourse.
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

    public String getCatname() {
        return catname;
    }

    public void setCatname(String catname) {
        this.catname = catname;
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
     * The argument order differs from MainCourse's constructor: catname, bgurl, fileurl and
     * isSelected come before name, the icons and id.
     */
    public PushCourse(Long _id, int pid, int cid, int status, String catname, String bgurl, String fileurl, boolean isSelected, String name, String icon,
            String icon2, String icon3, String id) {
        this._id = _id;
        this.pid = pid;
        this.cid = cid;
        this.status = status;
        this.catname = catname;
        this.bgurl = bgurl;
        this.fileurl = fileurl;
        this.isSelected = isSelected;
        this.name = name;
        this.icon = icon;
        this.icon2 = icon2;
        this.icon3 = icon3;
        this.id = id;
    }

    public PushCourse() {
    }

    /**
     * Appends parsed courses to the caller's list and returns it. A code other than 200 leaves the
     * list unchanged. An element missing a required field makes the method return null, with
     * earlier elements already added to the passed list. A reply that cannot be parsed is caught,
     * and the partly filled list is returned.
     */
    public static List<PushCourse> getListCourse(String result, List<PushCourse> courses) {
        try {
            JSONObject object = new JSONObject(result);
            int code = object.getInt("code");

            if (code == 200) {
                JSONArray data = object.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject data1 = data.getJSONObject(i);
                    PushCourse course = getCourse(data1);
                    if (course == null) {
                        courses = null;
                        break;
                    }if (i==0){
                        course.isSelected=true;
                    }else {
                        course.isSelected=false;
                    }
                    // Keys follow position: three elements get _id 4, 5 and 6. A later reply in
                    // the same order therefore updates these rows through update instead of adding
                    // new ones.
                    course.set_id(4+ (long) i);
                    courses.add(course);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return courses;
    }

    /**
     * id, cid, catname, icon, fileurl and bgurl are required; a missing one makes the method
     * return null. icon2 and icon3 stay null when absent or JSON null. name, pid and status are
     * not read, so they remain null, 0 and 0. Each image and file name gets the same upload URL
     * prefix.
     */
    public static PushCourse getCourse(JSONObject object) {
        PushCourse course=null;
        try {
            course = new PushCourse();
            course.setId(object.getString("id"));
            course.setCid(object.getInt("cid"));
            course.setCatname(object.getString("catname"));
            course.setIcon("http://media.example/Public/Uploads/" + object.getString("icon"));
             if (!object.isNull("icon2")){
                 course.setIcon2("http://media.example/Public/Uploads/" + object.getString("icon2"));
             }
            if (!object.isNull("icon3")){
                course.setIcon3("http://media.example/Public/Uploads/" + object.getString("icon3"));
            }
            course.setFileurl("http://media.example/Public/Uploads/" + object.getString("fileurl"));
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

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getIcon() {
        return this.icon;
    }

    @Override
    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public String getIcon2() {
        return this.icon2;
    }

    @Override
    public void setIcon2(String icon2) {
        this.icon2 = icon2;
    }

    @Override
    public String getIcon3() {
        return this.icon3;
    }

    @Override
    public void setIcon3(String icon3) {
        this.icon3 = icon3;
    }

    /**
     * Upserts each course in list order through update, keyed by _id.
     */
    public static void insert(List<PushCourse> pushCourses, PushCourseDao pushCourseDao) {
        for (int i = 0; i < pushCourses.size(); i++) {
            PushCourse pushCourse = pushCourses.get(i);
            update(pushCourseDao, pushCourse);
        }
    }

    /**
     * Single-course form of the list insert; it also upserts by _id.
     */
    public static void insert(PushCourse pushCourse, PushCourseDao pushCourseDao) {
        update(pushCourseDao, pushCourse);
    }

    //根据id删除数据
    public static void deleteByKey(PushCourseDao pushCourseDao,long id) {
        // Finds the row by _id and deletes it by its stored key; with no match nothing happens.
        PushCourse PushCourse = pushCourseDao.queryBuilder().where(PushCourseDao.Properties._id.eq(id)).build().unique();
        if (PushCourse != null) {
            pushCourseDao.deleteByKey(PushCourse.get_id());
        }
    }

    public static void update(PushCourseDao pushCourseDao, PushCourse PushCourse) {
        // An existing row gets bgurl, the three icons, catname, pid, cid, fileurl and status
        // replaced. Its stored name, id and isSelected are kept. With no match, the given object
        // is inserted whole.
        PushCourse course = pushCourseDao.queryBuilder().where(PushCourseDao.Properties._id.eq(PushCourse._id)).build().unique();
        if (course != null) {
            course.setBgurl(PushCourse.bgurl);
            course.setIcon3(PushCourse.icon3);
            course.setIcon(PushCourse.icon);
            course.setIcon2(PushCourse.icon2);
            course.setCatname(PushCourse.catname);
            course.setPid(PushCourse.pid);
            course.setCid(PushCourse.cid);
            course.setFileurl(PushCourse.fileurl);
            course.setStatus(PushCourse.status);
            pushCourseDao.update(course);
        } else {
            if (course != null) {
                pushCourseDao.delete(course);
            }
            pushCourseDao.insert(PushCourse);
        }
    }

    public static List<PushCourse> queryList(PushCourseDao pushCourseDao) {
        // Returns every stored row; there is no four-row cap as in MainCourse.queryList.
        List<PushCourse> Courses = pushCourseDao.queryBuilder().build().list();
        return Courses;
    }
    /**
     * Returns null when no row has this _id.
     */
    public static PushCourse queryCourse(PushCourseDao pushCourseDao,long id) {
        PushCourse course = pushCourseDao.queryBuilder().where(PushCourseDao.Properties._id.eq(id)).build().unique();
        return course;
    }
}
