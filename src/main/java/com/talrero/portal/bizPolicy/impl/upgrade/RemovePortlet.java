/*
 * Unregisters a portlet by deleting its deployed file under deploy:/ and its key in
 * config:/deployMap.properties. The map file is rewritten only when the key was present. Any
 * exception is logged at info and swallowed, so the caller never sees a failure.
 */
package com.talrero.portal.bizPolicy.impl.upgrade;

import com.talrero.portal.PortalException;
import com.talrero.rtl.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemovePortlet extends UnregisterDeprecatedComponents {
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	@Override
	protected void unregisterComponent(String componentType, String componentName) throws PortalException {
		logger.info("Unregistering " + componentType + ": " + componentName);
		try {
			String componentLocation = "deploy:/" + componentName;
			File compFile = new File(FileUtil.getRealLocation(componentLocation));
			if(compFile.exists()) {
				compFile.delete();
			}
			
			String deployMapLocation = "config:/deployMap.properties";
			File deployMapFile = new File(FileUtil.getRealLocation(deployMapLocation));
			if(deployMapFile.exists()) {
				Properties p = new Properties();
				FileInputStream fis = new FileInputStream(deployMapFile);
				p.load( fis);
				fis.close();
				// Properties.remove returns the old value, so a non-null result means the key
				// existed; store then rewrites the whole file with an empty comment header.
				if(p.remove( componentName)!= null) {
					try (FileOutputStream fos = new FileOutputStream(deployMapFile)) {
						p.store( fos, "");
					}
				}
			}
			
		
		} catch (Exception e) {
			// Only the message is logged, without the stack trace.
			logger.info(e.getLocalizedMessage());
		}
	}
}
