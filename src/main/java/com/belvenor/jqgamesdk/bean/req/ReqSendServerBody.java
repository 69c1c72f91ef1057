/*
 * Role report body: game server id, role level, role name and uid, each set by a setter. The level
 * is a String, so a level of 12 is sent as the text "12".
 */
package com.belvenor.jqgamesdk.bean.req;

public class ReqSendServerBody {
    private String gameServerId;
    private String roleLev;
    private String roleName;
    private String uid;

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public void setRoleLev(String roleLev) {
        this.roleLev = roleLev;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
