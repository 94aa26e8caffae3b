package com.talrero.portal.service.portlet;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IURI;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

public interface IPortletProvider extends IComponentProvider, IPortletWatch
{
	IPortletInfo getPortletInfo( IURI portlet_uri ) throws PortalException;

	/**
	 * Obtain portlet information.
	 *
	 * init.portlet is required, init.wmportlet is optional.
	 * If the portlet file doesn't have the xml namespace to support composite
	 * model, then the optional init.wmportlet is ignored.
	 *
	 */
	IPortletInfo getPortletInfo( File init_portlet_file, File init_wmportlet_file ) throws PortalException;

	/**
	 * Obtain portlet information from streams. Returns null by default.
	 */
	public default IPortletInfo getPortletInfo( InputStream portlet_stream, InputStream wmportlet_stream ) throws PortalException
	{
		// Stream-based loading is optional. Implementations that do not override this return null,
		// so callers must check for null before using the result.
		return null;
	}

	IListView<IPortletInfo> listPortletInfos() throws PortalException;

	IPortletType getPortletType( IURI portlet_type_uri ) throws PortalException;

	IPortletBean getPortletBean(IURI portlet_type_uri, IThingID thing_id) throws PortalException;

	public String getResourceLocation( IURI portlet_type_uri, String resource_name, boolean for_browser );

	/**
	 * Same lookup as the three-argument form, but with an explicit locale.
	 */
	public String getResourceLocation( IURI portlet_type_uri, String resource_name, boolean for_browser, Locale p_locale );
}
