/*
 * Include handling that reads the file either through the deploytemp protocol or from a
 * per-application folder under a fixed resources path. The application name comes from the
 * request-scoped componentProperties map. Unlike the parent class, a missing file, an I/O error or
 * any failure during the import is logged and yields null instead of being thrown.
 */
package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.locator.IStreamLocator;
import com.talrero.rtl.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * implementation of the include tag supporting the loading of configs from an IS.
 */
public class XMLImportIncludeIS extends XMLImportInclude {

	/**
	 * Compared with the protocol that the stream locator reports for the include name.
	 */
	private static final String PROTOCOL_DEPLOYTEMP = "deploytemp:/";
	
	@Override
	protected IURI importNode(IContext context, Element configElem, IURI parent, List<IURI> uriList) throws BizException, PortalException, PortalAccessException {
		InputStream is = null;

		String includeFile = configElem.getAttribute("include");
		logger.debug("XMLImportIncludeIS for " + includeFile);

		// Read from request scope, so the caller must have stored the component's properties there
		// before the import.
		Map<String, Object> componentProps = (Map<String, Object>) context.getAttribute("componentProperties", IContext.SCOPE_REQUEST);
		String applicationName = (String) componentProps.get("name");
		
		try {
			IStreamLocator locator  = FileUtil.getStreamLocatorFactory().getLocatorForProtocol(includeFile);
			// Any other protocol, including a plain name, is read from the application folder.
			if (PROTOCOL_DEPLOYTEMP.equals(locator.getProtocol())) {
				is = FileUtil.getInputStream(includeFile);
			} else {
				is = getISTaskAppStream(includeFile, applicationName);
			}
            // A null stream comes from a file that does not exist or a path rejected in
            // getISTaskAppStream.
            if(is == null) {
                logger.info("XMLImportIncludeIS include not found or cannot be loaded: "+includeFile );
                return null;
            }
        } catch (IOException e) {
            logger.info("XMLImportIncludeIS include not found or cannot be loaded: "+includeFile );
            return null;
        }
		logger.debug("importing from stream for " + includeFile);

		// Attempt to import
		try{
			List<IURI> l = super.xmlImport(context, includeFile, is, parent, context.getLocale());
					
			return l != null && l.size() > 0 ? l.get(0) : null;
		}catch (Exception ex ){
			logger.warn("Failed to import include file " + includeFile, ex);
		}
		
		return null;
	}

	/**
	 * Get the application resources folder file stream
	 * @param includeFile Name of the file to be imported
	 * @param applicationName Name of the application
	 */
	protected InputStream getISTaskAppStream(String includeFile, String applicationName) throws IOException {
		if(includeFile != null) {
			String TEISDeployPath = FileUtil.getRealLocationAtIS("packages/WmTaskAssets/resources");
			Path basePath = Paths.get(TEISDeployPath).toAbsolutePath().normalize();
			// The file is looked up as the resources path, then applicationName, then includeFile.
			Path xmlLocation = Paths.get(TEISDeployPath, applicationName, includeFile).toAbsolutePath().normalize();
			// Rejects any path that normalizes outside the resources folder; for example,
			// applicationName app with includeFile ../../x.xml resolves above the base and returns
			// null.
			if (!xmlLocation.startsWith(basePath)) {
				return null;
			}
			// A missing file also yields null, which importNode logs and skips.
			if (Files.exists(xmlLocation)) {
				return Files.newInputStream(xmlLocation);
			}
		}
		return null;
	}
}
