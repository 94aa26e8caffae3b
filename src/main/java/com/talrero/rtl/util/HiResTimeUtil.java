/*
 * Gives a tick counter and its ticks-per-second rate, taken from a native library once init has
 * loaded it and otherwise from the millisecond clock at 1000 ticks per second. Elapsed seconds are
 * the difference of two counter values divided by the frequency, so 2500 ticks at 1000 gives 2.5
 * seconds.
 */
package com.talrero.rtl.util;

public class HiResTimeUtil 
{
	public static final String SYSPROP_NATIVE_TIMELIB = "dc.timer.library.name";
	public static final String DEFAULT_LIBRARY_NAME = "timer";

	private static boolean s_fInitialized = false;
	private static boolean s_fNativeEnabled = false;

	private HiResTimeUtil() {}

	public static void init() 
	{
		if (!s_fInitialized) {
			String libname = System.getProperty(SYSPROP_NATIVE_TIMELIB);
			if (libname==null) {
				libname = DEFAULT_LIBRARY_NAME;
			}
			try {
				java.lang.System.loadLibrary(libname);
				s_fNativeEnabled = true;
			} catch (UnsatisfiedLinkError e) {
				s_fNativeEnabled = false;
			}
			s_fInitialized = true;
		}
	}

	public static long getCounterValue() 
	{
		return (s_fNativeEnabled)  ?  queryCounterValue()  :  java.lang.System.currentTimeMillis();
	}

	protected static native long queryCounterValue();

	public static long getCounterFrequency() 
	{
		return (s_fNativeEnabled)  ?  queryCounterFrequency()  :  1000;
	}

	protected static native long queryCounterFrequency();

}
