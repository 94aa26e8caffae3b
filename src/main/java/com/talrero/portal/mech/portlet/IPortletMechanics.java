package com.talrero.portal.mech.portlet;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.portlet.IPortletController;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.page.PortletData;
import com.talrero.portal.mech.storage.page.PortletHelper;
import com.talrero.portal.mech.storage.page.WiredProperty;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.system.IURI;

import java.io.Reader;
import java.util.List;
import java.util.Map;

/**
 * Portlet mechanics interface.
 * 
 */
public interface IPortletMechanics extends IBasicMechanics
{
    /**
     * retrieve a portlet bean, either from storage or from the cache.
     * 
     * @param resolver
     *            The resolver that is used to fetch and initialize the portlet
     *            bean from storage.
     * 
     * @param thingID
     *            The thingID of the portlet whose bean is needed.
     * 
     * @return the portlet bean.
     * 
     * @exception PortalException
     * 
     */
    public IPortletBean getPortletBean(IURI resolver, IThingID thingID) throws PortalException;

    /**
     * runs a portlet in a given context, then returns the HTML output stream.
     * 
     * @param portletBean
     *            the portlet bean.
     * 
     * @param context
     *            the context that we're running the portlet in.
     * 
     * @return the HTML output stream of the portlet.
     * 
     * @exception PortalException
     * 
     */
    public Reader getPortletContent(IPortletBean portletBean, IContext context) throws PortalException;

    /**
     * runs a portlet method in a given context and returns the result, if
     * any. If there is no result, this method should return <b>null</b>.
     * The format of the result is portlet-specific.
     * 
     * @param portletBean
     *            the portlet bean.
     * 
     * @param context
     *            the context that we're running the portlet in.
     * 
     * @param methodName
     *            the name of the method to execute.
     * 
     * @return the method execution result. Returns <b>null</b>, if the
     *         executed method returns <b>null</b>.
     * 
     * @exception PortalException
     * 
     */
    public Object executePortletMethod(IPortletBean portletBean, IContext context, String methodName) throws PortalException;

    /**
     * audits portlet methods executed by user
     * 
     */
    public void fireExecuteMethodEvent(IThingID userId, IThingID resourceID, String methodName, int status) throws PortalException;

    /**
     * determines whether the user can update user properties of the portlet.
     */
    public boolean canUpdateUserProperties(IThingID userID, IThingID portletID) throws PortalException;

	/**
     * Determines how a property is wired for a portlet.
     * @param context Context.
     * @param portletbean
     * @param name Property name.
     * @return Wired property. There is one for each property that can be wired.
     */
    public WiredProperty getWiredProperty(IContext context, IPortletBean portletbean, String name) throws PortalException;
    
    /**
     * Get all wired properties at once.
     * @param context Context.
     * @param portletbean
     * @return Map of wired properties. Key is the property name for the wired property.
     */
    public Map<String,WiredProperty> getAllWiredProperties(IContext context, IPortletBean portletbean) throws PortalException;
    
    /**
     * Resolves the wiring of the portlet's properties.
     * @param context Context.
     * @param portletbean
     */
    public void resolveWiring(IContext context, IPortletBean portletbean) throws PortalException;
    
    /**
     * Resolves the wiring of the portlet's properties.
     * @param context Context.
     * @param portletbean
     * @param delegateHelper
     * @param portletData
     * @param staticBackingData
     */
    public void resolveWiring(IContext context, IPortletBean portletbean, PortletHelper delegateHelper, PortletData portletData, List<PortletData> staticBackingData) throws PortalException;
    
    /**
     * constructs a portlet application name for the given portlet locator.
     */
    public String getPortletApplicationName(IURI portletLocator) throws PortalException;
    
    /**
     * gets the portlet name for the given portlet locator.
     */
    public String getPortletName(IURI portletLocator) throws PortalException;
    
    /**
     * constructs the standard portlet type name for the application name and portlet name
     */
    public String makePortletTypeName(String applicationName, String portletName);
    
    /**
     * gets the controller for the given portlet.
     */
    public IPortletController getPortletController(IContext context, IURI portletLocator) throws PortalException;
    
    /**
     * gets the Optimization Info of a portlet.
     * 
     * @return Optimization Info of ResourceId.
     * 
     * @exception PortalException
     * 
     */
    public IPortletInfo getPortletInfo(IURI portletLocator)
    throws PortalException;

}
