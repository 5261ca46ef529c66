/*
 * Sets up process-wide services when the app starts: shared preferences under a fixed name, the
 * crash handler, EntityManager, a shared OkHttp client and the Xiaomi statistics SDK. It also
 * keeps a static list of activities, which closeMain trims down to its first entry, and a static
 * videoList field that any class can read or assign.
 */
package carsh;

import android.app.Application;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.xiaomi.mistatistic.sdk.URLStatsRecorder;
import com.xiaomi.mistatistic.sdk.controller.HttpEventFilter;
import com.xiaomi.mistatistic.sdk.data.HttpEvent;
import com.velrevex.tv.greendao.bean.Video;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import org.json.JSONException;

import db.EntityManager;
import utils.SharedPreferencesMgr;

public class CrashApplication extends Application {

    /**
     * Nothing in this class adds to it; closeMain finishes and removes every non-null entry except
     * the one at index 0.
     */
    public static List<AppCompatActivity> activities = new ArrayList<>();
    public static List<Video> videoList;

    @Override
    public void onCreate() {
        // Preferences, crash handling and EntityManager are initialised first, so they are ready
        // before the network and statistics setup runs.
        super.onCreate();
        SharedPreferencesMgr.init(this, "com_ge_ling_tv");
        CrashHandler.getInstance().init(getApplicationContext());
        EntityManager.init(this);
        initOkHttpUtils();
        initXiaoMi();
    }

    private void initOkHttpUtils() {
        // Both timeouts are 15 seconds, and the response cache lives in the app cache directory
        // with a cap of 5 * 1024 * 1024 = 5,242,880 bytes; initClient makes this the client used
        // by OkHttpUtils.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15000L, TimeUnit.MILLISECONDS)
                .readTimeout(15000L, TimeUnit.MILLISECONDS)
                .cache(new Cache(this.getCacheDir(), 5 * 1024 *1024))
                .build();
        OkHttpUtils.initClient(okHttpClient);
    }

    private void initXiaoMi(){
        MiStatInterface.initialize(getApplicationContext(), "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY", "ge_ling_tv_xiao_mi");
        MiStatInterface.setUploadPolicy(3, 0);
        MiStatInterface.enableLog();
        MiStatInterface.enableExceptionCatcher(true);

        URLStatsRecorder.enableAutoRecord();
        URLStatsRecorder.setEventFilter(new HttpEventFilter() {
            @Override
            public HttpEvent onEvent(HttpEvent event) {
                // Log each recorded HTTP event and pass it on unchanged
                try {
                    // toJSON can throw JSONException; the catch only prints the stack trace, so
                    // the event is still returned when logging fails.
                    Log.d("MI_STAT", event.getUrl()+" result =" + event.toJSON().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return event;
            }
        });

    }

    // Finishes every tracked activity except the one at index 0
    public static void closeMain(){
        // i starts at size - 1 and the loop stops before 0, so with three entries only indices 2
        // and 1 are finished and removed; a null list, or one with zero or one entry, does
        // nothing, and walking backwards keeps unvisited indices valid after each removal.
        int i = 0 ;
        if(activities != null){
            i = activities.size() - 1;
        }
        for(; i >0; i--){
            AppCompatActivity activity = activities.get(i);
            if(activity != null){
                activity.finish();
                activities.remove(activity);
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }
}
