/*
 * Collects static helpers for display-density conversion, battery level estimation from voltage,
 * BigDecimal-based float arithmetic and rounding, time formatting, CRC32 framing, network status
 * and BLE signal levels. Battery estimation first looks for a per-hardware voltage table from
 * CarDataManager and uses a fixed piecewise formula when none exists. getTimeBytes() builds a
 * 14-byte packet holding the current local date, time and zone offset.
 */
package com.lordanor.leaperkim.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.lordanor.leaperkim.MyApplication;
import com.lordanor.leaperkim.R;
import com.lordanor.leaperkim.bean.CarBaseInfo;
import com.lordanor.leaperkim.view.CommonDialogManager;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.CRC32;

public class Util {

    public static int dpToPx(float dp) {
        float density = MyApplication.getInst().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel for positive values: 10 dp at
        // density 2.75 gives 27.5 + 0.5, truncated to 28.
        return (int) (dp * density + 0.5f);
    }

    public static int pxToDp(float px) {
        float density = MyApplication.getInst().getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }

    public static int volToBattery(int vol, String hardver) {
        CarBaseInfo carBaseInfo = CarDataManager.getInstance().getCarInfoByHardVersion(hardver);
        // With no table for this hardware version, or an empty one, the fixed curve in
        // getBatteryFromLongBitVol() is used instead.
        if (carBaseInfo == null || carBaseInfo.getVolToBattery() == null || carBaseInfo.getVolToBattery().isEmpty()) {
            return getBatteryFromLongBitVol(vol);
        }
        return getIndexFromList(carBaseInfo.getVolToBattery(), vol);
    }

    public static void test() {
        new Thread(() -> {
            CarBaseInfo carBaseInfo = CarDataManager.getInstance().getmCarBaseInfoResponse().getData().get(0);
            int min = carBaseInfo.getVolToBattery().get(0);
            int max = carBaseInfo.getVolToBattery().get(carBaseInfo.getVolToBattery().size() - 1);
            for (int i = 0; i < 100; i++) {
                int tmpVol = (int) (min + Math.random() * (max - min));
                Log.e("carBaseInfo", tmpVol + "   " + getIndexFromList(carBaseInfo.getVolToBattery(), tmpVol));
            }
        }).start();
    }

    /**
     * Expects a non-empty list in ascending order. Values at or below the first entry give 0,
     * values at or above the last give 100, and otherwise the result is the index of the first
     * entry not below num. Example: for [3000, 3100, 3200] and 3050, the loop matches at i = 0 and
     * returns 1.
     */
    private static int getIndexFromList(List<Integer> intList, int num) {
        int size = intList.size();
        if (num <= intList.get(0)) {
            return 0;
        }
        if (num >= intList.get(size - 1)) {
            return 100;
        }
        for (int i = 0; i < size - 1; i++) {
            if (num > intList.get(i) && num <= intList.get(i + 1)) {
                return i + 1;
            }
        }
        return 100;
    }

    public static List<Integer> getIntListByStr(String tmpStr) {
        List<Integer> result = new ArrayList<>();

        // A null string or any element that is not an integer ends parsing, keeping the values
        // read so far: "1,2,x,4" yields [1, 2].
        try {
            String[] tmp = tmpStr.split(",");
            for (int i = 0; i < tmp.length; i++) {
                result.add(Integer.parseInt(tmp[i]));
            }
        } catch (Exception e) {

        }
        return result;
    }

    public static void showJumpSettingDialog(Activity context) {
        // The message differs for SDK levels below 31; the positive button opens this app's
        // details settings screen, falling back to the general settings screen if that launch
        // throws, and the negative button only dismisses.
        CommonDialogManager.showAlert(context, "", Build.VERSION.SDK_INT <31?context.getString(R.string.tips_for_update_permission_s1):context.getString(R.string.tips_for_update_permission_s), (dialog, which) -> {
            try {
                Uri packageURI = Uri.parse("package:com.lordanor.leaperkim");
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                context.startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                context.startActivity(intent);
            }
        }, (dialog, which) -> {

        }, context.getString(R.string.setting), context.getString(R.string.cancel));
    }

    /**
     * new BigDecimal(float) takes the exact binary value of the float, so a value whose decimal
     * form is a tie may round either way depending on its binary approximation.
     */
    public static float getFormatFloat(float number) {
        // 四舍五入保留一位小数
        BigDecimal b = new BigDecimal(number);
        return b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static float getFormatFloat(float number, int bit) {
        // 四舍五入保留 bit 位小数
        BigDecimal b = new BigDecimal(number);
        return b.setScale(bit, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static float add(float v1, float v2) {
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.add(b2).floatValue();
    }

    public static float sub(float v1, float v2) {
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.subtract(b2).floatValue();
    }

    public static float mul(float v1, float v2) {
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.multiply(b2).floatValue();
    }

    public static float div(float v1, float v2, int scale) {
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        // Rounds the quotient to scale decimal places with HALF_UP; a zero divisor makes
        // BigDecimal throw ArithmeticException.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static String millSecondConvertHourMinSecond(long ms) {
        String durationStr;
        // Whole seconds are kept before formatting. Example: 3725000 ms becomes 3725 s, giving
        // hour 1 → "01:", 3725 % 3600 / 60 = 2 → "02:" and 3725 % 60 = 5 → "05", so "01:02:05".
        // Hours of 100 or more print with all their digits.
        ms /= 1000;
        if (ms < 0) {
            durationStr = "00:00:00";
        } else {
            long hour = ms / 3600;
            durationStr = hour > 0 ? (hour < 10 ? "0" + hour : hour) + ":" : "00:";
            durationStr += (ms % 3600 / 60 < 10 ? "0" + ms % 3600 / 60 : ms % 3600 / 60) + ":";
            durationStr += (ms % 60 < 10 ? "0" + ms % 60 : ms % 60);
        }
        return durationStr;
    }

    public static boolean isNetWorkConnected() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getInst().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // No active network gives false, not an exception.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Returns the source bytes followed by their 4-byte CRC32, so the result is 4 bytes longer
     * than the input.
     */
    public static byte[] crc32Encode(byte[] source) {
        byte[] crc32Bytes = get4byteCRC(source);

        byte[] result = new byte[source.length + crc32Bytes.length];
        System.arraycopy(source, 0, result, 0, source.length);
        System.arraycopy(crc32Bytes, 0, result, source.length, crc32Bytes.length);
        return result;
    }

    public static byte[] get4byteCRC(byte[] source) {
        byte[] crc32Bytes = new byte[4];
        CRC32 crc32 = new CRC32();
        crc32.update(source);
        // The 32-bit checksum is written big-endian, with the highest byte first.
        crc32Bytes[0] = (byte) ((crc32.getValue() & 0xFF000000) >> 24);
        crc32Bytes[1] = (byte) ((crc32.getValue() & 0xFF0000) >> 16);
        crc32Bytes[2] = (byte) ((crc32.getValue() & 0xFF00) >> 8);
        crc32Bytes[3] = (byte) ((crc32.getValue() & 0xFF));
        return crc32Bytes;
    }

    /**
     * Takes epoch milliseconds and formats them in the device's default time zone; the next three
     * methods take epoch seconds instead.
     */
    public static String formatTime(long time) {
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return sf.format(d);
    }

    public static String formatTimeWithSeconds(long time) {
        Date d = new Date(time * 1000);
        // The embedded newline splits the date and the time onto two lines.
        SimpleDateFormat sf = new SimpleDateFormat("yy-MM-dd\nHH:mm:ss", Locale.ENGLISH);
        return sf.format(d);
    }

    public static String formatTimeWithSecondsWithoutN(long time) {
        Date d = new Date(time * 1000);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return sf.format(d);
    }


    public static String formatTimeLogName(long time) {
        Date d = new Date(time * 1000);
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        return sf.format(d);
    }

    public static List<Float> arrToList(float[] arr) {
        List<Float> result = new ArrayList<>();
        for (float f : arr) {
            result.add(f);
        }
        return result;
    }

    public static byte[] getTimeBytes() {
        // A fixed 7-byte prefix is followed by one byte each for year, month, day, hour, minute,
        // second and zone offset.
        byte[] bytes = new byte[14];
        bytes[0] = 0x4C;
        bytes[1] = 0x64;
        bytes[2] = 0x41;
        bytes[3] = 0x70;
        bytes[4] = 0x12;
        bytes[5] = 0x00;
        bytes[6] = 0x05;

        Calendar rightNow = Calendar.getInstance();

        // The year is stored as an offset from 2000 so that it fits in one byte.
        int year = rightNow.get(Calendar.YEAR) - 2000;
        // Calendar.MONTH counts from zero, so one is added to give 1–12.
        int month = rightNow.get(Calendar.MONTH) + 1;
        int day = rightNow.get(Calendar.DAY_OF_MONTH);
        int hour = rightNow.get(Calendar.HOUR_OF_DAY);
        int minute = rightNow.get(Calendar.MINUTE);
        int second = rightNow.get(Calendar.SECOND);
        TimeZone tz = TimeZone.getDefault();
        // Integer division keeps whole hours only, and getRawOffset() leaves out daylight saving;
        // a +5:30 zone is sent as 5.
        int offset = tz.getRawOffset() / 3600000;
        bytes[7] = (byte) year;
        bytes[8] = (byte) month;
        bytes[9] = (byte) day;
        bytes[10] = (byte) hour;
        bytes[11] = (byte) minute;
        bytes[12] = (byte) second;
        bytes[13] = (byte) offset;

        return bytes;
    }


    /**
     * A piecewise linear map from voltage to 0–100, with each band starting at a fixed base level.
     * Example: 8000 gives (8000 − 7560) × 0.0295 = 12.98, truncated to 12, while 8320 gives 13 +
     * 320 × 0.0375 = 25.
     */
    public static int getBatteryFromLongBitVol(int vol) {
        int battery = 0;
        if (vol <= 7560) {
            battery = 0;
        } else if (vol <= 8000) {
            battery = (int) ((vol - 7560) * 0.0295f);
        } else if (vol <= 8320) {
            battery = 13 + (int) ((vol - 8000) * 0.0375f);
        } else if (vol <= 8570) {
            battery = 25 + (int) ((vol - 8320) * 0.052f);
        } else if (vol <= 8820) {
            battery = 38 + (int) ((vol - 8570) * 0.048f);
        } else if (vol <= 9048) {
            battery = 50 + (int) ((vol - 8820) * 0.057f);
        } else if (vol <= 9336) {
            battery = 63 + (int) ((vol - 9048) * 0.0417f);
        } else if (vol <= 9660) {
            battery = 75 + (int) ((vol - 9336) * 0.037f);
        } else if (vol <= 10000) {
            battery = 87 + (int) ((vol - 9660) * 0.0382f);
        } else {
            battery = 100;
        }
        return battery;
    }

    /**
     * Maps RSSI in dBm to levels 3 down to 0 in 10 dBm steps: −65 gives 2, and anything below −80
     * gives 0.
     */
    public static byte getBleLevel(int rssi) {
        if (rssi >= -60) {
            return 3;
        } else if (rssi >= -70) {
            return 2;
        } else if (rssi >= -80) {
            return 1;
        }
        return 0;
    }
}
