/*
 * Logs each installed update from BuildVersion.getUpdatesList as its fix and product name, or one
 * line saying none are installed when the list is empty.
 */
package com.talrero.portal.system.impl;

import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.InitializationException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdatesInfo extends AbstractDiagnosticsLauncher 
{
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	private static final String UPDATE_INFO_FORMAT = "fixName:%s | productName:%s";

	@Override
	public void init(IComponentData data, String phase) throws InitializationException {
		logger.info("Gathering information about installed updates/fixes for My webMethods Server ...");
		
		List< BuildVersion.UpdateInfo > updateInfos = BuildVersion.getUpdatesList();
		boolean haveFixes = false;
		for( BuildVersion.UpdateInfo updateInfo : updateInfos ){
			// A null fix or product name is printed as an empty string rather than "null".
			String fixInfoString = String.format(UPDATE_INFO_FORMAT, 
					updateInfo.fixName != null ? updateInfo.fixName : "",
					updateInfo.productName != null ? updateInfo.productName : "" );
			logger.info(fixInfoString);
			haveFixes = true;
		}
		if ( !haveFixes )
		{
			logger.info( "No updates are installed for My webMethods Server" ); 
		}
	}
}
