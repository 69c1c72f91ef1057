/*
 * Init answer: fcHomePage, thirdPartyPrams, close and update states each with a URL, the float
 * flag and two contact links. Every state and flag is a String rather than a boolean or number, so
 * callers compare text, and nothing in the class assigns a field.
 */
package com.belvenor.jqgamesdk.bean.result;

public class ResultInitBody {
    private String fcHomePage;
    private String thirdPartyPrams;
    private String closeState;
    private String closeUrl;
    private String updateState;
    private String updateUrl;
    private String isFloatDisable;
    private String linkQq;
    private String linkTel;

    public String getFcHomePage() {
        return fcHomePage;
    }

    public String getThirdPartyPrams() {
        return thirdPartyPrams;
    }

    public String getCloseState() {
        return closeState;
    }

    public String getCloseUrl() {
        return closeUrl;
    }

    public String getUpdateState() {
        return updateState;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getIsFloatDisable() {
        return isFloatDisable;
    }

    public String getLinkQq() {
        return linkQq;
    }

    public String getLinkTel() {
        return linkTel;
    }
}
