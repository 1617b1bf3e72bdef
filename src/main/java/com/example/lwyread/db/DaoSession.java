/*
 * Builds one greenDAO session over a database for two entities. For each entity it clones the
 * shared DAO config, gives the clone an identity scope of the requested type, builds the DAO on
 * that clone and registers it under its entity class. clear() empties both scopes, and the getters
 * return the DAOs built here.
 */
package com.example.lwyread.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

@SuppressWarnings("rawtypes")
public class DaoSession extends AbstractDaoSession{
	private final DaoConfig dLInfoDaoConfig;
    private final DaoConfig historyDaoConfig;

    private final DLInfoDao dLInfoDao;
    private final HistoryDao historyDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope instead of the shared map's config; a
        // map without this entry makes get return null and this line throw.
        dLInfoDaoConfig = daoConfigMap.get(DLInfoDao.class).clone();
        dLInfoDaoConfig.initIdentityScope(type);

        historyDaoConfig = daoConfigMap.get(HistoryDao.class).clone();
        historyDaoConfig.initIdentityScope(type);

        dLInfoDao = new DLInfoDao(dLInfoDaoConfig, this);
        historyDao = new HistoryDao(historyDaoConfig, this);

        registerDao(DLInfo.class, dLInfoDao);
        registerDao(History.class, historyDao);
    }
    
    public void clear() {
        dLInfoDaoConfig.clearIdentityScope();
        historyDaoConfig.clearIdentityScope();
    }

    public DLInfoDao getDLInfoDao() {
        return dLInfoDao;
    }

    public HistoryDao getHistoryDao() {
        return historyDao;
    }

}
