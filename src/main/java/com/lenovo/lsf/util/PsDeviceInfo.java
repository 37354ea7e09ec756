/*
 * Collects device, OS and app details from Android system services, Build fields, package metadata
 * and files, returning each as a string. The central pair is a device identifier and its type
 * label. Each is first read from a one-line "type=id" config file in another package's data
 * directory. If that fails, each is chosen by one fallback order: IMEI, then the serial number
 * when the manufacturer name matches a fixed word, then the Wi-Fi MAC. Both results are cached in
 * static fields on first success, so later calls return the cached value without rereading.
 */
package com.lenovo.lsf.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class PsDeviceInfo {

    /**
     * Cached type label ("imei", "sn", "mac" or the key read from the config file); null until
     * getDeviceidType first runs, and nothing resets it.
     */
    private static String deviceType = null;
    /**
     * Cached identifier, filled separately by getDeviceId, so its value and deviceType are cached
     * by different calls.
     */
    private static String deviceID = null;

    /*
     * IMEI, Device ID
     */
    public static String getImeiAddr(Context mContext) {
        // Stays null when the service reports no ID or any exception is thrown, and that null
        // makes the identifier fallbacks move on to serial or MAC.
        String result = null;
        try {
            TelephonyManager telephonyMgr = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyMgr.getDeviceId();
            // Uppercasing gives one letter case, e.g. "a1000012" becomes "A1000012".
            if (imei != null)
                result = imei.toUpperCase();
        } catch (Exception ex) {
        }
        return result;
    }

    /*
     * getSnAddr
     */
    public static String getSnAddr(Context mContext) {
        String result = null;
        try {
            // Build.SERIAL exists only from API level 9, so lower levels yield null.
            if (Build.VERSION.SDK_INT <= 8) {
                result = null;
            } else {
                result = Build.SERIAL;
                if (result != null) {
                    // Removes newline characters, so "ABC\n" becomes "ABC".
                    result = result.replaceAll("\n", "");
                }
            }
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * There is no catch here, unlike the IMEI and serial getters, so any exception from the Wi-Fi
     * service reaches the caller.
     */
    public static String getMacAddr(Context mContext) {
        WifiManager wifi = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    public static String getDeviceidType(Context mContext){
        try {
            if (deviceType != null) {
                return deviceType;
            }
            PackageManager pm = mContext.getPackageManager();
            // If the named package is not installed, getApplicationInfo throws and the catch falls
            // back to detection.
            String filepath = pm.getApplicationInfo("com.lenovo.lsf", PackageManager.GET_META_DATA).dataDir + "/files/device.cfg";
            File f = new File(filepath);
            if (!f.exists()) {
                deviceType = getDeviceidType2(mContext);
                return deviceType;
            }
            // device.cfg holds a single "type=id" line
            BufferedReader reader = new BufferedReader(new FileReader(f));
            String line = reader.readLine();
            reader.close();
            // Keeps the text before "=", so "sn=ABC123" yields "sn"; an empty file gives a null
            // line, which throws and lands in the catch.
            deviceType = line.split("=")[0];
            return deviceType;
        } catch (Exception e) {
            // The fallback result is cached as well, so detection runs at most once after a
            // failure.
            deviceType = getDeviceidType2(mContext);
            return deviceType;
        }
    }

    /**
     * Follows the same decisions as getDeviceId2: "imei" when an IMEI exists, "sn" when the
     * manufacturer matches and the serial is non-null and not "unknown" in any case, else "mac".
     */
    private static String getDeviceidType2(Context mContext){
        String result = getImeiAddr(mContext);
        if (result != null) {
            return "imei";
        }else{
            String manufacturer = Build.MANUFACTURER;
            manufacturer = manufacturer.toLowerCase();
            // Substring match on the lowercased name, so any manufacturer name containing the word
            // qualifies regardless of case.
            if (manufacturer != null && manufacturer.toLowerCase().indexOf("lenovo") >=0 ) {
                result = getSnAddr(mContext);
                if (result != null && !result.equalsIgnoreCase("unknown")) {
                    return "sn";
                }
            }
            return "mac";
        }
    }

    public static String getDeviceId(Context mContext){
        try {
            if (deviceID != null) {
                return deviceID;
            }
            PackageManager pm = mContext.getPackageManager();
            String filepath = pm.getApplicationInfo("com.lenovo.lsf", PackageManager.GET_META_DATA).dataDir + "/files/device.cfg";
            File f = new File(filepath);
            if (!f.exists()) {
                deviceID = getDeviceId2(mContext);
                return deviceID;
            }
            // device.cfg holds a single "type=id" line
            BufferedReader reader = new BufferedReader(new FileReader(f));
            String line = reader.readLine();
            reader.close();
            // Keeps the text after the first "=", so "sn=ABC123" yields "ABC123"; a line without
            // "=" throws and falls back to detection.
            deviceID = line.split("=")[1];
            return deviceID;
        } catch (Exception e) {
            deviceID = getDeviceId2(mContext);
            return deviceID;
        }
    }

    private static String getDeviceId2(Context mContext){
        String devId = getImeiAddr(mContext);
        // Serial and MAC are consulted only when there is no IMEI.
        if (devId == null) {
            String manufacturer = Build.MANUFACTURER;
            manufacturer = manufacturer.toLowerCase();

            if (manufacturer != null && manufacturer.toLowerCase().indexOf("lenovo") >=0 ) {
                devId = getSnAddr(mContext);
                // A null or "unknown" serial falls through to the MAC, so a matching manufacturer
                // still ends with a usable source.
                if (devId == null || devId.equalsIgnoreCase("unknown")) {
                    devId = getMacAddr(mContext);
                }
            }
            else{
                devId = getMacAddr(mContext);
            }
        }
        return devId;
    }

    public static String getSubscriberId(Context mContext){
        TelephonyManager telephonyMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Appending "" turns a null subscriber ID into the text "null" instead of returning null.
        return telephonyMgr.getSubscriberId() + "";
    }

    public static String getSimOperator(Context mContext){
        TelephonyManager telephonyMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Same null-to-"null" conversion as getSubscriberId.
        return telephonyMgr.getSimOperator() + "";
    }

    public static String getDeviceVendor(Context mContext){
        return Build.MANUFACTURER;
    }

    public static String getDeviceBrand(Context mContext){
        return Build.BRAND;
    }

    public static String getDeviceModel(Context mContext){
        return Build.MODEL;
    }

    public static String getOsName(Context mContext){
        return "Android";
    }

    public static String getAndroidId(Context mContext){
        return Settings.Secure.getString(
                mContext.getContentResolver(),Settings.Secure.ANDROID_ID);
    }

    public static String getOsVersion(Context mContext){
        return Build.VERSION.RELEASE;
    }

    public static String getOsSdkVersion(Context mContext){
        return Build.VERSION.SDK;
    }

    public static String getOsApiLevel(Context mContext){
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getFirmwareVersion(Context mContext){
        String firmwareVersion;
        // Joins model, fingerprint and radio with underscores, e.g. "M1", "fp", "R2" give
        // "M1_fp_R2".
        firmwareVersion =Build.MODEL+"_";
        firmwareVersion  = firmwareVersion + Build.FINGERPRINT +"_";
        firmwareVersion  = firmwareVersion +Build.RADIO;
        return firmwareVersion;
    }

    public static String getLeosApiLevel(Context mContext){
        return Build.DISPLAY;
    }

	public static String getSource(Context mContext){
        // Produces "android:<package>-<version>", e.g. "android:com.example.app-1.2"; the version
        // stays "unknown" if the lookup throws.
        String packageName = mContext.getPackageName();
        String versionName="unknown";
        try{
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        }catch (Exception e){
        }
        return "android:"+packageName+"-"+versionName;
    }
 
     public static String getLanguage(Context context){
        Configuration config = context.getResources().getConfiguration();
        // Locale text uses underscores; "en_US" becomes "en-US".
        return config.locale.toString().replace('_', '-');
    }

    public static String getDeviceCategory(Context mContext){
        return "unknown";
    }

    public static String getDeviceFamily(Context mContext){
        return "unknown";
    }

    public static String getAppstoreVersion(Context mContext){
        String packageName = "com.lenovo.leos.appstore";
        String versionName="unknown";
        try{
            // When the package is not installed, the lookup throws and the default "unknown" is
            // returned.
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(packageName,
                    0);
            versionName = packageInfo.versionName;
        }catch (Exception e){
        }
        return versionName;
    }

    public static String getLeosVersion(Context mContext){ 
        String operating = null;
        BufferedReader reader;
        try {
            reader = new BufferedReader(new FileReader("/etc/version.conf"), 1024);
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each matching line overwrites the last, so the final match wins; the text
                    // after the first comma is kept.
                    if (line.indexOf("operating") != -1) {
                        operating = line.substring(line.indexOf(',') + 1, line.length());
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
        }
        // Reached with null when the file is missing, unreadable or has no matching line.
        if (operating == null){
            return "unkown";
        }
        // Takes the part after the first colon and its first three characters:
        // "operating,os:2.0.1" stores "os:2.0.1", then "2.0.1", then "2.0".
        return operating.split(":")[1].substring(0,3);
    }
}
