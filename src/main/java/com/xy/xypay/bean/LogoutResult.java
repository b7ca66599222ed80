/*
 * Immutable logout choice; CODE_EXIT and CODE_FORUM name the two codes, but the constructor
 * accepts any int.
 */
package com.xy.xypay.bean;

/**
 * 退出结果：1001 退出游戏，1002 进入论坛。
 */
public class LogoutResult {
    public static final int CODE_EXIT = 1001;
    public static final int CODE_FORUM = 1002;

    private final int code;

    public LogoutResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
