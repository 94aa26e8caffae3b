package com.talrero.portal.system.boot;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.core.ConnectionManager;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BuildVersion;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.runtime.RuntimeUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortalBootManager implements IInitializable
{
	private static Logger logger = LoggerFactory.getLogger(PortalBootManager.class);

	/*
	 * Row types stored in TBLPORTALVERSION
	 */
	static final int TYPE_BOOT = 1;
	static final int TYPE_CURRENT_VERSION = 2;
	static final int TYPE_PREVIOUS_VERSIONS = 3;

	private static final int SQL_DELAY_THRESHOLD = Integer.getInteger("sql.delay.threshold", 20);

	/* (non-Javadoc)
	 * @see com.talrero.portal.system.init.IInitializable#init(com.talrero.portal.system.IComponentData, java.lang.String)
	 */
	public void init(IComponentData componentData, String phase) throws InitializationException
	{
		try
		{
			PortalBootManager.verifyPortalBoot();
		}
		catch (PortalException e)
		{
			throw new InitializationException(e, 2);
		}
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.system.init.IInitializable#shutdown()
	 */
	public void shutdown()
	{
		// Nothing to do here
	}
	
	/**
	 * Compare the build version to the dir version to ensure they match.
	 * 
	 * @throws PortalException if the versions do not match. 
	 */
	public static void verifyPortalBoot() throws PortalException
	{
		// The version check is skipped inside an OSGi container runtime.
		if (PortalSystem.isContainer() && RuntimeUtil.isInOsgiRuntime()) {
			return;
		}
		
		
		// Compare the Build version against the most recently seen boot. 
		PortalVersionInfo dbVersion = getCurrentVersion();
		// A recorded version with no build version to compare against is treated as a mismatch.
		if (dbVersion != null && !BuildVersion.isInitialized())
		{
			throw new PortalException(com.talrero.portal.resources.System.class, "POP.005.0021");
		}
		
		// If we were unable to read initialize version, let's check if database is empty. This should mean that we running first time. 
		if (dbVersion == null)
		{
			// check that there are less than threshold entries within the TBLXTYPE table.  If table has more, then we likely have
            // previous installation.  Such check is not perfect but will suffice.
			
            int TBLXTYPE_CHECK = 20;
            try (ISqlWorker worker  = DataManager.createWorker())
			{
				ResultSet rs = worker.executeQuery("SELECT count(*) FROM TBLXTYPE");
	            int count = 0;
				if (rs.next()) {
	                count = rs.getInt(1);
				}
	            
	            if (count > TBLXTYPE_CHECK)
	            {
	            	throw new PortalException(com.talrero.portal.resources.System.class, "POP.005.0021");
	            }
			}
			catch (Exception e)
			{
				throw PortalException.reuseOrWrapException(e);
			}
		}
			
		
		// Done if we don't have a previous boot (e.g. first time running)
		if (dbVersion != null && !StringTools.stripLastSegment(dbVersion.getPortalInstallVersion(),".").equals(StringTools.stripLastSegment(BuildVersion.getBuildVersion(),".")))
		{
			throw new PortalException(com.talrero.portal.resources.System.class, "POP.005.0022", new Object[] {dbVersion.getPortalInstallVersion(), BuildVersion.getBuildVersion()});
		}
	}
	
	/**
     * is the in memory init mode active?
     * 
     * @return true or false
     * @throws InitializationException
     */
    public static Boolean isInMemoryInit() throws InitializationException
    {
    	// A recorded current version means this is not a first initialization.
    	if( getCurrentVersion() != null )
    	{
    		// if current version is set, then we are not initializing
    		return false;
    	}
    	
    	boolean isInMemoryInit = false;
    	// Derby never uses in-memory init.
    	if( ConnectionManager.getConnInfo(null).getServerType().equals("derby"))
    	{
    		return false;
    	}
    	
        // An explicit IN_MEMORY_INIT_MODE setting wins over probing; probing happens only in a
        // container.
        if (PortalSystem.IN_MEMORY_INIT_MODE != null)
        {
            isInMemoryInit = PortalSystem.IN_MEMORY_INIT_MODE.equalsIgnoreCase("true");
        }
        else if (PortalSystem.isContainer())
        {
        	isInMemoryInit = probeForInMemoryInit();
        }

        return isInMemoryInit;
    }
    
    /**
     * probe db for in-memory mode by sampling latency of key tables.
     * 
     * @return true or false
     * @throws InitializationException
     */
	private static boolean probeForInMemoryInit() throws InitializationException
	{
		// Scans each table and returns true as soon as the running average exceeds the threshold.
		// Example: with a threshold of 20 ms, scans of 10 ms and 35 ms give an average of 22.5, so
		// it returns true.
		List<Long> execTimes = new ArrayList<>();
		List<String> tables = Arrays.asList(new String[]{"TBLLANG", "TBLTHING", "TBLTHINGNAME", "TBLREL_CONTAINER","COMPONENT_EVENT","TBLREL_THING", "TBLACL", "TBLTYPE", "TBLXTYPE", "TBLINFO"});
		try (final ISqlWorker worker = DataManager.createWorker())
		{
			for (String table : tables) 
			{
				final long start = System.currentTimeMillis();
				worker.executeQuery("SELECT * FROM "+table);
				execTimes.add(System.currentTimeMillis()-start);
				// Each time is cast to int before summing; this is fine for millisecond timings.
				double currAvg = execTimes.stream().mapToInt(Long::intValue).sum()/(double)execTimes.size();
				if( currAvg > SQL_DELAY_THRESHOLD )
				{
					return true;
				}
			}
		}
		catch (SQLException | ServerBusyException | DeadlockException e)
		{
			throw new InitializationException(e, 2);
		}
		
		return false;
	}

	/**
	 * Get the value used for the most recent boot. 
	 * 
	 * @return the portal boot flag value
	 */
	public static String getBootFlag()
	{
		List<PortalVersionInfo> versions = getInfoByType(TYPE_BOOT);
		if (versions.size() > 0)
		{
			return versions.get(0).getPortalInstallVersion();
		}

		return null;
	}
	
	/**
	 * Store the value used for the most recent boot. 
	 * 
	 * @param value The value used for this most recent boot.
	 */
	public static void setBootFlag(String value)
	{
		try (ISqlWorker worker  = DataManager.createWorker())
		{
			// This only updates an existing boot row and never inserts one; any failure is
			// silently ignored.
			worker.executeUpdate("UPDATE TBLPORTALVERSION SET NAME = ? WHERE TYPE = ?",new Object[] {value, Integer.valueOf(TYPE_BOOT)},null);
		}
		catch (Exception e)
		{
			// Nothing to do here
		}
	}
	
	/**
	 * Get the currently recorded version
	 * @return currently recorded version or null if not set
	 */
	public static PortalVersionInfo getCurrentVersion()
	{
		List<PortalVersionInfo> versions = getInfoByType(TYPE_CURRENT_VERSION);
		if (versions.size() > 0)
		{
			return versions.get(0);
		}

		return null;
	}

	public static List<PortalVersionInfo> getPreviousVersions()
	{
		return getInfoByType(TYPE_PREVIOUS_VERSIONS);
	}

	
	
	/**
	 * Replace the current portal version with a new one
	 * @param newVersion The current version
	 */
	public static void updateCurrentVersion(String newVersion)
	{
		// Trimmed because stored names are trimmed on read, so the equality check compares like
		// with like.
		newVersion = newVersion.trim();
		//Get previous version as it already exists
		PortalVersionInfo currentVersionInfo = getCurrentVersion();
		String currentVersion = (currentVersionInfo != null) ? currentVersionInfo.getPortalInstallVersion() : "No current version";

		if (currentVersionInfo == null || !newVersion.equals(currentVersion))
		{
			logger.info("Updating current installed version to " + newVersion + ", previous version was " + currentVersion);

			List<PortalVersionInfo> previousVersions = getPreviousVersions();

			// This relies on PortalVersionInfo.equals comparing only the version string; a null
			// current version is never contained.
			boolean currentInPrevious = previousVersions.contains(currentVersionInfo);
			
			boolean isLibraryMode = PortalSystem.isLibraryMode();
			try (ISqlWorker worker  = DataManager.createWorker())
			{
				final SourceType sourceType = isLibraryMode ? SourceType.CDS : SourceType.MWS;
			
				// update current to previous
				if (currentInPrevious)
				{
					logger.debug("Updating previous version for " + currentVersion + " to a new timestamp");
					worker.executeUpdate("UPDATE TBLPORTALVERSION SET CREATED = ? WHERE TYPE = ? AND NAME = ?",new Object[] {System.currentTimeMillis(), Integer.valueOf(TYPE_PREVIOUS_VERSIONS), currentVersion},null);
				}
				else
				{
					logger.debug("Changing type to previous for  " + currentVersion);
					// Otherwise the current row is retyped as previous, so the DELETE below
					// removes nothing.
					worker.executeUpdate("UPDATE TBLPORTALVERSION SET TYPE = ? WHERE TYPE = ?",new Object[] {Integer.valueOf(TYPE_PREVIOUS_VERSIONS), Integer.valueOf(TYPE_CURRENT_VERSION)},null);
				}
				// Delete current and add new current
				worker.executeUpdate("DELETE FROM TBLPORTALVERSION WHERE TYPE = ?", new Object[] {Integer.valueOf(TYPE_CURRENT_VERSION)}, null);
				// The INSERT depends on column order: type, name, created, source.
				worker.executeUpdate("INSERT INTO TBLPORTALVERSION VALUES (?, ?, ?, ?)",new Object[] {Integer.valueOf(TYPE_CURRENT_VERSION), newVersion, System.currentTimeMillis(), sourceType.toString()},null);
			}
			catch (Exception e)
			{
				// Failures are logged but not rethrown, so startup goes on with the old version
				// recorded.
				logger.error("Cannot update current installed version to " + newVersion);
			}
		}
	}

	
	
	public enum SourceType
	{
		MWS, CDS;
	}
	
	private static List<PortalVersionInfo> getInfoByType(int type)
	{
		try (ISqlWorker worker  = DataManager.createWorker())
		{
			// Rows come oldest first, so callers taking get(0) get the earliest row of that type.
			ResultSet rs = worker.executeQuery("SELECT * FROM TBLPORTALVERSION WHERE TYPE = ? ORDER BY CREATED",new Object[] {Integer.valueOf(type)},null);
			List<PortalVersionInfo> result = new ArrayList<PortalVersionInfo>();
			while (rs.next())
			{
				String installVersion = (rs.getString(2) != null) ? rs.getString(2).trim() : "";
				Date installDate = new Date(rs.getLong(3));
				String sourceType = "";
				// The SOURCE column is checked for because it may not exist in the table; it is
				// left empty when absent.
				if (hasColumn(rs, "SOURCE"))
				{
					sourceType  = (rs.getString(4) != null) ? rs.getString(4).trim() : "";
				}
				result.add( new PortalVersionInfo(installVersion, installDate,sourceType));
			}
			
			return result;
		}
		catch (Exception e)
		{
			// Any database error reads as "no rows", which callers treat as no recorded version.
			return Collections.emptyList();
		}
	}
	
	private static boolean hasColumn(ResultSet rs,String columnName) throws SQLException
	{
		ResultSetMetaData rsmd = rs.getMetaData();
		int columns = rsmd.getColumnCount();
	    for (int x = 1; x <= columns; x++)
	    {
	        if (columnName.equals(rsmd.getColumnName(x)))
	        {
	            return true;
	        }
	    }
	    return false;
	}

}
