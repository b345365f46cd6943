/*
 * Plain holder for a channel, an app source, an integer protocol type and a protocol URL. Each
 * value is readable through its public field or through matching final getters and setters.
 */
package com.valnoto.memorandum.everyday.ebean;

public final class EAgreementEntry {

    public String channel;
    public String appSource;
    /**
     * Boxed Integer rather than int, so it stays null when no value was set.
     */
    public Integer protocolType;
    public String protocolUrl;

    public final String getChannel() {
        return channel;
    }

    public final void setChannel(String channel) {
        this.channel = channel;
    }

    public final String getAppSource() {
        return appSource;
    }

    public final void setAppSource(String appSource) {
        this.appSource = appSource;
    }

    public final Integer getProtocolType() {
        return protocolType;
    }

    public final void setProtocolType(Integer protocolType) {
        this.protocolType = protocolType;
    }

    public final String getProtocolUrl() {
        return protocolUrl;
    }

    public final void setProtocolUrl(String protocolUrl) {
        this.protocolUrl = protocolUrl;
    }

}
