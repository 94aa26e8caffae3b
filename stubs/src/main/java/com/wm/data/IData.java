/*
 * Stand-in for com.wm.data.IData of the integration server client, which no public registry serves:
 * a pipeline of ordered key/value pairs, read and written through a cursor.
 */
package com.wm.data;

public interface IData
{
	IDataCursor getCursor();
}
