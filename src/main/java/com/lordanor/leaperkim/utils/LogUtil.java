/*
 * Provides logging entry points named after the android.util.Log levels. Every body is empty, so
 * each call does nothing, whatever its arguments.
 */
package com.lordanor.leaperkim.utils;

public class LogUtil {

	/**
	 * A constant flag that callers can test; none of the methods below reads it.
	 */
	public static final boolean isPrintLog = false;

	public static void d(String TAG) {
	}

	public static void d(String TAG, String msg) {
	}

	public static void d(String TAG, String msg, Throwable e) {
	}

	public static void e(String TAG, String msg) {
	}

	public static void e(String TAG, String msg, Throwable e) {
	}
	public static void v(String TAG, String msg) {
	}

	public static void v(String TAG, String msg, Throwable e) {
	}
	public static void i(String TAG, String msg) {
	}

	public static void i(String TAG, String msg, Throwable e) {
	}
	public static void w(String TAG, String msg) {
	}

	public static void w(String TAG, String msg, Throwable e) {
	}
	public static void println(String msg) {
	}
}
