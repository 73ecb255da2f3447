/*
 * Result bean for the init request. Gson fills its private fields reflectively because there are
 * no setters, and toString prints both fields.
 */
package com.telvolio.webapp.modes;

/**
 * 初始化数据
 */
public class InitDataMode {

    private int code;
    private String msg;

    @Override
    public String toString() {
        return "InitDataMode{code=" + code + ", msg='" + msg + "'}";
    }
}
