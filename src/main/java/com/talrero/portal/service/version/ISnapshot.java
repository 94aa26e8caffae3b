/*
 * Read-only view of one snapshot within a branch: its id, name, time, index, neighbours through
 * getNext and getPrev, owning branch, syncs and the resource versions it holds. List methods page
 * through offset and limit.
 */
package com.talrero.portal.service.version;

import java.sql.Time;
import java.util.List;

public interface ISnapshot {
	
	/**
	 * ORIGIN values are 1001 to 1003, the same numbers as the update-type constants of
	 * IVersionService, so the two sets cannot be told apart by value.
	 */
	public final static int ORIGIN_ALL = 1001; 
	public final static int ORIGIN_REF = 1002; 
	public final static int ORIGIN_CREATED = 1003; 
	
	public String getId() throws VersionException;
		
	public String getName() throws VersionException;
	
	public Time getTime() throws VersionException;
	
	public long getIndex() throws VersionException;
	
	public ISnapshot getNext() throws VersionException;

	public ISnapshot getPrev() throws VersionException;
	
	public IBranch getBranch() throws VersionException;
	
	public List<ISync> getSourceSyncs(int offset, int limit) throws VersionException;	 
	
	/**
	 * This two-argument form returns ISync entries, while the four-argument overload returns
	 * IVersion entries.
	 */
	public List<ISync> getVersions(int offset, int limit) throws VersionException;	 
	public List<IVersion> getVersions(int type, String resFilter, int offset, int limit) throws VersionException;
	public List<IVersion> getRootVersions(int offset, int limit) throws VersionException;
	
	
	public boolean hasResource(IResource resource) throws VersionException;
	public IVersion getVersionFor(IResource resource) throws VersionException;
	
	
}
