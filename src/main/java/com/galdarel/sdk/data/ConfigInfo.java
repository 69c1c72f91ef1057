/*
 * A plain holder of one game's setup: the key, APPID and COOPID fixed by the constructor, plus
 * flags and texts filled in through setters. Every int flag reads 0 and every String reads null
 * until its setter runs. The static methods give the phone-number regions and their dialing codes
 * as two parallel lists.
 */
package com.galdarel.sdk.data;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 游戏配置: appid, 渠道, 以及服务端下发的各项开关
 */
public class ConfigInfo {
	/**
	 * Set only by the constructor; no getter for it is shown here.
	 */
	private String key;
	/**
	 * APPID and COOPID have no setters, so they keep their constructor values.
	 */
	private int APPID;
	private int COOPID;
	private int cashier;
	private int BBS;
	private int ISUSEONEREGISTER;
	private int ISUSEPHONEREGISTER;
	private int MANAGE;
	private int MOREAPP;
	private int PACK;
	private int PAYLOG;
	private int THIRDSTATUS;
	private int CLOSELOGIN;
	private int CLOSEPAY;
	private int CLOSEREG;
	private int ISCHECK;
	private int ISSHIMING;
	private int ISOPENSHIMING;
	private String KEFU;
	/**
	 * The QQ and SINA ids and secrets are left out of toString.
	 */
	private String QQ_APPID;
	private String QQ_APPSECRET;
	private String SINA_APPID;
	private String SINA_APPSECRET;

	public ConfigInfo(String key, int appid, int coopid) {
		this.key = key;
		this.APPID = appid;
		this.COOPID = coopid;
	}

	// 手机号所在国家与区号, 下标一一对应
	public static ArrayList<String> getCountrys() {
		return new ArrayList<String>(Arrays.asList("中国大陆", "中国香港", "中国澳门", "中国台湾"));
	}

	public static ArrayList<String> getCountryCodes() {
		return new ArrayList<String>(Arrays.asList("86", "852", "853", "886"));
	}

	public int getAPPID() { return APPID; }
	public int getCOOPID() { return COOPID; }
	public int getCashier() { return cashier; }
	public void setCashier(int cashier) { this.cashier = cashier; }
	public void setBBS(int bbs) { BBS = bbs; }
	public int getISUSEONEREGISTER() { return ISUSEONEREGISTER; }
	public void setISUSEONEREGISTER(int value) { ISUSEONEREGISTER = value; }
	public int getISUSEPHONEREGISTER() { return ISUSEPHONEREGISTER; }
	public void setISUSEPHONEREGISTER(int value) { ISUSEPHONEREGISTER = value; }
	public void setMANAGE(int manage) { MANAGE = manage; }
	public void setMOREAPP(int moreapp) { MOREAPP = moreapp; }
	public void setPACK(int pack) { PACK = pack; }
	public void setPAYLOG(int paylog) { PAYLOG = paylog; }
	public int getTHIRDSTATUS() { return THIRDSTATUS; }
	public void setTHIRDSTATUS(int value) { THIRDSTATUS = value; }
	public int getCLOSELOGIN() { return CLOSELOGIN; }
	public void setCLOSELOGIN(int value) { CLOSELOGIN = value; }
	public int getCLOSEPAY() { return CLOSEPAY; }
	public void setCLOSEPAY(int value) { CLOSEPAY = value; }
	public int getCLOSEREG() { return CLOSEREG; }
	public void setCLOSEREG(int value) { CLOSEREG = value; }
	public int getISCHECK() { return ISCHECK; }
	public void setISCHECK(int value) { ISCHECK = value; }
	public int getISSHIMING() { return ISSHIMING; }
	public void setISSHIMING(int value) { ISSHIMING = value; }
	public int getISOPENSHIMING() { return ISOPENSHIMING; }
	public void setISOPENSHIMING(int value) { ISOPENSHIMING = value; }
	public void setKEFU(String kefu) { KEFU = kefu; }
	public String getQQ_APPID() { return QQ_APPID; }
	public void setQQ_APPID(String value) { QQ_APPID = value; }
	public String getQQ_APPSECRET() { return QQ_APPSECRET; }
	public void setQQ_APPSECRET(String value) { QQ_APPSECRET = value; }
	public String getSINA_APPID() { return SINA_APPID; }
	public void setSINA_APPID(String value) { SINA_APPID = value; }
	public String getSINA_APPSECRET() { return SINA_APPSECRET; }
	public void setSINA_APPSECRET(String value) { SINA_APPSECRET = value; }

	@Override
	public String toString() {
		// This includes every int flag and KEFU, but not key or the QQ and SINA values.
		return "ConfigInfo{appid=" + APPID + ", coopid=" + COOPID + ", cashier=" + cashier + ", bbs=" + BBS
				+ ", oneregister=" + ISUSEONEREGISTER + ", phoneregister=" + ISUSEPHONEREGISTER + ", manage=" + MANAGE
				+ ", moreapp=" + MOREAPP + ", pack=" + PACK + ", paylog=" + PAYLOG + ", thirdstatus=" + THIRDSTATUS
				+ ", closelogin=" + CLOSELOGIN + ", closepay=" + CLOSEPAY + ", closereg=" + CLOSEREG
				+ ", ischeck=" + ISCHECK + ", isshiming=" + ISSHIMING + ", isopenshiming=" + ISOPENSHIMING
				+ ", kefu=" + KEFU + "}";
	}
}
