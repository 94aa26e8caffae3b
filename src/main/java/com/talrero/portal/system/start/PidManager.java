package com.talrero.portal.system.start;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;

/**
 * PidManager
 * <p>
 * Responsible for finding the PID and also creating a writing the PID file to the
 * filesystem.
 */
public class PidManager
{
    /**
     * @return process id of the current JVM. <br/>
     *         -1 if pid is not found.
     */
    public int findPid()
    {
        String jvmId = ManagementFactory.getRuntimeMXBean().getName();
        // Relies on the runtime name having the "pid@host" form; any other form yields -1.
        String[] pidHost = jvmId.split("@");
        if (2 == pidHost.length)
        {
            try
            {
                return Integer.parseInt(pidHost[0]);
            }
            catch (NumberFormatException e)
            {
                return -1;
            }
        }
        return -1;
    }

    /**
     * 
     * @param pid Process id (can not be negative)
     * @param pidFilePath
     * @return true when pid file is created. False otherwise.
     */
    public boolean createPidFile(int pid, String pidFilePath)
    {
        // Negative pids, including -1 from findPid, never produce a file.
        if (pid < 0)
        {
            return false;
        }

        PrintWriter writer = null;
        try
        {
            // Creates or truncates the file; a missing temp folder raises FileNotFoundException
            // and returns false.
            writer = new PrintWriter(pidFilePath);
            writer.write(Integer.toString(pid));
            writer.flush();

            // mark the PID file for automatic deletion after the process dies
            new File(pidFilePath).deleteOnExit();
            return true;
        }
        catch (FileNotFoundException e)
        {
            return false;
        }
        finally
        {
            if (null != writer)
            {
                writer.close();
            }
        }
    }

    /**
     * Saves the given PID in the pid file. pid filename is constructed from
     * system properties.<br/>
     * 
     * @return true if PID file is created successfully.
     */
    public boolean createPidFile(int pid)
    {
        return createPidFile(pid, constructPidFilePath());
    }

    /**
     * Delete the pid file. pid filename is constructed from system properties.<br/>
     * 
     * @return true if the pid file is deleted successfully.
     */
    public boolean deletePidFile()
    {
        return deletePidFile(constructPidFilePath());
    }

    /**
     * @return true when file is deleted, false otherwise.
     */
    public boolean deletePidFile(String pidFilePath)
    {
        return new File(pidFilePath).delete();
    }

    /**
     * Construct the pid file path from 'server.home' or 'portal.home' if server home does not exist
     */
    private String constructPidFilePath()
    {
        // Mirrors the fallbacks in the launcher so start and stop agree on the file location
        // without the launcher having run.
        String serverHome = System.getProperty(StartConstants.PROPERTY_SERVER_HOME_NEW);
        if(null==serverHome) {
            String portalHome = System.getProperty(StartConstants.PROPERTY_PORTAL_HOME_NEW, System.getProperty(StartConstants.PROPERTY_PORTAL_HOME_OLD, ".."));
            String serverName= System.getProperty(StartConstants.PROPERTY_SERVER_NAME, "default");
            
            serverHome = portalHome + "/server/" + serverName;
        }

        return serverHome + "/temp/" + StartConstants.SERVER_PID_FILENAME;
    }
}
