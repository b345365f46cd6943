/*
 * Carries one feedback submission: message text, a contact detail, a device identifier, the client
 * version, the app source and an integer feedback type. All String fields are null until set,
 * while feedbackType starts at 1, so a bean whose type is never set still carries 1. Fields are
 * public and are also reachable through final accessors.
 */
package com.valnoto.memorandum.everyday.ebean;

public final class EFeedbackBean {

    public String content;                 //反馈内容
    public String contactInformation;      //联系方式
    public String deviceId;                //设备ID
    public String appVersion;              //客户端版本号
    public String appSource;               //APP来源
    /**
     * A primitive int, so it can never be null; the initializer makes 1 the value unless a caller
     * overrides it.
     */
    public int feedbackType = 1;

    public final String getContent() {
        return content;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final String getContactInformation() {
        return contactInformation;
    }

    public final void setContactInformation(String contactInformation) {
        this.contactInformation = contactInformation;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public final String getAppVersion() {
        return appVersion;
    }

    public final void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public final String getAppSource() {
        return appSource;
    }

    public final void setAppSource(String appSource) {
        this.appSource = appSource;
    }

    public final int getFeedbackType() {
        return feedbackType;
    }

    public final void setFeedbackType(int feedbackType) {
        this.feedbackType = feedbackType;
    }

}
