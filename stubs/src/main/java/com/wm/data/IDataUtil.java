/*
 * Stand-in for com.wm.data.IDataUtil of the integration server client, which no public registry
 * serves: typed look-ups of a key in a pipeline, searched from its first pair.
 */
package com.wm.data;

public class IDataUtil
{
	/**
	 * The value under the key if it is an IData, else null.
	 */
	public static IData getIData(IDataCursor cursor, String key)
	{
		Object value = find(cursor, key);
		return value instanceof IData ? (IData) value : null;
	}

	/**
	 * A Boolean value as is, a String value parsed ("true" in any case), false otherwise.
	 */
	public static boolean getBoolean(IDataCursor cursor, String key)
	{
		Object value = find(cursor, key);
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue();
		return value instanceof String && Boolean.parseBoolean(((String) value).trim());
	}

	private static Object find(IDataCursor cursor, String key)
	{
		if (cursor == null || key == null || !cursor.first())
			return null;
		do
		{
			if (key.equals(cursor.getKey()))
				return cursor.getValue();
		} while (cursor.next());
		return null;
	}
}
