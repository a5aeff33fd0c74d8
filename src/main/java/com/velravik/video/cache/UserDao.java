/*
 * Stores User records in the SDK database and finds them by account name or by newest login time.
 * saveOrUpdateUser chooses insert or update by looking for a row with the same account name, and
 * before either it clears the login flag on stored users when the incoming one is logged in. Every
 * method catches DbException and prints it, so on failure lookups return null and writes leave the
 * table as it was.
 */
package com.velravik.video.cache;

import android.content.Context;

import com.velravik.sdk.Velravik;
import com.velravik.sdk.database.DbService;
import com.velravik.sdk.database.xutils.exception.DbException;
import com.velravik.sdk.database.xutils.sqlite.Selector;
import com.velravik.sdk.database.xutils.sqlite.WhereBuilder;

import java.util.List;

public class UserDao extends DbService {

    /**
     * volatile makes a thread that reads a non-null instance also see it fully constructed.
     */
    private static volatile UserDao mInstance;

    private UserDao(Context context) {
        super(context);
    }

    public static UserDao getInstance(){
        if (mInstance == null){
            synchronized (UserDao.class){
                if (mInstance == null){
                    // Needs the Velravik builder context to be set up before the first call.
                    mInstance = new UserDao(Velravik.get().getBuilder().getContext());
                }
            }
        }
        return mInstance;
    }

    public void saveOrUpdateUser(User user){
        if (user != null){
            if (user.isLogin()){
                updateAllUserOffline();
            }
            // The account name acts as the key: a matching row is updated, otherwise a new row is
            // inserted.
            User entity = findUserByAccountName(user.getAccountName());
            if (entity == null){
                save(user);
            }else {
                update(user);
            }
        }
    }

    public List<User> findAllUser() {
        List<User> users = null;
        try {
            users = getDb().findAll(User.class);
        } catch (DbException ex) {
            ex.printStackTrace();
        }
        return users;
    }

    public User findUserByAccountName(String accountName){
        User user = null;
        try {
            user = getDb().findFirst(Selector.from(User.class).
                    where("accountName","=",accountName));
        } catch (DbException ex) {
            ex.printStackTrace();
        }
        return user;
    }

    private void save(User user) {
        try {
            getDb().save(user);
        } catch (DbException ex) {
            ex.printStackTrace();

        }
    }

    private void update(User user) {
        try {
            // Only the listed columns are written; any column not named keeps its stored value.
            getDb().update(user, WhereBuilder.b("accountName", "=", user.getAccountName())
                    , "is_login", "alias", "last_login_time", "photo_url", "sign","user_id","token","user_id");
        } catch (DbException ex) {
            ex.printStackTrace();
        }
    }

    /***
     * 查询最近一次登录的用户
     */
    public User findLastestLoginUser() {
        User user = null;
        try {
            // orderBy with true sorts newest first and limit 1 keeps that row; an empty table or a
            // failed query gives null.
            user = getDb().findFirst(Selector.from(User.class).orderBy("last_login_time", true).limit(1));
        } catch (DbException ex) {
            ex.printStackTrace();
        }
        return user;
    }

    public void updateAllUserOffline(){

        List<User> allUser = findAllUser();
        if (allUser != null) {
            for (User user : allUser) {
                user.setLogin(false);
            }
            try {
                // The where clause limits the write to rows currently logged in, and only the
                // is_login column is written.
                getDb().updateAll(allUser, WhereBuilder.b("is_login", "=", true), "is_login");
            } catch (DbException ex) {
                ex.printStackTrace();
            }
        }

    }

    public void deleteUser(String accountName){

        try {
            getDb().delete(User.class,WhereBuilder.b("accountName","=",accountName));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
