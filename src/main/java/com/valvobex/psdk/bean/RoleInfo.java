package com.valvobex.psdk.bean;

/**
 * The game's role data, passed to role reports and payments as the page sends it.
 */
public class RoleInfo {
    /**
     * Every field is set once here; there are no setters, so a change needs a new instance.
     */
    private int dataType;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private String partyName;
    /**
     * Kept as the text the page sends; nothing parses it as a number.
     */
    private String balance;
    private int vipLevel;
    private long roleCTime;

    /**
     * serverId, serverName, roleId and roleName are four Strings in a row, as are partyName and
     * balance, so swapping two of them still compiles.
     */
    public RoleInfo(int dataType, String serverId, String serverName, String roleId, String roleName,
                    int roleLevel, String partyName, String balance, int vipLevel, long roleCTime) {
        this.dataType = dataType;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.partyName = partyName;
        this.balance = balance;
        this.vipLevel = vipLevel;
        this.roleCTime = roleCTime;
    }

    public int getDataType() {
        return dataType;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public String getPartyName() {
        return partyName;
    }

    public String getBalance() {
        return balance;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public long getRoleCTime() {
        return roleCTime;
    }

    @Override
    public String toString() {
        return "RoleInfo{dataType=" + dataType + ", serverId='" + serverId + "', serverName='" + serverName
                + "', roleId='" + roleId + "', roleName='" + roleName + "', roleLevel=" + roleLevel
                + ", partyName='" + partyName + "', balance='" + balance + "', vipLevel=" + vipLevel
                + ", roleCTime=" + roleCTime + "}";
    }
}
