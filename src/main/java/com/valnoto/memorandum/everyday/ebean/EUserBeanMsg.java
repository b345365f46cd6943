package com.valnoto.memorandum.everyday.ebean;

/** EventBus message posted when the session user changed (tag 2: token fetched or cleared). */
public final class EUserBeanMsg {
    public int tag;

    public EUserBeanMsg(int tag) {
        this.tag = tag;
    }

    public final int getTag() {
        return this.tag;
    }
}
