/* Stand-in for the platform SDK's account cache (outside code, not available): the logged-in account of
 * the SDK, kept in the SDK's database so that it outlives the process (the last logged-in account comes back
 * on the next start). */
package com.velravik.sdk.platform.cache;

import android.content.Context;

import com.velravik.sdk.Velravik;
import com.velravik.sdk.database.DbService;
import com.velravik.sdk.database.xutils.DbUtils;
import com.velravik.sdk.database.xutils.exception.DbException;
import com.velravik.sdk.database.xutils.sqlite.Selector;
import com.velravik.sdk.database.xutils.sqlite.WhereBuilder;
import com.velravik.sdk.utils.LogUtil;

import stub.cloud.CloudStore;

public class UserCache {

    private static final String TAG = "UserCache";
    private static UserCache cache;

    private User user;
    private Dao dao;

    public static synchronized UserCache getCache() {
        if (cache == null) {
            cache = new UserCache();
        }
        return cache;
    }

    /** the logged-in account, restored from the database after a restart; null when logged out */
    public synchronized User getUser() {
        if (user == null) {
            User last = getLastestLoginUser();
            if (last != null && last.isLogin()) {
                user = last;
            }
        }
        return user;
    }

    /** the account that logged in last, logged in or not; null when there is none */
    public synchronized User getLastestLoginUser() {
        try {
            return dao().db().findFirst(Selector.from(User.class).orderBy("last_login_time", true));
        } catch (DbException e) {
            LogUtil.e(TAG, "reading the last user failed: " + e);
            return null;
        }
    }

    /** keeps the account as the logged-in one (or, with login false, as logged out) */
    public synchronized void saveUser(User newUser) {
        try {
            if (newUser.isLogin()) {
                User offline = new User();
                dao().db().update(offline, WhereBuilder.b("is_login", "=", true), "is_login");
            }
            dao().db().delete(User.class, WhereBuilder.b("accountName", "=", newUser.getAccountName()));
            dao().db().save(newUser);
        } catch (DbException e) {
            LogUtil.e(TAG, "saving the user failed: " + e);
        }
        user = newUser.isLogin() ? newUser : null;
    }

    /** forgets the session: the account stays in the database, logged out */
    public synchronized void release() {
        User current = getUser();
        if (current != null) {
            current.setLogin(false);
            current.setToken(null);
            saveUser(current);
        }
        user = null;
    }

    /** automatic renewal runs only for an account with a paid cloud service; billing is not served */
    public boolean isAutoPay() {
        User current = getUser();
        CloudStore store = CloudStore.get();
        CloudStore.User u = current == null ? null : store.userByToken(current.getToken());
        if (u == null) {
            return false;
        }
        for (CloudStore.Device d : store.devicesOf(u.userId)) {
            if (d.ownerId == u.userId && store.cloudService(d.deviceId, 1).paid) {
                return true;
            }
        }
        return false;
    }

    private Dao dao() {
        if (dao == null) {
            dao = new Dao(Velravik.get().getBuilder().getContext());
        }
        return dao;
    }

    private static class Dao extends DbService {
        Dao(Context context) {
            super(context);
        }

        DbUtils db() {
            return getDb();
        }
    }
}
