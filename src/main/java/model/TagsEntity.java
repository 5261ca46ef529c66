package model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One section (a tag, e.g. a day) of the grouped watch-record list. The reply WatchRecordActivity
 * reads (ConfigInfo.GET_RECORD_LIST):
 * {"code":200,"msg":"成功","lists":N (total records),"data":[{"tag":"…","tagInfoList":
 * [{"id":"…","name":"…","fileurl":"…","fileurl500":"…","fileurl1000":"…","fileurl2000":"…"}]}]}
 */
public class TagsEntity {

    public String tag;
    public List<TagInfo> tagInfoList = new ArrayList<>();

    /** Appends the sections under "data" to the list; the quality URLs default to fileurl. */
    public static ArrayList<TagsEntity> getTagsEntity(JSONObject json, ArrayList<TagsEntity> list) throws JSONException {
        JSONArray data = json.getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            JSONObject section = data.getJSONObject(i);
            TagsEntity entity = new TagsEntity();
            entity.tag = section.getString("tag");
            JSONArray infos = section.getJSONArray("tagInfoList");
            for (int j = 0; j < infos.length(); j++) {
                JSONObject item = infos.getJSONObject(j);
                TagInfo info = new TagInfo();
                info.id = item.getString("id");
                info.name = item.optString("name");
                info.fileurl = item.getString("fileurl");
                info.fileurl500 = item.optString("fileurl500", info.fileurl);
                info.fileurl1000 = item.optString("fileurl1000", info.fileurl);
                info.fileurl2000 = item.optString("fileurl2000", info.fileurl);
                entity.tagInfoList.add(info);
            }
            list.add(entity);
        }
        return list;
    }
}
