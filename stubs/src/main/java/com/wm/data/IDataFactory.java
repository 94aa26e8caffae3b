/*
 * Stand-in for com.wm.data.IDataFactory of the integration server client, which no public registry
 * serves: creates empty pipelines.
 */
package com.wm.data;

public class IDataFactory
{
	public static IData create()
	{
		return new Pipeline();
	}
}
