/*
 * Stand-in for com.pcbsys.nirvana.nJMS.Constants of the UM messaging client, which no public
 * registry serves. The global store capacity comes from the system property "GlobalStoreCapacity";
 * zero or less (also when unset or not a number) means no global limit.
 */
package com.pcbsys.nirvana.nJMS;

public class Constants
{
	public static final String GLOBAL_STORE_CAPACITY_PROP = "GlobalStoreCapacity";

	public static int getGlobalStoreCapacity()
	{
		return Integer.getInteger(GLOBAL_STORE_CAPACITY_PROP, 0);
	}
}
