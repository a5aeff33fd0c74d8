/*
 * Plain holder for one stored account: login name, password, login flag, alias, last login time,
 * photo, sign and token, reached through getters and setters. The token has two separate fields.
 * getUserToken and setUserToken read and write user_id, while setToken writes the package-private
 * token field.
 */
package com.velravik.video.cache;

/**
 * A stored account, one database row per account name. Field names are the column names UserDao
 * queries by; id is the row key.
 */
public class User {

    private int id;
    private String accountName;
    private String password;
    /**
     * The accessors use camel-case names such as isLogin and setLogin, so renaming an accessor is
     * harmless, but renaming this field changes the column it matches.
     */
    private boolean is_login;
    private String alias;
    private long last_login_time;
    private String photo_url;
    private String sign;
    /** Holds the user token. */
    private String user_id;
    /**
     * Unlike the other fields, this one is package-private and has no getter here. It is separate
     * from user_id, which setUserToken fills.
     */
    String token;

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isLogin() {
        return is_login;
    }

    public void setLogin(boolean login) {
        is_login = login;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public long getLastLoginTime() {
        return last_login_time;
    }

    public void setLastLoginTime(long lastLoginTime) {
        last_login_time = lastLoginTime;
    }

    public String getPhotoUrl() {
        return photo_url;
    }

    public void setPhotoUrl(String photoUrl) {
        photo_url = photoUrl;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getUserToken() {
        return user_id;
    }

    public void setUserToken(String userToken) {
        user_id = userToken;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
