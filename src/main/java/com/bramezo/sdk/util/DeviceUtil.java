/*
 * Static wrappers that create a fresh UtilsBase for each call and return its MAC, Wi-Fi MAC, IMEI
 * and IMSI values unchanged.
 */
package com.bramezo.sdk.util;

import android.content.Context;

import com.dranelor.tvgo.utils.UtilsBase;

/**
 * 设备信息，交给 utils/UtilsBase
 */
public class DeviceUtil {
    public static String getMacAddress(Context context) {
        return new UtilsBase().getMacAddress(context);
    }

    /**
     * Uses UtilsBase.getSimpleMacAddress, which is a different call from the one behind
     * getMacAddress.
     */
    public static String getWifiMac(Context context) {
        return new UtilsBase().getSimpleMacAddress(context);
    }

    public static String getIMEI(Context context) {
        return new UtilsBase().getDeviceIMEI(context);
    }

    public static String getIMSI(Context context) {
        return new UtilsBase().getDeviceIMSI(context);
    }
}
