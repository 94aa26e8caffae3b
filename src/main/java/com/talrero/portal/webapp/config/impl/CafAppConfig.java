package com.talrero.portal.webapp.config.impl;

import com.talrero.portal.service.content.IContentSource;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.webapp.config.ICafAppConfig;
import com.talrero.portal.webapp.config.ICafPortletAppConfig;
import com.talrero.portal.webapp.config.ICafWebAppConfig;
import com.talrero.rtl.util.FileUtil;

import java.io.InputStream;
import java.util.Date;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Runtime configuration of one web application (or of all of them, for the "__global__"
 * component), created by WebAppRuntimeConfigManager from a Component entry. At init the config
 * XML is read from the content stored on the component data object (which holds edits saved
 * through persistCafAppConfig), or from the entry's fileContentSource when nothing is stored, and
 * parsed with WmAppConfigHandler into the web-app and portlet-app parts.
 */
public class CafAppConfig extends BaseComponent implements ICafAppConfig
{
	private ICafWebAppConfig fCafWebAppConfig;
	private ICafPortletAppConfig fCafPortletAppConfig;
	private Date fLastModified;

	@Override
	public void init(IComponentData componentData, String phase) throws InitializationException
	{
		super.init(componentData, phase);
		// init runs again on reload (persistCafAppConfig), so the parts are rebuilt from the source
		fCafWebAppConfig = null;
		fCafPortletAppConfig = null;
		// Try-with-resources accepts a null stream. In that case nothing is parsed or closed, and
		// both parts stay null.
		try (InputStream in = openConfigContent(componentData))
		{
			if (in != null)
			{
				SAXParserFactory spf = com.talrero.caf.common.XMLUtil.getSAXParserFactory();
				spf.newSAXParser().parse(new InputSource(in), new WmAppConfigHandler(this));
			}
		}
		catch (Exception e)
		{
			// Any failure, parsing included, ends init. The parts may then hold whatever was set
			// before the failure.
			throw new InitializationException(e);
		}
		// This stamps the time of the last successful init, not the time the content changed.
		fLastModified = new Date();
	}

	/**
	 * The stored content of the component data thing, else the fileContentSource location, else
	 * null when neither is there.
	 */
	protected InputStream openConfigContent(IComponentData componentData) throws Exception
	{
		IURI uri = componentData.getURI();
		// the stored thing reads its own content: the mechanics manager is not yet registered when
		// the manager loads its stored components at activation
		if (uri instanceof IThingID && ((IThingID) uri).getThing() instanceof IContentSource)
		{
			InputStream stored = ((IContentSource) ((IThingID) uri).getThing()).getInputStream(false);
			// Empty stored content falls through to the file named in the entry.
			if (stored != null)
			{
				return stored;
			}
		}
		String fileContentSource = (String) componentData.getProperties().get("fileContentSource");
		// A missing property gives null, and init then leaves both parts null.
		return fileContentSource != null ? FileUtil.getInputStream(fileContentSource) : null;
	}

	public Date getLastModified()
	{
		return fLastModified;
	}

	public ICafWebAppConfig getCafWebAppConfig()
	{
		return fCafWebAppConfig;
	}

	public void setCafWebAppConfig(ICafWebAppConfig webAppConfig)
	{
		fCafWebAppConfig = webAppConfig;
	}

	public ICafPortletAppConfig getCafPortletAppConfig()
	{
		return fCafPortletAppConfig;
	}

	public void setCafPortletAppConfig(ICafPortletAppConfig portletAppConfig)
	{
		fCafPortletAppConfig = portletAppConfig;
	}
}
