/*
 * Holds the user data passed to the game after a successful login; the name, id and session are
 * fixed at construction, and only the extra info can be changed later.
 */
package com.k9.abstractsdk.out;

/**
 * 登录成功后回调给游戏的用户信息
 */
public class K9LoginResult {

    private String userName;//用户名

    private String userId;//用户id

    private String sessionid;//登录凭证

    private String other;//其他信息

    public K9LoginResult(String userName, String userId, String sessionid, String other) {
        this.userName = userName;
        this.userId = userId;
        this.sessionid = sessionid;
        this.other = other;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getOther() {
        return other;
    }

    /**
     * Only field with a setter, so callers can replace the extra info after the result is built
     * without touching the login values.
     */
    public void setOther(String other) {
        this.other = other;
    }
}
