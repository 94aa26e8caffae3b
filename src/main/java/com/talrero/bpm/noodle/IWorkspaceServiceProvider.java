package com.talrero.bpm.noodle;

import javax.jcr.Session;

/**
 * Looks workspaces up in the JCR repository through the session set on it.
 */
public interface IWorkspaceServiceProvider
{
	/**
	 * Lookups run through the session set here, so set it before calling getWorkspaceByID.
	 */
	public void setJcrSession(Session session);

	public IWorkspace getWorkspaceByID(String workspaceID) throws Exception;
}
