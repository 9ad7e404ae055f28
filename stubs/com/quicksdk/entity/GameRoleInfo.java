/* Stand-in for the QuickSDK channel SDK (sign-in and billing): the game role reported through User.setGameRoleInfo and Payment.pay. */
package com.quicksdk.entity;

public class GameRoleInfo {
    private String serverID, serverName, gameRoleName, gameRoleID, gameUserLevel, roleCreateTime, vipLevel, gameBalance, partyName, partyId, gameRoleGender, gameRolePower, partyRoleId, partyRoleName, professionId, profession, friendlist;

    public String getServerID() { return serverID; }
    public void setServerID(String v) { serverID = v; }
    public String getServerName() { return serverName; }
    public void setServerName(String v) { serverName = v; }
    public String getGameRoleName() { return gameRoleName; }
    public void setGameRoleName(String v) { gameRoleName = v; }
    public String getGameRoleID() { return gameRoleID; }
    public void setGameRoleID(String v) { gameRoleID = v; }
    public String getGameUserLevel() { return gameUserLevel; }
    public void setGameUserLevel(String v) { gameUserLevel = v; }
    public String getRoleCreateTime() { return roleCreateTime; }
    public void setRoleCreateTime(String v) { roleCreateTime = v; }
    public String getVipLevel() { return vipLevel; }
    public void setVipLevel(String v) { vipLevel = v; }
    public String getGameBalance() { return gameBalance; }
    public void setGameBalance(String v) { gameBalance = v; }
    public String getPartyName() { return partyName; }
    public void setPartyName(String v) { partyName = v; }
    public String getPartyId() { return partyId; }
    public void setPartyId(String v) { partyId = v; }
    public String getGameRoleGender() { return gameRoleGender; }
    public void setGameRoleGender(String v) { gameRoleGender = v; }
    public String getGameRolePower() { return gameRolePower; }
    public void setGameRolePower(String v) { gameRolePower = v; }
    public String getPartyRoleId() { return partyRoleId; }
    public void setPartyRoleId(String v) { partyRoleId = v; }
    public String getPartyRoleName() { return partyRoleName; }
    public void setPartyRoleName(String v) { partyRoleName = v; }
    public String getProfessionId() { return professionId; }
    public void setProfessionId(String v) { professionId = v; }
    public String getProfession() { return profession; }
    public void setProfession(String v) { profession = v; }
    public String getFriendlist() { return friendlist; }
    public void setFriendlist(String v) { friendlist = v; }
}
