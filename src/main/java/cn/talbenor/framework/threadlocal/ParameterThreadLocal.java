/*
 * Holds six values of the current request, each in its own static ThreadLocal, with a getter and a
 * setter per value and one clear that empties them all. A value stays on its thread until clear
 * removes it, so a thread that serves another request would otherwise still see the earlier
 * values.
 */
package cn.talbenor.framework.threadlocal;

/**
 * The client's parameters of the request on this thread, set by ParameterFilter and written by
 * LogUtil.
 */
public class ParameterThreadLocal {

	private static final ThreadLocal<String>	os				= new ThreadLocal<String>();
	private static final ThreadLocal<Integer>	iv				= new ThreadLocal<Integer>();
	private static final ThreadLocal<String>	cjjId			= new ThreadLocal<String>();
	private static final ThreadLocal<String>	uid				= new ThreadLocal<String>();
	private static final ThreadLocal<String>	requestId		= new ThreadLocal<String>();
	private static final ThreadLocal<String>	requestChannel	= new ThreadLocal<String>();

	/**
	 * remove drops each entry for this thread rather than storing null, so every getter afterwards
	 * returns null.
	 */
	public static void clear() {
		os.remove();
		iv.remove();
		cjjId.remove();
		uid.remove();
		requestId.remove();
		requestChannel.remove();
	}

	public static String getOs() {
		return os.get();
	}

	public static void setOs(String value) {
		os.set(value);
	}

	/**
	 * Boxed Integer, so an absent value reads as null rather than 0.
	 */
	public static Integer getIv() {
		return iv.get();
	}

	public static void setIv(Integer value) {
		iv.set(value);
	}

	public static String getCjjId() {
		return cjjId.get();
	}

	public static void setCjjId(String value) {
		cjjId.set(value);
	}

	public static String getUid() {
		return uid.get();
	}

	public static void setUid(String value) {
		uid.set(value);
	}

	public static String getRequestId() {
		return requestId.get();
	}

	public static void setRequestId(String value) {
		requestId.set(value);
	}

	public static String getRequestChannel() {
		return requestChannel.get();
	}

	public static void setRequestChannel(String value) {
		requestChannel.set(value);
	}
}
