package db;

import android.content.Context;

import com.velrevex.tv.greendao.gen.CourseDao;
import com.velrevex.tv.greendao.gen.DaoMaster;

/**
 * Opens the app's greenDAO database on first use and hands out its DAOs. The application calls
 * init once per process start.
 */
public class EntityManager {

    private static Context appContext;
    private static EntityManager instance;
    private final CourseDao courseDao;

    private EntityManager(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "ge_ling_tv.db");
        courseDao = new DaoMaster(helper.getWritableDb()).newSession().getCourseDao();
    }

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
        instance = null;
    }

    public static synchronized EntityManager getInstance() {
        if (instance == null) {
            instance = new EntityManager(appContext);
        }
        return instance;
    }

    public CourseDao getCourseDao() {
        return courseDao;
    }
}
