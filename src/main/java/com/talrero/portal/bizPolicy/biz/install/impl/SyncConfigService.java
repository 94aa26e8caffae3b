/*
 * Reuses the SyncAppsService scheduling but runs the "syncConfig" command, and only when a configs
 * volume exists.
 */
package com.talrero.portal.bizPolicy.biz.install.impl;

import com.talrero.portal.system.PortalSystem;

import java.nio.file.Path;

public class SyncConfigService extends SyncAppsService {
    String getSyncFolder() {
    	return "syncConfig";
    }
    
    Path getVolume() {
		return PortalSystem.getContainerConfig().getConfigsVolume();    	
    }

}
