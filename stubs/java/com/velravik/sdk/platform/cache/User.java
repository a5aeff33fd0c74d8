/* Stand-in for the platform SDK's cached account (outside code, not available): one row per account in the
 * SDK's database (fields are the columns). The password is kept as the cloud compares it (MD5 hex). */
package com.velravik.sdk.platform.cache;

public class User {

    private int id;
    private String accountName;
    private String password;
    private String token;
    private boolean is_login;
    private boolean is_perfect;
    private long last_login_time;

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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isLogin() {
        return is_login;
    }

    public void setLogin(boolean login) {
        is_login = login;
    }

    /** whether the account's profile is complete */
    public boolean getIs_perfect() {
        return is_perfect;
    }

    public void setIs_perfect(boolean perfect) {
        is_perfect = perfect;
    }

    public long getLastLoginTime() {
        return last_login_time;
    }

    public void setLastLoginTime(long time) {
        last_login_time = time;
    }
}
