/*
 * Holds one configuration record: an id, channel name, app source, a key with its name, the
 * current value, the previous values and a remark. It also has integer type, status and deleted
 * markers and creation and update times kept as strings. channelName, appSource and configKey
 * match the three fields of EUpdateRequest.
 */
package com.valnoto.memorandum.everyday.ebean;

public final class EUpdateBean {

    /**
     * A primitive int, so an id that was never set reads as 0 rather than null.
     */
    public int id;
    public String channelName;
    public String appSource;
    public String configKey;
    public String name;
    public String configValue;
    /**
     * A single String despite the plural name; any list inside it is encoded by whoever fills it.
     */
    public String lastValues;
    public String remark;
    /**
     * type, status and deleted are primitive ints, so each is 0 when never set, and that cannot be
     * told apart from an explicit zero.
     */
    public int type;
    public int status;
    public int deleted;
    /**
     * Times stay raw strings; nothing here parses or checks them, so comparing them depends on the
     * format the producer used.
     */
    public String createTime;
    public String updateTime;

    public final int getId() {
        return this.id;
    }

    public final void setId(int id) {
        this.id = id;
    }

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

    public final String getName() {
        return this.name;
    }

    public final void setName( String name) {
        this.name = name;
    }

    public final String getConfigValue() {
        return this.configValue;
    }

    public final void setConfigValue( String configValue) {
        this.configValue = configValue;
    }

    public final String getLastValues() {
        return this.lastValues;
    }

    public final void setLastValues( String lastValues) {
        this.lastValues = lastValues;
    }

    public final String getRemark() {
        return this.remark;
    }

    public final void setRemark( String remark) {
        this.remark = remark;
    }

    public final int getType() {
        return this.type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final int getStatus() {
        return this.status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final int getDeleted() {
        return this.deleted;
    }

    public final void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public final String getCreateTime() {
        return this.createTime;
    }

    public final void setCreateTime( String createTime) {
        this.createTime = createTime;
    }

    public final String getUpdateTime() {
        return this.updateTime;
    }

    public final void setUpdateTime( String updateTime) {
        this.updateTime = updateTime;
    }

}
