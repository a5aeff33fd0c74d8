/*
 * Serializable record of a friend account with alias, avatar address and shared device ids. Its
 * equality, hash and sort order all depend on the account alone.
 */
package com.velravik.video.share.model;

import java.io.Serializable;
import java.util.List;

public class FriendInfo implements Serializable,Comparable<FriendInfo> {
    /** 账号 */
    private String account;
    /** 别名 */
    private String alias;
    /** 头像地址 */
    private String headIconUrl;
    /** 设备id列表 */
    private List<String> deviceIds;

    public FriendInfo(){}
    public FriendInfo(String mAccount){
        this.account = mAccount;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
    }

    public List<String> getDeviceIds() {
        return deviceIds;
    }

    public void setDeviceIds(List<String> deviceIds) {
        this.deviceIds = deviceIds;
    }

    @Override
    public String toString() {
        return "FriendInfo{" +
                "account='" + account + '\'' +
                ", alias='" + alias + '\'' +
                ", headIconUrl=" + headIconUrl +
                ", deviceIds=" + deviceIds +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FriendInfo that = (FriendInfo) o;

        // Only account decides equality, so entries with the same account but different alias or
        // device lists are equal. Two null accounts are equal too.
        return account != null ? account.equals(that.account) : that.account == null;

    }

    @Override
    public int hashCode() {
        // Hashes the account only, to match equals. A null account hashes to 0.
        return account != null ? account.hashCode() : 0;
    }

    @Override
    public int compareTo(FriendInfo another) {
        // Orders by account in String order, with null accounts last. For example, "a" against a
        // null account gives -1, a null account against "b" gives 1, and two null accounts give 0.
        // A null argument returns -1 instead of throwing, so it also sorts after this.
        if (another == null) return  -1;
        if (getAccount() == null) return (another.getAccount() == null) ? 0 : 1;
        return (another.getAccount() == null) ? -1 : getAccount().compareTo(another.getAccount());
    }
}
