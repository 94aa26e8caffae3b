/*
 * Stand-in for com.pcbsys.nirvana.client.nStoreProperties of the UM messaging client, which no
 * public registry serves: the storage settings of a queue or channel.
 */
package com.pcbsys.nirvana.client;

public class nStoreProperties
{
	private boolean syncOnEachWrite;
	private boolean honorCapacityWhenFull;
	private boolean performAutomaticMaintenance;

	public void setSyncOnEachWrite(boolean syncOnEachWrite)
	{
		this.syncOnEachWrite = syncOnEachWrite;
	}

	public void setHonorCapacityWhenFull(boolean honorCapacityWhenFull)
	{
		this.honorCapacityWhenFull = honorCapacityWhenFull;
	}

	public void setPerformAutomaticMaintenance(boolean performAutomaticMaintenance)
	{
		this.performAutomaticMaintenance = performAutomaticMaintenance;
	}

	public String toString()
	{
		return "syncOnEachWrite=" + syncOnEachWrite + ", honorCapacityWhenFull=" + honorCapacityWhenFull
				+ ", performAutomaticMaintenance=" + performAutomaticMaintenance;
	}
}
