/*
 * Installs a portlet in IS mode, working on the component where it already lies. prePrepare points
 * both the archive and the temp folder at the component location, so descriptor paths resolve
 * inside it. Deploy only logs a warning, while OSGi manifest generation, XML imports and saving
 * temp init data do nothing. Registration passes the locations of portlet.xml and wm-portlet.xml,
 * and install preparation keeps any already registered portlet info under oldPortletInfo.
 */
package com.talrero.portal.service.install.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.system.impl.InitComponentData;
import com.talrero.rtl.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Install Service IS class configures the Portlet
 * 
 */
public class PdpInstallServiceIS extends PdpInstallService
{
    private static final Logger LOG = LoggerFactory.getLogger(PdpInstallServiceIS.class);

    protected void prePrepare(String componentLocation, Map<String, Object> parameters) throws PortalException
    {
        // Both keys get the same path, so later reads of temp.folder take files straight from the
        // component location.
        parameters.put("component.archive", componentLocation);
        parameters.put("temp.folder", componentLocation);
    }
    
    @Override
    protected boolean prepare(Map<String, Object> parameters) throws PortalException
    {
        // The superclass result is dropped and true is always returned, so callers never see
        // prepare decline.
        super.prepare(parameters);
        return true;
    }

    protected void deploy(Map<String, Object> parameters) throws PortalException
    {
        LOG.warn("DEPLOY called in IS mode");
    }

    /**
     * Probes for the file by opening and closing a stream. It returns tempFolder/relativePath,
     * e.g. /apps/x/WEB-INF/portlet.xml for tempFolder /apps/x, or null when no stream opens or an
     * IOException is thrown.
     */
    protected String getResourceLocation(String tempFolder, String relativePath)
    {
        String location = tempFolder + "/" + relativePath;
        String result = null;
        InputStream portletStream;
		try {
			portletStream = FileUtil.getInputStream(location);
			if (portletStream != null) {
				result = location;
				if (LOG.isTraceEnabled()) {
					LOG.info("getResourceLocation: got input stream for "
							+ location);
				}
				portletStream.close();
			}
		} catch (IOException e) {
			// do nothing here
		}
        
        return result;
    }

    protected void _doRegisterComponent(Map<String, Object> parameters) throws PortalException
    {
        // Installing in IS mode
        Map<String, String> objsData = new HashMap<String, String>();
        // Either value may be null when its file cannot be opened, and HashMap accepts null
        // values.
        objsData.put("portlet.xml",
                getResourceLocation((String) parameters.get("temp.folder"), "WEB-INF/portlet.xml"));
        objsData.put("wm-portlet.xml",
                getResourceLocation((String) parameters.get("temp.folder"), "WEB-INF/wm-portlet.xml"));

        registerComponent(InitComponentData.newInstance(objsData), "portlet");
    }


    /**
     * Get the current portlet's metadata, if it is deployed, and keep it
     * in the parameters as "oldPortletInfo".
     */
    @Override
	public void _doInstallPrepare(String jarLocation, Map<String, Object> parameters) throws PortalException
    {
        super._doInstallPrepare(jarLocation, parameters);
        
        // This is null when the lookup failed, so oldPortletInfo is only set when the portlet is
        // already registered.
        IPortletInfo oldPortletInfo = getCurrentPortletInfo(parameters);

        if (oldPortletInfo != null)
        {
            parameters.put("oldPortletInfo", oldPortletInfo);
        }
    }

    protected IPortletInfo getCurrentPortletInfo(Map<String, Object> parameters)
    {
        String portletName = (String) parameters.get("portlet.name");
        // A portlet named abc gives /portlet/abc, and a missing portlet.name gives /portlet/null.
        String uri = String.format("/portlet/%s", portletName);
        IPortletInfo portletInfo = null;
        try
        {
            portletInfo = getPortletInfo(uri);
        }
        catch (PortalException pe)
        {
            // portlet info not available; return null
        }

        return portletInfo;
    }

    //Temp portlet init data is not saved in IS
	protected void _saveTempPortletInitData(Map<String, Object> parameters) throws IOException
    {
    }
    
    protected void generateOSGiManifest(Map<String, Object> parameters) throws PortalException
    {
    }    
    
    protected void importXMLBeforeUpgrade(Map<String, Object> parameters) throws PortalException
    {
    }
    
    protected void importXMLAfterUpgrade(Map<String, Object> parameters) throws PortalException
    {
    }
    
}
