/*
 * Stand-in for com.wm.data.IDataCursor of the integration server client, which no public registry
 * serves: a position in an IData pipeline. A new cursor stands before the first pair, so next()
 * moves it onto the first one.
 */
package com.wm.data;

public interface IDataCursor
{
	/** Moves to the first pair; false when the pipeline is empty. */
	boolean first();

	/** Moves to the next pair; false when there is none. */
	boolean next();

	String getKey();

	Object getValue();

	/** Inserts a pair after the current position and moves onto it. */
	void insertAfter(String key, Object value);

	/** Releases the cursor; it cannot be used afterwards. */
	void destroy();
}
