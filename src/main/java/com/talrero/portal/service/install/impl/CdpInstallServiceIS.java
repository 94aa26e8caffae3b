package com.talrero.portal.service.install.impl;

import com.talrero.portal.PortalException;
import com.talrero.rtl.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Install Service for IS mode. Uses the component location directly as the temp folder and skips deployment,
 * OSGi manifest generation and XML imports.
 */
public class CdpInstallServiceIS extends CdpInstallService
{
    private static final Logger LOG = LoggerFactory.getLogger(CdpInstallServiceIS.class);

	/**
	 * In IS mode the component location is used directly as both the archive and the temp folder,
	 * so nothing is extracted or copied.
	 */
	protected void prePrepare(String componentLocation, Map<String, Object> parameters)
        throws PortalException
    {
        parameters.put("component.archive", componentLocation);
        parameters.put("temp.folder", componentLocation);
    }
    
    /**
     * The result of super.prepare is ignored, so preparation always reports success here.
     */
    @Override
    protected boolean prepare(Map<String, Object> parameters)
        throws PortalException
    {
        super.prepare(parameters);
        return true;
    }

	/**
	 * Deployment does nothing in this mode apart from logging.
	 */
	protected void deploy(Map<String, Object> parameters)
        throws PortalException
    {
        LOG.debug("Deploy called in IS mode");
    }

    /**
     * Returns the resource location if a stream can be opened for it, otherwise null.
     */
	protected String getResourceLocation(
        String tempFolder,
        String relativePath)
    {
        // The relative path is always joined with "/", whatever the platform separator. The
        // location is returned only if a stream opens for it; the stream is only checked and then
        // closed.
        String location = tempFolder + "/" + relativePath;
        String result = null;
        InputStream portletStream;
		try {
			portletStream = FileUtil.getInputStream(location);
			if (portletStream != null) {
				result = location;
				if (LOG.isTraceEnabled()) {
					LOG.trace("getResourceLocation: got input stream for "
							+ location);
				}
				portletStream.close();
			}
		} catch (IOException e) {
			// do nothing here
		}
        
        return result;
    }

	/**
	 * OSGi manifest generation and the XML imports before and after upgrade are left empty in this
	 * mode.
	 */
	protected void generateOSGiManifest(Map<String, Object> parameters)
        throws PortalException
    {
    }

	protected void importXMLBeforeUpgrade(Map<String, Object> parameters)
        throws PortalException
    {
    }

    protected void importXMLAfterUpgrade(Map<String, Object> parameters)
        throws PortalException
    {
    }
}
