/*
 * Builds the session's CourseDao from the DaoMaster's config map and exposes it, with a config
 * copy and identity scope belonging to this session alone.
 */
package com.velrevex.tv.greendao.gen;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.velrevex.tv.greendao.bean.Course;

/**
 * The session's DAOs (written in the form greenDAO 3's generator gives).
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig courseDaoConfig;

    private final CourseDao courseDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so that the identity scope set up next stays with this session and the master's
        // config stays unchanged for later sessions.
        courseDaoConfig = daoConfigMap.get(CourseDao.class).clone();
        courseDaoConfig.initIdentityScope(type);

        courseDao = new CourseDao(courseDaoConfig, this);

        // Lets the session's generic entity calls for Course reach this DAO.
        registerDao(Course.class, courseDao);
    }

    public CourseDao getCourseDao() {
        return courseDao;
    }
}
