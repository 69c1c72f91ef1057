/*
 * A plain mutable holder of four strings with only the default constructor, so every field stays
 * null until set.
 */
package com.belvenor.jqgamesdk.bean.cp;

/**
 * The game's role, uploaded after login.
 */
public class RoleInfo {
    private String uid;
    private String gameServerId;
    /**
     * The level is a string, so no numeric range is checked here.
     */
    private String roleLev;
    private String roleName;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getRoleLev() {
        return roleLev;
    }

    public void setRoleLev(String roleLev) {
        this.roleLev = roleLev;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
