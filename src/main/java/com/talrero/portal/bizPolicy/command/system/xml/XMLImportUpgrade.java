package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.system.impl.BuildVersion;
import com.talrero.portal.system.init.InitializationException;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
	service      = {ICommand.class},
	immediate    = true,
	property = {
		"name:String=xmlImportUpgrade",
		"category:String=system",
		"securityRealm:String=securityrealm.command.restricted",
		"axsrft:Boolean=true"
	}
)
public class XMLImportUpgrade extends XMLImportFiles {

	public static final String COMMAND_NAME = "xmlImportUpgrade";
	
	public XMLImportUpgrade() {
	}

    @Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}
	/** Method deactivate.
	 */
	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}

	/**
	 * The passed in file name might actually be a directory.
	 * In that case find the corresponding version file.
	 * 
	 * @param fileName The file name to parse
	 * @param result   Otherwise add the fileName to the result set.
	 */
	protected void processFile(String fileName, List<String> result) {
		// Runs only during an upgrade; otherwise no file is ever added to the result.
		if (!BuildVersion.isUpgrade()) {
			// This was not an upgrade.
			return;
		}

		File file = new File(fileName);
		if (!file.exists()) {
			return;
		}
		// A directory is resolved to <dir>/<version without build number>/xmlImport.xml, and that
		// path is processed once more. If it is missing, nothing is added; if it is itself a
		// directory, the lookup descends again.
		if (file.isDirectory()) {
			// Attempt to look under the version dir
			String currentVersion = BuildVersion.stripBuildNumber(BuildVersion.getBuildVersion());
			String scriptFileName = new File(file, currentVersion+"/xmlImport.xml").getAbsolutePath();
			processFile(scriptFileName, result);
		} else {
			result.add(fileName);
		}
	}
}
