/*
 * Mutable role data that the game fills through setters before a report. Every field is a string,
 * including level, balance and VIP, so no numeric checks happen here. getShowMsg joins all eight
 * values into one multi-line text for display.
 */
package com.k9.abstractsdk.out;

/**
 * 游戏角色信息，用于数据上报
 */
public class K9RoleParams {

    private String serverName;//服务器名称

    private String serverId;//服务器id

    private String roleName;//角色名称

    private String roleId;//角色Id

    private String roleLevel;//角色等级

    private String balance;//帐号余额

    private String vip;//vip等级

    private String partyName;//帮派名称

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    /**
     * Writes one line per field in declaration order, joined by \n. An unset field shows as the
     * text null, because string concatenation turns a null reference into "null". For example, if
     * only roleName is set to 侠客, the text has the line 角色名称：侠客 and every other line ends in null.
     */
    public String getShowMsg() {
        return "服务器名称：" + serverName + "\n服务器id：" + serverId + "\n角色名称：" + roleName + "\n角色id：" + roleId + "\n角色等级：" + roleLevel + "\n余额：" + balance + "\nvip等级：" + vip + "\n帮派：" + partyName;
    }
}
