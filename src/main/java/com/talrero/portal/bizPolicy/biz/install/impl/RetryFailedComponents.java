/*
 * During initialisation, copies each file from the "failed" subfolder of the deploy location back
 * into the deploy folder and then deletes the failed folder. The method returns early when either
 * folder is missing or the failed folder is empty. An IOException stops processing and is
 * swallowed, so initialisation never fails because of this step.
 */
package com.talrero.portal.bizPolicy.biz.install.impl;

import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;

import java.io.File;
import java.io.IOException;

public class RetryFailedComponents implements IInitializable
{
	public void init(IComponentData data, String phase) throws InitializationException
	{
		
		try
		{
			File deployDir = new File(FileUtil.getRealLocation("deploy:/"));
			File failedDeployFir = new File(deployDir, "failed");
			if (!deployDir.exists() || !failedDeployFir.exists())
				return;

			// listFiles returns null when the path is not a readable directory; that case is
			// treated the same as an empty folder.
			File[] failed = failedDeployFir.listFiles();
			if (failed == null || failed.length == 0)
				return;

			for (int i = 0; i < failed.length; i++)
				FileUtil.copyFile(failed[i].getAbsolutePath(), new File(deployDir, failed[i].getName()).getAbsolutePath(), true);
			
			failedDeployFir.delete();
		}
		catch(IOException ignored)
		{
		}
		return;
	}

	public void shutdown() {
		// no action needed
	}
}
