/*
 * A bean for reported role data: a numeric appid and text for the server, role id, name, level and
 * creation time. The setters store values as given, with no checks. The appid reads 0 and each
 * string reads null until it is set.
 */
package com.galdarel.sdk.data;

/** 上报的角色信息 */
public class RoleInfo {
	private int appid;
	private String serverid;
	private String servername;
	private String roleid;
	private String rolename;
	private String rolelevel;
	private String rolectime;

	public int getAppid() { return appid; }
	public void setAppid(int appid) { this.appid = appid; }
	public String getServerid() { return serverid; }
	public void setServerid(String serverid) { this.serverid = serverid; }
	public String getServername() { return servername; }
	public void setServername(String servername) { this.servername = servername; }
	public String getRoleid() { return roleid; }
	public void setRoleid(String roleid) { this.roleid = roleid; }
	public String getRolename() { return rolename; }
	public void setRolename(String rolename) { this.rolename = rolename; }
	public String getRolelevel() { return rolelevel; }
	public void setRolelevel(String rolelevel) { this.rolelevel = rolelevel; }
	public String getRolectime() { return rolectime; }
	public void setRolectime(String rolectime) { this.rolectime = rolectime; }
}
