/*
 * Plain data holder. Each setter stores its argument and each getter returns the stored value,
 * with no checks. The five setters that take a flag go through encode; all other fields are stored
 * exactly as given. Next to the account fields it carries the player's server, role, level,
 * balance and VIP values, and AccountDatabase.insertAccount does not store those.
 */
package com.norlavex.platform.model;

import com.norlavex.support.utils.AppUtil;

/**
 * One account of the player. Account type: "0" guest, "1" platform account, "2" Google,
 * "3" Facebook, "4" WeChat, "5" QQ. The setters that take a boolean encode the value with
 * AppUtil.enCode when it is true (raw user input); values read back from the account database
 * are already encoded and are passed with false. The getters return the stored (encoded) value.
 */
public class AccountInfo {
    private String accountType;
    private String loginType;
    private String userAccount;
    private String userPassword;
    private String eglsAccount;
    private String eglsUid;
    private String eglsToken;
    private String channelUid;
    private String channelToken;
    private String nickName;
    private String mobile;
    private String mail;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * The role numbers stay 0 until set.
     */
    private int roleLevel;
    private int roleBalance;
    private int vipLevel;

    /**
     * Null passes through unchanged even when isEncode is true, so clearing a field never reaches
     * AppUtil.enCode.
     */
    private static String encode(String value, boolean isEncode) {
        return (isEncode && value != null) ? AppUtil.enCode(value) : value;
    }

    public boolean isGuest() {
        // Comparing from the literal makes a null type count as not guest instead of throwing.
        return "0".equals(accountType);
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getUserAccount() {
        return userAccount;
    }

    /**
     * Passing true with a value that is already encoded would encode it twice, so values read back
     * from the database need false; the same holds for password, platform account, mobile and
     * mail.
     */
    public void setUserAccount(String userAccount, boolean isEncode) {
        this.userAccount = encode(userAccount, isEncode);
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword, boolean isEncode) {
        this.userPassword = encode(userPassword, isEncode);
    }

    public String getEglsAccount() {
        return eglsAccount;
    }

    public void setEglsAccount(String eglsAccount, boolean isEncode) {
        this.eglsAccount = encode(eglsAccount, isEncode);
    }

    public String getEglsUid() {
        return eglsUid;
    }

    /**
     * Uid, token and channel values are never encoded, whatever their source.
     */
    public void setEglsUid(String eglsUid) {
        this.eglsUid = eglsUid;
    }

    public String getEglsToken() {
        return eglsToken;
    }

    public void setEglsToken(String eglsToken) {
        this.eglsToken = eglsToken;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public String getChannelToken() {
        return channelToken;
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile, boolean isEncode) {
        this.mobile = encode(mobile, isEncode);
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail, boolean isEncode) {
        this.mail = encode(mail, isEncode);
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleBalance(int roleBalance) {
        this.roleBalance = roleBalance;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }
}
