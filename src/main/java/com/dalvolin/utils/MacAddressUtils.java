/*
 * Returns the device's Wi-Fi MAC address as text, with the source chosen by Android version. Below
 * M it asks WifiManager for the connection info. From M up to N it reads the first line of
 * /sys/class/net/wlan0/address. From N on it scans network interfaces for wlan0. Each path falls
 * back to DEFAULT_MAC when its source cannot be reached, but some inputs yield an empty string or
 * null instead.
 */
package com.dalvolin.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 功能描述：mac地址获取工具类
 */
public final class MacAddressUtils {
    /**
     * DEFAULT_MAC is returned when no address could be read.
     */
    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    private static String readWlanAddressFile() {
        // The default survives only when opening or reading throws. An empty file makes readLine
        // return null, and that null is returned as is.
        String line = DEFAULT_MAC;
        try (BufferedReader fileReader = new BufferedReader(
                new FileReader(new File("/sys/class/net/wlan0/address")))) {
            line = fileReader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return line;
    }

    /**
     * 获取mac地址
     */
    public static String getMacAddress(Context context) {
        String macAddress = DEFAULT_MAC;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            macAddress = getMacFromWifi(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { // android 6.0
            macAddress = readWlanAddressFile();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            macAddress = getMacFromInterfaces();
        }
        return macAddress;
    }

    private static String getMacFromInterfaces() {
        // Any exception while listing interfaces is caught and gives DEFAULT_MAC; this includes
        // the one Collections.list throws on a null enumeration.
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0 is used. If it is absent the result is DEFAULT_MAC;
                // if it has no hardware address the result is "".
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X prints each byte as two unsigned upper-case hex digits, and a colon
                    // follows each. Bytes {0x0A, 0xFF} become "0A:FF:", and dropping the trailing
                    // colon gives "0A:FF".
                    mac.append(String.format("%02X:", b));
                }
                // An empty address array leaves the builder empty, so the result is "".
                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_MAC;
    }

    private static String getMacFromWifi(Context context) {
        if (context == null) return DEFAULT_MAC;
        WifiManager wifiMgr =
                (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr == null) return DEFAULT_MAC;
        WifiInfo wifiInfo = null;
        try {
            // Exceptions from getConnectionInfo are swallowed and leave wifiInfo null.
            wifiInfo = wifiMgr.getConnectionInfo();
        } catch (Exception ignore) {
        }
        // Null context, service or connection info gives DEFAULT_MAC.
        if (wifiInfo == null) {
            return DEFAULT_MAC;
        }
        String macAddress = wifiInfo.getMacAddress();
        if (!TextUtils.isEmpty(macAddress)) {
            // Locale.ENGLISH keeps the upper-casing independent of the device locale. A null or
            // empty address is returned unchanged.
            macAddress = macAddress.toUpperCase(Locale.ENGLISH);
        }
        return macAddress;
    }
}
