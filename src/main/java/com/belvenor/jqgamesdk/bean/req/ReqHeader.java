/*
 * Common head sent with requests: device, network, app, channel, ad, version and session fields,
 * all Strings. The class has only setters, so a field not set stays null, and nothing here derives
 * one value from another.
 */
package com.belvenor.jqgamesdk.bean.req;

/**
 * Request head; verificationCode carries the signature of the body.
 */
public class ReqHeader {
    private String osInfo;
    private String model;
    private String networkType;
    private String requestIp;
    private String imei;
    private String idfa;
    private String osType;
    private String appId;
    private String channelId;
    private String adId;
    private String adFlag;
    /**
     * sdkVersion and gameVersion are kept apart, so the SDK and the game each report their own
     * version.
     */
    private String sdkVersion;
    private String gameVersion;
    /**
     * Carried in the head, while many bodies name the user by uid instead.
     */
    private String token;
    /**
     * A String, so the unit and format of the time are fixed by whoever fills the head, not here.
     */
    private String timestamp;
    private String verificationCode;

    public void setOsInfo(String osInfo) {
        this.osInfo = osInfo;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setRequestIp(String requestIp) {
        this.requestIp = requestIp;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdFlag(String adFlag) {
        this.adFlag = adFlag;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }
}
