/*
 * Holds the signed-in user in memory as a lazily created singleton and mirrors each change to that
 * user into the database through UserDao. The save and update methods change one shared User
 * object, stamp it, and hand it to saveOrUpdateUser. Lookups for the latest or all users go to the
 * database, not to the cached object. release marks the most recent login row as logged out and
 * drops the cached user, so the next getUser starts from an empty User.
 */
package com.velravik.video.cache;

import com.velravik.sdk.cloud.v5.ClientTokenResponse;

import java.util.List;

public class UserCache {

    private static UserCache mCache;
    /**
     * The in-memory current user; null until the first save, update or getUser call, and null
     * again after release.
     */
    private User mAuthor;
    private boolean mAutoPay;
    private ClientTokenResponse mClientTokenResponse;

    private UserCache() {
    }

    /**
     * The unlocked null test skips locking once the instance exists; the second test inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static UserCache getCache() {
        if (mCache == null) {
            synchronized (UserCache.class) {
                if (mCache == null) {
                    mCache = new UserCache();
                }
            }
        }

        return mCache;
    }

    public boolean isAutoPay() {
        return mAutoPay;
    }

    public void setAutoPay(boolean autoPay) {
        mAutoPay = autoPay;
    }

    public synchronized ClientTokenResponse getClientTokenResponse() {
        return mClientTokenResponse;
    }

    public synchronized void setClientTokenResponse(ClientTokenResponse response) {
        mClientTokenResponse = response;
    }

    /**
     * 保存用户信息，新的登录用户要调用该方法
     *
     * @param userName 用户名称，一般为邮箱等账号名称
     * @param userId   userId
     */
    public synchronized void saveUser(String userName, String passWord, String userId, boolean isLogin) {
        if (mAuthor == null) {
            mAuthor = new User();
        }
        mAuthor.setAccountName(userName);
        mAuthor.setPassword(passWord);
        mAuthor.setUserToken(userId);
        mAuthor.setLogin(isLogin);
        // This timestamp is the column findLastestLoginUser sorts on, so the user saved most
        // recently becomes the latest login user.
        mAuthor.setLastLoginTime(System.currentTimeMillis());
        // With isLogin true, saveOrUpdateUser first marks every stored user offline, leaving this
        // one as the only logged-in row.
        UserDao.getInstance().saveOrUpdateUser(mAuthor);
    }

    /**
     * 保存用户信息，新的登录用户要调用该方法
     *
     * @param userName 用户名称，一般为邮箱等账号名称
     * @param userId   userId
     */
    public synchronized void saveUser(String sid, String userName, String passWord, String userId, boolean isLogin) {
        if (mAuthor == null) {
            mAuthor = new User();
        }
        // Unlike the four-argument overload, this one also sets the token, which UserDao.update
        // writes to the token column.
        mAuthor.setToken(sid);
        mAuthor.setAccountName(userName);
        mAuthor.setPassword(passWord);
        mAuthor.setUserToken(userId);
        mAuthor.setLogin(isLogin);
        mAuthor.setLastLoginTime(System.currentTimeMillis());
        UserDao.getInstance().saveOrUpdateUser(mAuthor);
    }

    public synchronized void updateUser(User user) {
        if (mAuthor == null) {
            mAuthor = new User();
        }
        // Fields are copied only when the account names match; otherwise the cached user is
        // written back unchanged.
        if (mAuthor.getAccountName().equals(user.getAccountName())) {
            mAuthor.setPhotoUrl(user.getPhotoUrl());
            mAuthor.setSign(user.getSign());
            mAuthor.setAlias(user.getAlias());
            mAuthor.setLogin(user.isLogin());
            mAuthor.setLastLoginTime(user.getLastLoginTime());
            mAuthor.setPassword(user.getPassword());
            mAuthor.setUserToken(user.getUserToken());
            mAuthor.setToken(user.token);
        }
        UserDao.getInstance().saveOrUpdateUser(mAuthor);
    }

    public synchronized User getLastestLoginUser() {
        return UserDao.getInstance().findLastestLoginUser();
    }

    public synchronized List<User> findAllUser() {
        return UserDao.getInstance().findAllUser();
    }


    public synchronized User getUser() {
        if (mAuthor == null) {
            mAuthor = new User();
        }
        return mAuthor;
    }

    public synchronized void release() {
        logout();
        mAuthor = null;

    }

    private void logout() {
        //将最近一次用户置为未登录
        User user = UserDao.getInstance().findLastestLoginUser();
        // Only the login flag changes and the login time is kept, so this row still sorts first as
        // the latest login.
        user.setLogin(false);
        UserDao.getInstance().saveOrUpdateUser(user);
    }

    /**
     * Removes the stored row for the account but leaves the cached user untouched.
     */
    public void deleteUserCache(String account) {
        UserDao.getInstance().deleteUser(account);
    }
}
