package com.talrero.portal.bizPolicy.impl.upgrade;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.PathUtil;

import java.io.File;
import java.util.List;

/**
 * Active config file exported from one environment to another through MWS_CONFIG table.
 * The config files imported from first environment will not be picked after the import and one can make it
 * pick corresponding config file by placing this upgrade directive.
 * The exported config file extension is ".bak".
  *** REMOVE THIS UPGRADE DIRECTIVE AFTER ONE TIME EXECUTION IS DONE****
 * 
 * It removes activated file from the target environment and the extension will be ".bak"
 * 
 */
public class RemoveConfigFile implements IInitializable 
{
    /**
     * For each listed config file, moves the local copy to a .bak name and renames its MWS_CONFIG
     * row the same way.
     */
    @Override
	public void init(IComponentData data, String upgradeStepStr) throws InitializationException
    {
        try
        {
            // The configFile property may list several names, which are split into a list.
            String configFileName = (String)data.getProperties().get("configFile");

            // If no file will be removed then silently ignore it
            if (StringTools.isEmpty(configFileName))
            {
				// With no configFile property the step does nothing.
				return;
			}

			List<String> files = ListTools.stringToList(configFileName);
            for (String file : files) {
                // The local copy of this file is left in place
                if (!"deployMap.properties".equals(file)) {
                    // Make the activated config file extension '.bak'
                    String serverHome = System.getProperty("server.home");
                    // Paths are resolved under server.home/config; the .bak file replaces any
                    // earlier one.
                    String localConfigDir = PathUtil.appendPath(serverHome, "config");
                    File configFile = new File(localConfigDir, file);
                    if (configFile.exists()) {
                        // Use file name with '.bak'        
                        File backupFile = new File(localConfigDir, file + ".bak");
                        if (backupFile.exists()) {
                            // remove older one
                            backupFile.delete();
                        }
                        // rename with .bak
                        configFile.renameTo(backupFile);
                    }
				}
                // This will rename activated config file into ".bak" inside the table
                ISqlWorker worker = DataManager.createWorker();
                // The table rename runs for every listed file, deployMap.properties included; only
                // its local copy is kept.
                try
                {
                    // An earlier .bak row is deleted first so the rename cannot leave two rows
                    // with the same path.
                    String backupFileName = file + ".bak";
                    // Clean up possibly leftover entries from previous executions,
                    // because we use ".bak" extension all the time
                    worker.executeUpdate("DELETE FROM MWS_CONFIG WHERE FILE_PATH = ?",
                        new Object[]
                            { backupFileName },
                            null);
                    // change activate config file name to ".bak" inside DB
                    worker.executeUpdate("UPDATE MWS_CONFIG SET FILE_PATH = ? WHERE FILE_PATH = ?",
                        new Object[]
                            { backupFileName, file },
                            null);
                }
                finally
                {
                    if (worker != null)
                    {
                        worker.close();
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, a database error included, aborts the step with an initialization
            // error.
            throw new InitializationException(e, 1);
        }
    }

    @Override
	public void shutdown()
    {
    }
}
