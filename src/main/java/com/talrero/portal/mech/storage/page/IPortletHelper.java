/*
 * Declares the services that build and render portlet beans for a page. A bean is first
 * instantiated uninitialized and then filled in separate stages (user, page, wired and runtime
 * properties), or it is obtained initialized in one call. Other methods render content, write
 * JSON, supply property filters and wiring lists to the web tier, and provide pseudo-portlet beans
 * and the titlebar. The interface also holds the page the helper is bound to. Most operations come
 * in pairs, one addressed by portlet URI and one by PortletData.
 */
package com.talrero.portal.mech.storage.page;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.info.IPortletPropertyListFilter;
import com.talrero.portal.system.IURI;

import java.io.Reader;
import java.io.Writer;
import java.util.List;
import java.util.Map;

/**
 * <p><b>Description:</b>   Handles intitialization of portlet beans</p>
 */
public interface IPortletHelper
{
    String XTYPE_SHORTCUT = "wm_xt_shortcut";

    /**
     * A distinct value from PORTLET_PSEUDO, so code comparing against one key does not match the
     * other.
     */
    String PORTLET_PSEUDO_OLD = "portlet.psuedoportlet";
    String PORTLET_PSEUDO = "portlet.pseudoportlet";
    String PORTLET_PROFILE = "portlet.personalprofile";

    String RELATION_PSEUDO_PORTLET = "portlet.pseudo";
    
    String CUSTOM_ERROR_REPORTER_ALIAS_PROPERTY = "customErrorReporterAlias";

    //
    // Methods
    //
    
    // Instantiate and return the *uninitialized* bean
    IPortletBean instantiateBean(IContext context, IURI portletUri)
        throws PortalException;
    /**
     * Works like the URI overload but is addressed by a PortletData entry; the returned bean is
     * still uninitialized.
     */
    IPortletBean instantiateBean(IContext context, PortletData portlet)
        throws PortalException;
    
    // Initialize user properties only
    void initializeUserProperties(IContext context, IURI portletUri, IPortletBean bean)
        throws PortalException;
    void initializeUserProperties(IContext context, PortletData portlet, IPortletBean bean)
        throws PortalException;
    
    // Initialize page properties only
    void initializePageProperties(IContext context, IURI portletUri, IPortletBean bean)
        throws PortalException;
    void initializePageProperties(IContext context, PortletData portlet, IPortletBean bean)
        throws PortalException;

    // Initialize wired properties only
    void initializeWiredProperties(IContext context, IURI portletUri, IPortletBean bean, List<PortletData> portlets)
        throws PortalException;
    /**
     * Unlike the other stages, the wiring stage also receives a list of PortletData entries
     * besides the target portlet.
     */
    void initializeWiredProperties(IContext context, PortletData portlet, IPortletBean bean, List<PortletData> portlets)
        throws PortalException;

    // Initialize runtime properties only
    void initializeRuntimeProperties(IContext context, IURI portletUri, IPortletBean bean)
        throws PortalException;
    /**
     * Declared without a throws clause, so implementations cannot throw the checked
     * PortalException here and must handle it themselves.
     */
    Map<String, Object> getWiringPreferences(IContext context, IURI portletUri);
    void initializeRuntimeProperties(IContext context, PortletData portlet, IPortletBean bean)
        throws PortalException;

    // Return fully initialized bean (i.e., properties and runtime values)
    IPortletBean getInitializedBean(IContext context, PortletData portlet)
        throws PortalException;
    /**
     * The flag chooses whether wired properties are part of the initialization; the two-argument
     * form leaves that choice to the implementation.
     */
    IPortletBean getInitializedBean(IContext context, PortletData portlet, boolean includeWiredValues)
        throws PortalException;

    // Return fully initialized bean (i.e., properties and runtime values and html)
    IPortletBean getFullyInitializedBean(IContext context, PortletData portlet)
        throws PortalException;
    /**
     * Adds a list of portlets to exclude, next to the wired-values flag.
     */
    IPortletBean getFullyInitializedBean(IContext context, PortletData portlet, List<PortletData> excludes, boolean includeWiredValues)
        throws PortalException;

    // Render user html
    Reader renderContent(IContext context, PortletData portlet, boolean saveBuffer)
        throws PortalException;
    /**
     * Renders from a URI and an already built bean instead of a PortletData entry; saveBuffer has
     * the same role as in the other form.
     */
    Reader renderContent(IContext context, IURI ui, IPortletBean bean, boolean saveBuffer)
        throws PortalException;

    // Render json
    void printJSON(IContext context, IURI uri, Writer out)
        throws PortalException;
    /**
     * Writes any string-keyed map to the writer, where printJSON starts from a portlet URI.
     */
    void printMap(IContext context, Map<String, Object> content, Writer out)
        throws PortalException;
    
    // 
    // Utility methods for web tier
    //
    
    IPortletPropertyListFilter getConfigurableInstancePropertyFilter(
    	IContext context, IURI directoryURI) throws PortalException;

    /**
     * Returns the filter interface that ConfigurableInstancePropertyFilter implements; the
     * checkAccess flag matches that class's setCheckAccess, whose default is true.
     */
    IPortletPropertyListFilter getConfigurableInstancePropertyFilter(
        IContext context, IURI directoryURI, boolean checkAccess)
        throws PortalException;

    IPortletPropertyListFilter getWireablePropertyFilter(IContext context, IURI portletUri)
        throws PortalException;

    IPortletPropertyListFilter getWireablePropertyFilter(IContext context, IURI portletUri, boolean checkAccess)
        throws PortalException;

    /**
     * Both wiring lists hold plain Objects, so callers must check the element types themselves.
     */
    List<Object> getWiringSourceGroupsAndProperties(IContext context, IURI portletUri)
        throws PortalException;

    List<Object> getWiringDestinationGroupsAndProperties(IContext context, IURI portletUri)
        throws PortalException;
    
    //
    // Pseudo-Portlet Management
    //
    
    IPortletBean getPersonalProfileBean(IContext context)
        throws PortalException;
    
    IPortletBean getErrorBean(IContext context)
        throws PortalException;
    
    IURI getPseudoId(IContext context, IURI portletUri)
        throws PortalException;
    
    IPortletBean getPseudoBean(IContext context, IURI portletUri)
        throws PortalException;
    
    //
    // Titlebar
    //

    IPortletBean getTitlebar(IContext context, PortletData portlet)
        throws PortalException;

    //
    // Reference to page
    //
    
    PageData getPage();

	void setPage(PageData page);

}
