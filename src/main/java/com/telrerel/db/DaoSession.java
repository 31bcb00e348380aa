/*
 * Builds one CleaningBeanDao and one WarringBeanDao that share this session's database and
 * identity scope type, and registers each under its entity class.
 */
package com.telrerel.db;

import com.telrerel.model.domain.CleaningBean;
import com.telrerel.model.domain.WarringBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {
    private final CleaningBeanDao cleaningBeanDao;
    private final WarringBeanDao warringBeanDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Each config is cloned, so this session gets its own identity scope while the master's
        // configs stay unchanged for later sessions.
        DaoConfig cleaningConfig = daoConfigMap.get(CleaningBeanDao.class).clone();
        cleaningConfig.initIdentityScope(type);
        DaoConfig warringConfig = daoConfigMap.get(WarringBeanDao.class).clone();
        warringConfig.initIdentityScope(type);
        cleaningBeanDao = new CleaningBeanDao(cleaningConfig, this);
        warringBeanDao = new WarringBeanDao(warringConfig, this);
        // Registration lets the session's generic calls, such as inserting an entity, find the DAO
        // from the entity's class.
        registerDao(CleaningBean.class, cleaningBeanDao);
        registerDao(WarringBean.class, warringBeanDao);
    }

    public CleaningBeanDao getCleaningBeanDao() {
        return cleaningBeanDao;
    }

    public WarringBeanDao getWarringBeanDao() {
        return warringBeanDao;
    }
}
