/*
 * Holds one shared counter, errorCount, which starts at zero and is changed only by callers.
 */
package my.alvinex.common.config;

/**
 * 运行时状态，出错后更新流程停止
 */
public final class RunState {

    /** 已弹出的错误次数 */
    public static int errorCount = 0;

    private RunState() {
    }
}
