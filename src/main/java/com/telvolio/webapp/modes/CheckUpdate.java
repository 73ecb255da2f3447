/*
 * Immutable event object carrying one int stage code, set once in the constructor and read back
 * through its only getter.
 */
package com.telvolio.webapp.modes;

/**
 * 检查升级事件：0 闪屏页已关闭，1 首页已加载完
 */
public class CheckUpdate {

    private final int dialogOrPage;

    public CheckUpdate(int dialogOrPage) {
        this.dialogOrPage = dialogOrPage;
    }

    public int getDialogOrPage() {
        return dialogOrPage;
    }
}
