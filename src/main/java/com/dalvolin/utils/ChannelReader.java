/*
 * Reads a channel value from the installed APK by scanning its zip entries for the first one whose
 * name starts with "META-INF/mgchannel" and splitting that name on underscores. getChannelCode
 * returns the second piece and getChannelName returns the third. Both open the file at the
 * application's sourceDir again on every call. An I/O failure, a missing entry or a name with
 * fewer than three pieces yields an empty string.
 */
package com.dalvolin.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 功能描述： 解析channel工具类
 */
public final class ChannelReader {

    /**
     * 获取渠道号
     *
     * @param context 上下文
     * @return 返回渠道名,获取失败时返回空字符串
     */
    public static String getChannelName(Context context) {
        // Takes index 2 of the split name: "META-INF/mgchannel_abc_def" splits into
        // ["META-INF/mgchannel", "abc", "def"], so this returns "def".
        return parseMetaSecondPart(context, "mgchannel");
    }

    /**
     * 解析META-INF目录获取key对应的值
     *
     * @param context 上下文
     * @param key     键名
     * @return 返回获取到的值, 获取失败时返回空字符串
     */
    private static String parseMetaFirstPart(Context context, String key) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        String sourceDir = appInfo.sourceDir;
        String prefix = "META-INF/" + key;
        String ret = "";
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // This is a plain prefix test, so a name such as "META-INF/mgchannelX_a_b" also
                // matches. Only the first match in the zip's enumeration order is used.
                if (entryName.startsWith(prefix)) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the zip handle whether the scan found an entry, broke
            // out early or threw.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // With no match, ret stays "", which splits into one empty piece, so the length check
        // fails and "" is returned. With four or more pieces, the extra ones are ignored.
        String[] split = ret.split("_");
        String channel = "";
        if (split != null && split.length >= 3) {
            channel = split[1];
        }
        return channel;
    }

    /**
     * 获取渠道key
     *
     * @param context 上下文
     * @return 返回渠道key, 获取失败时返回空字符串
     */
    public static String getChannelCode(Context context) {
        // Takes index 1 of the split name, so "META-INF/mgchannel_abc_def" gives "abc".
        return parseMetaFirstPart(context, "mgchannel");
    }

    /**
     * 解析META-INF目录获取key对应的值
     *
     * @param context 上下文
     * @param key     键名
     * @return 返回获取到的值, 获取失败时返回空字符串
     */
    private static String parseMetaSecondPart(Context context, String key) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        String sourceDir = appInfo.sourceDir;
        String prefix = "META-INF/" + key;
        String ret = "";
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith(prefix)) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        String[] split = ret.split("_");
        String channel = "";
        if (split != null && split.length >= 3) {
            channel = split[2];
        }
        return channel;
    }


}
