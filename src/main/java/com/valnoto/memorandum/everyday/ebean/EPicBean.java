/*
 * Keeps a photo name and its path together; both come from the constructor and each can be
 * replaced through its setter. Neither is checked, so either may be null.
 */
package com.valnoto.memorandum.everyday.ebean;

public final class EPicBean {
    public EPicBean(String photoName, String path) {
        this.photoName = photoName;
        this.path = path;
    }

    /**
     * photoName : 照片名字
     * path : 照片路径
     */

    public String photoName;
    public String path;

    public final String getPath() {
        return this.path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final String getPhotoName() {
        return this.photoName;
    }

    public final void setPhotoName( String photoName) {
        this.photoName = photoName;
    }
}
