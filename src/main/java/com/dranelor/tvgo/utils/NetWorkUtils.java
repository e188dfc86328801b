/*
 * Static network helpers: connectivity checks through ConnectivityManager, a receive-speed string
 * built from TrafficStats, and a MAC address lookup. getNetState keeps its previous byte count in
 * a static field, so it must be called at a steady pace, and all callers share one baseline.
 * getMacAddress tries three sources in turn: the interface owning the first non-loopback IPv4
 * address, then the eth0 address file, then running cat on the wlan0 address file. Any failure
 * falls through to the next source instead of throwing.
 */
package com.dranelor.tvgo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Locale;

public class NetWorkUtils {
    private final static String TAG = "NetWorkUtils";

    /**
     * 检查当前网络是否可用
     * @param context
     * @return
     */
    public static boolean isNetWorkdetect(Context context) {
        //上下文对象需要转化成连接管理对象
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // A null result means no default network is active, which is reported as unavailable.
        return networkInfo != null && networkInfo.isAvailable();
    }

    /**
     * 检查是否插着网线
     */
    public static boolean checkEthernet(Context context) {
        //上下文对象需要转化成连接管理对象
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //getNetworkInfo网络类型，只获取以太网（插着网线才有）
        final NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        //没有以太网设备时返回null
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * This is the last observed received-byte total. Starting at zero, the first unpaused call
     * reports everything received so far as one interval.
     */
    private static long lastNetState = 0L;

    /**
     * 获取网速
     * @param isPause
     * @return
     */
    public static String getNetState(boolean isPause) {

        DecimalFormat format = new DecimalFormat("#0.00");

        //该App的接收字节数，如果不支持返回-1
        final long uidRxBytes;
        // The UID query only serves as a support check; when supported, the count used is the
        // device-wide total since boot.
        if (TrafficStats.getUidRxBytes(android.os.Process.myUid()) == TrafficStats.UNSUPPORTED) {
            uidRxBytes = 0;
        } else {
            //返回从启动到现在的总接收字节数，包括wifi+data
            uidRxBytes = TrafficStats.getTotalRxBytes();
        }

        // A paused call returns before updating lastNetState, so the first call after the pause
        // measures the whole pause span.
        if (isPause) {
            return "0b/s";
        } else {
            //和上一次查询的变化之差，拿到的是byte数
            final long netState = uidRxBytes - lastNetState;
            //设置这次的值为old值
            lastNetState = uidRxBytes;

            //按500毫秒的查询间隔乘以2，换算成每秒
            final long netStateBS = netState * 2;

            // Example: a delta of 300000 bytes gives 600000 b/s, which divided by 1024 is about
            // 585.9 and prints as 586K/s. The thresholds are 1000 while the divisor is 1024, so
            // 1010 b/s shows as 1K/s.
            if (netStateBS < 1000) {
                return netStateBS + "b/s";
            } else {
                final float netStateKB = (float) netStateBS / 1024;
                if (netStateKB < 1000) {
                    return new DecimalFormat("#0").format(netStateKB) + "K/s";
                } else {
                    final float netStateMB = netStateKB / 1024;
                    if (netStateMB < 1000) {
                        return format.format(netStateMB) + "M/s";
                    } else {
                        float netStateG = netStateMB / 1024;
                        if (netStateG < 1000) {
                            return format.format(netStateG) + "G/s";
                        } else {
                            // Rates of 1000 G/s or more are shown as zero rather than in a larger
                            // unit.
                            return "0b/s";
                        }
                    }
                }
            }
        }
    }

    /**
     * 得到本机mac地址
     *
     * @param context
     * @return
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public static String getMacAddress(Context context) {
        String mac = null;
        try {
            //直接获取mac地址
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            InetAddress ip = null;
            NetworkInterface netInterface;
            // Interfaces are scanned in enumeration order, and the first one holding a qualifying
            // address wins.
            while (networkInterfaces.hasMoreElements()) {
                netInterface = networkInterfaces.nextElement();
                Enumeration<InetAddress> address = netInterface.getInetAddresses();
                while (address.hasMoreElements()) {
                    ip = address.nextElement();
                    // A colon in the host address marks IPv6, so only non-loopback IPv4 addresses
                    // qualify. A rejected address resets ip to null, so an interface whose last
                    // address fails is skipped.
                    if (!ip.isLoopbackAddress() && !ip.getHostAddress().contains(":")) {
                        break;
                    } else {
                        ip = null;
                    }
                }

                if (ip != null) {
                    break;
                }
            }
            //通过找到的IPv4地址获取网卡的mac地址
            if (ip != null) {
                // The interface is looked up again from the chosen address, and its hardware
                // address may be null or empty, which leaves mac null for the fallbacks.
                byte[] macAddress = NetworkInterface.getByInetAddress(ip).getHardwareAddress();
                if (macAddress != null && macAddress.length > 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < macAddress.length; i++) {
                        if (i != 0) {
                            stringBuilder.append(':');
                        }
                        // Masking with 0xFF turns a negative byte into 0 to 255, so -1 becomes 255
                        // and prints as ff rather than a sign-extended value.
                        String s = Integer.toHexString(macAddress[i] & 0xFF);
                        // Byte 0x0A gives "a", padded to "0a", then upper-cased to "0A".
                        stringBuilder.append(s.length() == 1 ? "0" + s : s);
                    }
                    mac = stringBuilder.toString().toUpperCase();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getMacAddress", e);
        }

        //如果获取mac地址失败，再换第二种方法获取
        if (mac == null || mac.length() == 0) {
            try {
                //读取以太网卡的地址文件
                File fileEth0 = new File("/sys/class/net/eth0/address");
                if (fileEth0.exists()) {
                    BufferedReader brEth0 = new BufferedReader(new FileReader(fileEth0), 256);
                    // Only the first line of the file is used, and it is not trimmed here.
                    mac = brEth0.readLine();
                    brEth0.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //再换第三种方法
        if (mac == null || mac.length() == 0) {
            Process process = null;
            try {
                // mac is set to an empty string only after exec succeeds. If exec throws, mac
                // stays null, and an empty output leaves an empty string rather than the zero
                // address.
                process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
                InputStreamReader ir = new InputStreamReader(process.getInputStream());
                LineNumberReader input = new LineNumberReader(ir);
                String line;
                mac = "";
                while (true) {
                    line = input.readLine();
                    if (line == null) {
                        break;
                    }
                    mac += line.trim();
                }
                ir.close();
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (process != null)
                    process.destroy();
            }
        }

        //如果mac不能有效的获取，返回全零地址
        if (mac != null) {
            mac = mac.toUpperCase(Locale.getDefault());
        } else {
            mac = "00:00:00:00:00:00";
        }
        return mac;
    }
}
