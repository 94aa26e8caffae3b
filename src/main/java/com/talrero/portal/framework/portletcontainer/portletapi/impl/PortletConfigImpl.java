package com.talrero.portal.framework.portletcontainer.portletapi.impl;

import com.zallador.g11n.util.wmResourceBundleLoader;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.schema.portletapp.CustomPortletModeType;
import com.talrero.portal.schema.portletapp.CustomWindowStateType;
import com.talrero.portal.schema.portletapp.InitParamType;
import com.talrero.portal.schema.portletapp.PortletInfoType;
import com.talrero.portal.schema.portletapp.PortletType;
import com.talrero.portal.schema.portletapp.ResourceBundleType;
import com.talrero.portal.schema.portletapp.SecurityConstraintType;
import com.talrero.portal.schema.portletapp.UserAttributeType;
import com.talrero.portal.system.PortalSystem;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;

/**
 * PortletConfig implementation.
 * Initialized from the portlet description of the portlet deployment descriptor.
 */
public class PortletConfigImpl implements PortletConfig {

    /**
     * Portlet description object.
     */
	    private PortletType m_portletType;

    /**
     * Container for Portlet Init Parameter that depend on portlet definition.
     */
    private Map<String, Object> m_params = new HashMap<String, Object>();

    private PortletContext m_portletContext;

    /**
     * Constructor.
     *
     * @param   portletType Portlet description object.
     * @param   portletContext PortletContext's portlet web application.
     */
    public PortletConfigImpl(PortletType portletType,
                             PortletContext portletContext,
                             List<SecurityConstraintType> securityContraints,
                             List<UserAttributeType> userAttributes,
                             List<CustomPortletModeType> customPortletModes,
                             List<CustomWindowStateType> customWindowStates) {
        m_portletType = portletType;
        m_portletContext = portletContext;
        List<InitParamType> l = portletType.getInitParams();
        Iterator<InitParamType> iterator = l.iterator();
        while (iterator.hasNext()) {
            InitParamType initParam = iterator.next();
            // Keys are trimmed but getInitParameter looks names up as given, so a caller must pass
            // the trimmed name; a later parameter with the same trimmed name replaces the earlier
            // one.
            m_params.put(initParam.getName().getValue().trim(), initParam);
        }            
    }

   /** 
    * Return portlet name.
    *
    * @return  Portlet name.
    */
    public String getPortletName() {    	
        // Lower-cased and trimmed on every call, so a descriptor name "  MyPortlet " is reported
        // as "myportlet".
        return m_portletType.getPortletName().getValue().toLowerCase().trim();
    }

   /** 
    * Return the current portlet context.
    *
    * @return  Portlet context.
    */
    public PortletContext getPortletContext() {
        return m_portletContext;
    }

   /**
    * Return the resource bundle to use for localizing various resources
    * for the portlet for the given locale.
    *
    * @param   locale the locale for which resource bundle should be returned
    * @return  the resource bundle for the given locale
    */
    public ResourceBundle getResourceBundle(Locale locale) {
    	ResourceBundleType bundleType = m_portletType.getResourceBundle(); 
        PortletInfoType pI = m_portletType.getPortletInfo();
        // With no bundle declared, or an empty one, the bundle is built from the portlet info
        // alone and the requested locale is passed through unchanged, even when null.
        if(bundleType == null || bundleType.getValue().equals("")) {
            return new PortletResourceBundle(pI, locale);
        }  
        // Line breaks and tabs from the descriptor text would otherwise become part of the bundle
        // base name and the lookup would fail.
        String baseName = StringTools.removeChars(bundleType.getValue(), "\n\r\t");
        if (locale == null) {
            // A null locale falls back to US English only on the declared-bundle path.
            locale = Locale.US;
        }
        // Loaded through the thread context class loader, so the bundle is resolved against
        // whichever application's loader is current on the calling thread.
        ResourceBundle rB = wmResourceBundleLoader.getBundle(baseName, locale, Thread.currentThread().getContextClassLoader());
        return new PortletResourceBundle(pI, rB);
    }

   /**
    * Gets init parameter by name.
    *
    * @param   name parameter name.
    * @return  parameter value.
    * @throws  IllegalStateException if argument is null.
    */
    public String getInitParameter(String name) {
        if (name == null) {
            throw new IllegalStateException(
                    PortalSystem.localizeMessage(Framework.class, "POP.007.0062", null, true));
        }
        // Exact-match lookup against the trimmed keys stored by the constructor.
        InitParamType initParam = (InitParamType) m_params.get(name);
        if (initParam != null) {
            return initParam.getValue().getValue();
        }
        
        return null;
    }

   /**
    * Return an enumeration of all of the init parameter names.
    *
    * @return enumeration of Strings.
    */
    public Enumeration<String> getInitParameterNames() {
        // Names are the trimmed descriptor names, in no particular order.
        return Collections.enumeration(m_params.keySet());
    }

   /**
    * Get portlet resources.
    *
    * @return the reference to portlet object.
    */
    public PortletType getPortletType() {
        return m_portletType;
    }

}
