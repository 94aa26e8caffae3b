package com.talrero.bpm.noodle;

import java.util.List;

/**
 * A workspace stored in the JCR repository.
 */
public interface IWorkspace
{
	public String getName() throws Exception;

	public String getOwnerUID() throws Exception;

	/**
	 * Holds one entry per share of this workspace.
	 */
	public List<IShareInfo> getShares() throws Exception;
}
