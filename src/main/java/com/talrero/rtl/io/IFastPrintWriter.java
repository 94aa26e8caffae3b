package com.talrero.rtl.io;

import java.io.OutputStream;

/**
 * Highly Optimized IO couple
 */
public interface IFastPrintWriter
{
	/**
	 * This is used only internally and must not be called from external parties
	 */
	public static interface IWrappedOutputStream
	{
		/**
		 * Gives access to the raw stream underneath a fast writer wrapper.
		 */
		public OutputStream getOutputStream();
	}

	/**
	 * This is used only internally and must not be called from external parties
	 */
	public OutputStream getOutputStream();
}
