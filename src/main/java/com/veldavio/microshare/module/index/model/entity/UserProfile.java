package com.veldavio.microshare.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The logged-in user's profile as the server returns it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserProfile {

    private long userId;
    private String account;
    private String nickName;
    private String avatar;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
