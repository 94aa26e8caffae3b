/*
 * Installs language packs packaged as WAR archives by reusing the LpInstallService flow with three
 * changes. prepare first expands only the WEB-INF/xmlImport entries of the archive into the temp
 * folder, then runs the parent prepare against war_lp.component.xml. deploy and register do
 * nothing, so the parent's JSP registration, xmlImport folder and SQL script are all skipped. The
 * XML import instead runs in updateMwsResources, which _install calls after the parent steps
 * unless the install is optimized.
 */
package com.talrero.portal.service.install.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.install.IInstallService;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * This class is a service to install war language pack.
 * 
 * <p>
 * This is similar to the {@link LpInstallService} but it imports the xml data from the WEB-INF/xmlImport folder of
 * the war file.
 */
@Component(service = IInstallService.class, property = { "name:String=war_lp", "category:String=services" }, immediate = true)
public class WarLpInstallService extends LpInstallService
{

	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException
	{
		super.activate(config);
	}

	@Override
	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}
	
	@Override
	protected void _install(String componentLocation, Map<String, Object> properties) throws PortalException
	{
		super._install(componentLocation, properties);
		// Uses the same optimized-install condition under which the parent skips register.
		if (!isOptimizedInstall(properties))
			updateMwsResources(properties);
	}

	@Override
	protected String getComponentDescriptorFileName()
	{
		return "war_lp.component.xml"; // NON-NLS
	}

	@Override
	protected boolean prepare(Map<String, Object> properties) throws PortalException
	{
		// extract the WEB-INF/xmlImport from the war file into the temp folder.
		String archiveFileName = (String) properties.get("component.archive");
		String outputFolder = new File((String) properties.get("temp.folder")).getAbsolutePath();
		try
		{
			// Only entries whose name contains "WEB-INF/xmlImport/", such as
			// "WEB-INF/xmlImport/labels.xml", are extracted; the extraction happens before the
			// parent prepare runs.
			FileUtil.expandArchive(archiveFileName, outputFolder, new FilenameFilter()
			{
				@Override
				public boolean accept(File dir, String name)
				{
					if (name.contains("WEB-INF/xmlImport/"))
					{
						return true;
					}
					return false;
				}

			});
		}
		catch (IOException e)
		{
			throw PortalException.reuseOrWrapException(e);
		}

		return super.prepare(properties);
	}

	// Left empty so that neither the base deploy nor the JSP registration runs for WAR language
	// packs.
	@Override
	protected void deploy(Map<String, Object> properties) throws PortalException
	{
	}

	// Left empty so that the parent's xmlImport folder and db install.sql are not used.
	@Override
	protected void register(Map<String, Object> properties) throws PortalException
	{
	}

	@Override
	protected void updateMwsResources(Map<String, Object> properties) throws PortalException
	{
		// The same recursive importXML as the parent, pointed at the folder that prepare
		// extracted.
		File file = new File((String) properties.get("temp.folder"), "WEB-INF/xmlImport"); // NON-NLS-1
		if (file.exists())
		{
			String locale = (String) properties.get("locale");
			importXML(file, locale);
		}
	}

	
}
