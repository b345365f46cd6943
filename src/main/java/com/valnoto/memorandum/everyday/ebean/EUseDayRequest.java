/*
 * Pairs a WxUnionid value with an app source. The field keeps its capitalised name, while the
 * accessors are getWxUnionid and setWxUnionid.
 */
package com.valnoto.memorandum.everyday.ebean;

public final class EUseDayRequest {

    public String WxUnionid;
    public String appSource;

    public final String getWxUnionid() {
        return this.WxUnionid;
    }

    public final void setWxUnionid( String wxUnionid) {
        this.WxUnionid = wxUnionid;
    }

    public final String getAppSource() {
        return this.appSource;
    }

    public final void setAppSource( String appSource) {
        this.appSource = appSource;
    }

}
