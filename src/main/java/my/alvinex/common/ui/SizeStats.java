/*
 * Static download sizes in MB for each update part, shared across the update UI.
 */
package my.alvinex.common.ui;

/**
 * 各项更新的下载大小(MB)
 */
public final class SizeStats {

    public static float dexSize;
    public static float soSize;
    public static float hotResSize;
    public static float specialResSize;

    private SizeStats() {
    }
}
