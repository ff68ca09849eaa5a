/*
 * Builds and owns the greenDAO data access objects for DictionaryBean and FriendBean over one
 * database. The constructor clones each entity's DaoConfig from the supplied map and gives the
 * clone an identity scope of the requested type. It then creates each DAO and registers it with
 * the base session so generic entity calls can find it by class. clear empties both identity
 * scopes, which drops the cached entities.
 */
package com.dortelin.tripmanager.bean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DictionaryBeanDao dictionaryBeanDao;
    private final FriendBeanDao friendBeanDao;


    private final DaoConfig dictionaryBeanDaoConfig;
    private final DaoConfig friendBeanDaoConfig;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // The config is cloned so this session's identity scope belongs to it alone and is not
        // shared with other sessions built from the same map.
        dictionaryBeanDaoConfig = daoConfigMap.get(DictionaryBeanDao.class).clone();
        dictionaryBeanDaoConfig.initIdentityScope(type);
        friendBeanDaoConfig = daoConfigMap.get(FriendBeanDao.class).clone();
        friendBeanDaoConfig.initIdentityScope(type);

        dictionaryBeanDao = new DictionaryBeanDao(dictionaryBeanDaoConfig, this);
        friendBeanDao = new FriendBeanDao(friendBeanDaoConfig, this);

        registerDao(DictionaryBean.class, dictionaryBeanDao);
        registerDao(FriendBean.class, friendBeanDao);
    }
    
    /**
     * After clear, loads read entities from the database again instead of returning cached
     * instances.
     */
    public void clear() {
        dictionaryBeanDaoConfig.clearIdentityScope();
        friendBeanDaoConfig.clearIdentityScope();
    }

    public DictionaryBeanDao getDictionaryBeanDao() {
        return dictionaryBeanDao;
    }

    public FriendBeanDao getFriendBeanDao() {
        return friendBeanDao;
    }

}
