/*
 * Supplies a BaseDisplayVideoActivity with course videos from an HTTP API. getVideoList posts the
 * course query and parses the returned lists array into PlayableObject entries. onDecodeVideoUrl
 * turns one entry's 普清 source into three quality URLs through a second, signed request:
 * generateDecodedObject builds it from the file name, user id and a seconds timestamp, signs it
 * with generateSign and MD5, and passes the reply to decodeJsonData. Other callbacks open the VIP
 * order screen for paid videos, show a toast when decoding fails, and post a watch record after
 * playback. Each request's reply is read before its method returns, and failures become null
 * results or log lines.
 */
package com.alvoro.playUI;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.welsanor.view.gelingtv.VIPOrderActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alvoro.playerlibrary.ijk.Video.BaseDisplayVideoActivity;
import com.alvoro.playerlibrary.ijk.Video.Core.ICore;
import com.alvoro.playerlibrary.ijk.Video.PlayableObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Response;

import org.json.JSONObject;

import utils.Helper;
import utils.SendHttpPostUtil;

/**
 * IJK 内置播放器核心Activity
 */

public final class IJKPlayerActivity extends BaseDisplayVideoActivity {

    /**
     * 当收到视频需要付费的系统事件后会调用此方法
     *
     * @param playableObject 收费视频实体类
     */
    @Override
    public void onVideoNeedPay(@NonNull final PlayableObject playableObject) {
        // Opens the order screen for any paid video; the passed object is not used.
        startActivity(new Intent(this, VIPOrderActivity.class));
    }

    /**
     * 当视频解码失败时执行此事件
     */
    @Override
    public void onVideoDecodeFailed() {
        showToast("视频资源更新中 , 敬请期待");
    }

    /**
     * 当播放器收到获取完整的视频列表要求后
     * 将会调用此方法
     * 此时由APP使用者向播放器提供对应参数的课程列表
     * 最后返回一个视频实体集合
     * 如果此次获取列表操作遇到问题 , 可返回null
     *
     * @param requestJsonObject 请求此列表需要包含的参数
     * @return 收集好的视频列表
     */
    @Override
    @Nullable
    public ArrayList<PlayableObject> getVideoList(@NonNull final String requestJsonObject) {
        // Parsing the request and reading courseid happen outside the try below, so malformed JSON
        // or a missing courseid throws to the caller instead of returning null.
        final JsonObject jsonObject = new JsonParser().parse(requestJsonObject).getAsJsonObject();
        ArrayList<PlayableObject> result = null;
        // A TreeMap keeps the form fields in key order.
        final Map<String, String> post_params = new TreeMap<>();
        post_params.put("companyid", "2");
        post_params.put("courseid", jsonObject.get("courseid").getAsString());
        if (jsonObject.has("keyword")) {
            post_params.put("keyword", jsonObject.get("keyword").getAsString());
        }
        // Page 0 with a size of 10000 asks for the whole course list in one call.
        post_params.put("page", "0");
        post_params.put("nums", "10000");
        // uid is sent only when the user id is positive; otherwise the field is left out.
        if (Helper.getUserId() > 0) {
            post_params.put("uid", "" + Helper.getUserId());
        }
        try {
            // Any failure in the request or in parsing, such as a missing field in one list entry,
            // is logged and the whole list comes back as null.
            result = decodeCourseVideosList(SendHttpPostUtil.postBody("http://tv.example/index.php/Api2/Video/videoList", post_params));
        } catch (Exception e) {
            showLog("获取视频列表失败 , 原因 " + e);
            result = null;
        }
        return result;
    }

    /**
     * 当播放器需要获取对应视频实体的实际视频地址时
     * 播放器将会调用此方法来获取解码完成地址
     * 此时由APP作者向播放器返回一个视频实体
     *
     * @param playableObject 需要解码的视频实体
     * @param extraStringArg 额外参数 , 此处未使用
     * @return 填入实际视频地址的视频实体类
     */
    @Nullable
    @Override
    public PlayableObject onDecodeVideoUrl(@NonNull final PlayableObject playableObject, @Nullable final String extraStringArg) {
        return generateDecodedObject(playableObject);
    }

    /**
     * 当有新视频完成播放后 ， 将调用此方法
     * 仅需使用者将此视频播放记录提交服务器即可
     *
     * @param videoID 视频ID
     */
    @Override
    public void onUpdateWatchRecord(@NonNull final String videoID) {
        // Unlike getVideoList, uid is sent even when the user id is zero or negative.
        final Map<String, String> post_params = new TreeMap<>();
        post_params.put("videoid", videoID);
        post_params.put("uid", "" + Helper.getUserId());
        // Errors are swallowed, so a failed record upload never reaches the player.
        try {
            SendHttpPostUtil.postBody("http://tv.example/index.php/Api2/Video/addVideoRecord", post_params);
        } catch (Exception ignore) {
        }
    }


    /**
     * 解析视频列表json
     *
     * @param JsonString json 数据
     * @return 视频集合
     * @throws Exception json 数据格式不正确时抛出
     */
    @NonNull
    private ArrayList<PlayableObject> decodeCourseVideosList(@NonNull final String JsonString) throws Exception {
        showLog("正在解析视频列表Json: \n" + JsonString);
        final ArrayList<PlayableObject> result = new ArrayList<>();
        // The reply must be a JSON object holding a lists array, or this throws and getVideoList
        // turns that into null.
        final JsonArray jsonArray = new JsonParser().parse(JsonString).getAsJsonObject().get("lists").getAsJsonArray();
        if (!TextUtils.isEmpty(JsonString)) {
            for (JsonElement element : jsonArray) {
                // 拿出一个视频所用参数
                final JsonObject object = element.getAsJsonObject();
                final String ID = object.get("id").getAsString();
                final String videoName = object.get("name").getAsString();
                // Collapses a doubled slash after Uploads, e.g. ".../Uploads//a.mp4" becomes
                // ".../Uploads/a.mp4".
                final String videoUrl = object.get("fileurl").getAsString().replace("Uploads//", "Uploads/");
                final int isFree = object.get("is_free").getAsInt();
                final int isPaid = object.get("is_pay").getAsInt();
                // A video needs payment when is_free is nonzero and is_pay is not 1: is_free 1
                // with is_pay 0 needs payment, is_free 1 with is_pay 1 does not, and is_free 0
                // never does.
                final boolean isNeedPay = (isFree != 0 && isPaid != 1);
                result.add(new PlayableObject(ID, videoName, videoUrl, true, isNeedPay, true));
            }
            showLog("视频列表Json解析完成");
        }
        return result;
    }

    /**
     * 解析视频系列地址
     *
     * @param entity 需要解析的视频实体类
     * @return 已经解析地址的视频源实体类
     */
    @Nullable
    private PlayableObject generateDecodedObject(PlayableObject entity) {
        // Only the 普清 source of the list entry is used to derive the lookup key.
        final String source = entity.getSourceString(ICore.QUALITY.普清);
        showLog("正在解析路径: " + source);

        PostFormBuilder postFormBuilder = OkHttpUtils.post().url("http://video.example/Api/Baseapi/getVideoUrl");
        final HashMap<String, String> params = new HashMap<>();
        // vkname is the last path segment without its final extension: "a/b/clip.mp4" gives
        // "clip", "a/b/my.clip.mp4" gives "my.clip", and "a/b/clip" stays "clip".
        final String fileName = source.substring(source.lastIndexOf("/") + 1);
        params.put("vkname", fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName);
        params.put("jgcode", "YOUR_JG_CODE");
        params.put("uid", "" + Helper.getUserId());
        String temp = String.valueOf(System.currentTimeMillis());
        // Dropping the last three digits of the millisecond clock gives whole seconds, e.g.
        // "12345678" becomes "12345"; the same string is both signed and sent as time.
        String currentTime = temp.substring(0, temp.length() - 3);
        // The sign is computed over the three params before time and sign are added to the form,
        // so neither of those two fields is among the signed values.
        String sign = generateSign(params, currentTime);
        postFormBuilder.addParams("time", currentTime);
        postFormBuilder.addParams("sign", sign);
        // Both iterators walk the same HashMap, so keys and values pair up in the same order; each
        // is trimmed as it is added to the form.
        final Iterator<String> valueIt = params.values().iterator();
        Iterator<String> keyIt = params.keySet().iterator();
        while (keyIt.hasNext() && valueIt.hasNext()) {
            try {
                postFormBuilder.addParams(keyIt.next().trim(), valueIt.next().trim());
            } catch (Exception e) {
                return null;
            }
        }
        PlayableObject result;
        try {
            final Response response = postFormBuilder.build().execute();
            // The body is read in full before the response is closed.
            String jsonString = response.body().string();
            response.close();
            final String[] urlData = decodeJsonData(jsonString);
            if (urlData == null) {
                result = null;
            } else {
                // A new object copies id, name and the need-pay and M3U8 flags from the list
                // entry, with null where the list entry had its file URL, before the three quality
                // URLs are set.
                result = new PlayableObject(entity.getID(),entity.getName(),null,false, entity.isNeedPay(), entity.isM3U8());
                // Mapping from the reply: index goes to normal, gqurl to high and cqurl to super.
                result.setNormalSource(urlData[0]);
                result.setHighSource(urlData[1]);
                result.setSuperSource(urlData[2]);
                showLog("名称:" + result.getName() + " 视频标清地址:" + urlData[0]);
                showLog("名称:" + result.getName() + " 视频高地址:" + urlData[1]);
                showLog("名称:" + result.getName() + " 视频超清地址:" + urlData[2]);
            }
        } catch (Exception e) {
            showLog("解析视频地址失败 , 原因: " + e);
            result = null;
        }
        return result;
    }

    /**
     * 解析二次解析地址数据
     *
     * @param JsonString Json字符串
     * @return 解析成功的Url数据
     */
    @Nullable
    private String[] decodeJsonData(String JsonString) {
        showLog("正在解析视频二次解析Json:\n" + JsonString);
        // Three slots in the order normal, high, super; the whole array becomes null on any
        // failure.
        String[] result = {null, null, null};
        try {
            final JSONObject resultObj = new JSONObject(JsonString);
            // Only code 1 counts as success; any other code, a missing key or bad JSON yields
            // null.
            if (resultObj.getInt("code") != 1) {
                result = null;
            } else {
                final JSONObject temp_object = resultObj.getJSONObject("result").getJSONObject("url");
                result[0] = temp_object.getString("index");
                result[1] = temp_object.getString("gqurl");
                result[2] = temp_object.getString("cqurl");
                showLog("视频地址二次解析成功");
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * 生成签名
     *
     * @param dataHashMap  未排序的表单提交数据
     * @param currentTime 提交请求的时间
     * @return 已经生成的MD5签名, 需要提交至服务器相同参数
     */
    @NonNull
    private String generateSign(HashMap<String, String> dataHashMap, String currentTime) {
        // Keys are sorted in natural String order, so for jgcode, uid and vkname the values are
        // joined in exactly that order.
        final ArrayList<String> keyList = new ArrayList<>(dataHashMap.size());
        keyList.addAll(dataHashMap.keySet());
        Collections.sort(keyList, new Comparator<String>() {
            @Override
            public int compare(String left, String right) {
                return left.compareTo(right);
            }
        });

        final StringBuilder stringBuilder = new StringBuilder();
        for (String key : keyList) {
            stringBuilder.append(dataHashMap.get(key));
        }
        // The signed string is the sorted values, then the seconds timestamp, then the fixed salt;
        // the keys themselves are not included.
        stringBuilder.append(currentTime);
        stringBuilder.append("YOUR_SIGN_SALT");

        final String result = stringBuilder.toString();
        return MD5(result);
    }

    @NonNull
    private String MD5(@NonNull String source){
        char[] hex_digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            // getBytes uses the platform default charset, so non-ASCII values are hashed in that
            // encoding.
            byte[] btInput = source.getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (byte byte0 : md) {
                // Each digest byte becomes two lowercase hex characters, high nibble first, so the
                // 16-byte MD5 digest yields 32 characters.
                str[k++] = hex_digits[byte0 >>> 4 & 0xf];
                str[k++] = hex_digits[byte0 & 0xf];
            }
            return new String(str).toLowerCase();
        }catch (Exception ignore){ }
        // If the digest cannot be computed, the unhashed input is returned as the sign.
        return source;
    }

}
