/*
 * Returns the Wi-Fi MAC address from a source chosen by Android version: WifiManager below API 23,
 * the wlan0 sysfs file on API 23, and the wlan0 network interface from API 24 on. Failures fall
 * back to the fixed string 02:00:00:00:00:00. A path can also yield an empty string or null, so
 * callers must handle both.
 */
package com.ralvinex.utils;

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

public final class MacAddressUtils {

    private static String readMacFromSysFile() {
        String macAddress = "02:00:00:00:00:00";
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address")));
            // An empty file makes readLine return null, which is returned as is.
            macAddress = br.readLine();
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    public static String getMacAddress(Context context) {
        String mac = "02:00:00:00:00:00";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mac = getMacFromWifiManager(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mac = readMacFromSysFile();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mac =  getMacFromNetworkInterface();
        }
        return mac;
    }

    private static String getMacFromNetworkInterface() {
        try {
            List<NetworkInterface> nis = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : nis) {
                // Only an interface named wlan0, ignoring case, counts; if none matches, the loop
                // ends and the default string is returned.
                if (ni.getName().equalsIgnoreCase("wlan0") ) {
                    byte[] addr = ni.getHardwareAddress();
                    if (addr==null) {
                        return "";
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte b : addr) {
                        // %02X prints a byte as two unsigned upper-case hex digits, so bytes 0x0A
                        // and -1 append 0A: and FF:, which are trimmed to 0A:FF below.
                        buf.append(String.format("%02X:", b));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    return buf.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    private static String getMacFromWifiManager(Context context) {
        if (context == null) {
            return "02:00:00:00:00:00";
        }
        Context application = context.getApplicationContext();
        WifiManager wifiManager = (WifiManager) application
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "02:00:00:00:00:00";
        }
        WifiInfo wifiInfo = null;
        try {
            // Exceptions here are swallowed and treated like a null result.
            wifiInfo = wifiManager.getConnectionInfo();
        } catch (Exception e) {

        }
        if (wifiInfo == null) {
            return "02:00:00:00:00:00";
        }
        String macAddress = wifiInfo.getMacAddress();
        if (!TextUtils.isEmpty(macAddress)) {
            // Locale.ENGLISH keeps the upper-casing of a-f independent of the device locale,
            // matching the upper-case hex of the interface path; a null or empty address passes
            // through unchanged.
            macAddress = macAddress.toUpperCase(Locale.ENGLISH);
        }
        return macAddress;
    }
}
