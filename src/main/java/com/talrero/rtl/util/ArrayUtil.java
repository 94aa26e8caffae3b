package com.talrero.rtl.util;

/**
 * ArrayUtil.java - general utils for working with arrays
 * 
 */
public class ArrayUtil {

	/**
	 * Extends an existing array by specified amount.
	 * 
	 * @param array
	 *            the array to be extended
	 * @param additionalLength
	 *            the additional length requested. The extended array will be at
	 *            least this much bigger than the original one.
	 * 
	 * @return an array with the additional length and the original elements
	 */
	public static long[] extend(long[] array, int additionalLength) {
		// Trailing new elements are zero; a negative additionalLength larger than the length
		// throws.
		long[] newarray = new long[array.length + additionalLength];
		System.arraycopy(array, 0, newarray, 0, array.length);
		return newarray;
	}
	/**
	 * Resize an array into an array of specified length. The new array will be
	 * cropped if its length is less than the original array length.
	 * 
	 * @param array
	 *            the array to be resized
	 * @param newLength
	 *            the new length for the array
	 * 
	 * @return an array with the new length and the original elements
	 */
	public static long[] resize(long[] array, int newLength) {
		long[] newarray = new long[newLength];
		// Copies the shorter of the two lengths, e.g. resizing length 5 to 3 keeps the first 3
		// elements.
		int copySize = newLength;
		if (array.length < newLength) {
			copySize = array.length;
		}
		System.arraycopy(array, 0, newarray, 0, copySize);
		return newarray;
	}
	/**
	 * Append an element to an array. If necessary, array is extended by the
	 * given increment. The extended array is returned by this method.
	 * 
	 * @param array
	 *            the array to append to.
	 * @param pos
	 *            the position to write the new value, should be 1+ array's last
	 *            element pos.
	 * @param value
	 *            the value to be added to array.
	 * @param incrementSize
	 *            the number of extra elements to add to the array if needed to
	 *            accomodate the add operation.
	 * @return an array with one more element that the one submitted.
	 */
	public static long[] append(long[] array, int pos, long value,
			int incrementSize) {
		// Only extends when pos is past the end; the caller must keep the returned array, as it
		// may be a new one.
		if (pos >= array.length) {
			array = extend(array, incrementSize);
		}
		// If incrementSize is too small to reach pos, this throws ArrayIndexOutOfBoundsException.
		array[pos] = value;
		return array;
	}
	
	/**
	 * Determines if the submitted value is in the submitted array.
	 * 
	 * @param values - the array to search.
	 * @param value - the value to search for.
	 * 
	 * @return true if value is in the array.  false if not.
	 */
	public static boolean contains(long[] values, long value)
	{
		// A null array is treated as containing nothing.
		if (values == null)
			return false;
		for (int x = 0; x < values.length; x++)
			if (values[x] == value)
				return true;
		return false;
	}
	
	/**
	 * Given a 4-byte integer, figure out which bit is set (i.e.,
	 * has a value of 1).  It is assumed that only one bit is set
	 * in the int (if more than one is set, only the first is
	 * found).
	 */
	public static int getBitIndex(int bitmask)
	{
		int index = 0;
		// A zero bitmask never sets the low bit, so this loop never ends; the caller must pass a
		// nonzero value.
		while ((bitmask & 0x1) == 0)
		{
			// Arithmetic shift keeps the sign bit, so a mask with only the top bit set still ends
			// at index 31.
			bitmask = bitmask >> 1;
			index++;
		}
		return index;
	}	
}
