/*
 * Request holder naming a channel, an app source and a configuration key, the same three fields
 * that EUpdateBean carries. All three start null and are filled through the final setters or the
 * public fields.
 */
package com.valnoto.memorandum.everyday.ebean;

public final class EUpdateRequest {

    public String channelName;
    public String appSource;
    public String configKey;

    public final String getChannelName() {
        return this.channelName;
    }

    public final void setChannelName( String channelName) {
        this.channelName = channelName;
    }

    public final String getAppSource() {
        return this.appSource;
    }

    public final void setAppSource( String appSource) {
        this.appSource = appSource;
    }

    public final String getConfigKey() {
        return this.configKey;
    }

    public final void setConfigKey( String configKey) {
        this.configKey = configKey;
    }

}
