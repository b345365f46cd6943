/*
 * Describes an available update: where to download it, whether it is forced, its detailed
 * description and a version id. Every field is a String that is null until set.
 */
package com.valnoto.memorandum.everyday.ebean;

public final class EUpdateInfoBean {

    public String downloadUrl;
    /**
     * Stored as text, not a boolean, so callers must compare it against whatever string the source
     * sends; it is null when absent.
     */
    public String mustUpdate;              //是否强制更新
    public String versionBody;           //更新描述_详细内容
    public String versionId;

    public final String getDownloadUrl() {
        return downloadUrl;
    }

    public final void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public final String getMustUpdate() {
        return mustUpdate;
    }

    public final void setMustUpdate(String mustUpdate) {
        this.mustUpdate = mustUpdate;
    }

    public final String getVersionBody() {
        return versionBody;
    }

    public final void setVersionBody(String versionBody) {
        this.versionBody = versionBody;
    }

    public final String getVersionId() {
        return versionId;
    }

    public final void setVersionId(String versionId) {
        this.versionId = versionId;
    }
}
