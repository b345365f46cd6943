/*
 * Pairs an integer tag, fixed at construction but changeable later, with an untyped payload that
 * stays null until setData is called; readers must cast the data themselves.
 */
package com.valnoto.memorandum.everyday.ebean;

public final class EFromLoginMsg {
    public int tag;
    public Object data;

    public EFromLoginMsg(int tag) {
        this.tag = tag;
    }

    public final int getTag() {
        return this.tag;
    }

    public final void setTag(int tag) {
        this.tag = tag;
    }

    public final Object getData() {
        return this.data;
    }

    public final void setData(Object data) {
        this.data = data;
    }


}
