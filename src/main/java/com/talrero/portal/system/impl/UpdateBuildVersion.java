package com.talrero.portal.system.impl;

import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.boot.PortalBootManager;
import com.talrero.portal.system.boot.StartupManager;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * Updates the build version configuration and the current version known to the boot manager,
 * then removes the upgrade marker file. Does nothing in interop mode.
 */
public class UpdateBuildVersion implements IInitializable {

	@Override
	public void init(IComponentData data, String phase)
			throws InitializationException {
		// In interop mode neither the configs nor the boot manager's current version are touched,
		// and the upgrade marker stays in place.
		if (StartupManager.isInteropMode())
			return;

		BuildVersion.updateConfigs();
		// The configs are updated first, so the current version is recorded only after the config
		// step returns without an exception.
		PortalBootManager.updateCurrentVersion(BuildVersion.getInstalledVersion());
		
		// delete .upgrade file if exists
		try {
			// A missing marker file or a failed delete is ignored; only the path lookup can throw,
			// and that is swallowed too.
			new File(FileUtil.getRealLocation("config/.upgrade")).delete();
		} catch (IOException e) {
			//  do nothing
		}
	}

	@Override
	public void shutdown()
	{
		return;
	}
	
}
