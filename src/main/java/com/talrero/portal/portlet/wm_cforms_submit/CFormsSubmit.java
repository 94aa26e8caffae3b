/*
 * Submit button bean for a composite form. Its finish and cancel labels are resolved through a
 * chain of fallbacks, and its finish and cancel target URLs are read from bean properties.
 * getProperty intercepts only finishName and cancelName. It tries, in order, a resource bundle
 * class with the matching key, then the locale property from the portlet's mechanics, then the raw
 * stored value, and ends with an empty string. The bundle class and keys are plain properties
 * written by the setters and read back by getProperty. Their getters return null in place of empty
 * values.
 */
package com.talrero.portal.portlet.wm_cforms_submit;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.portlet.beans.JspPortletBean;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.portlet.ILocalePortletMechanics;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.ObjectUtil;

/**
 * Submit button to a Composite form.
 */
public class CFormsSubmit extends JspPortletBean {
    private static final long serialVersionUID = 1752126503607829596L;
    public static final String CANCEL_URL_PROPERTY = "cancelUrlProperty";
    
    public static final String FINISH_URL_PROPERTY = "finishUrlProperty";
    
    public static final String PROPERTY_FINISH_NAME = "finishName";
    
    public static final String PROPERTY_CANCEL_NAME = "cancelName";

    public static final String PROPERTY_RESOURCEBUNDLECLASS = "resourceBundleClass";
    public static final String PROPERTY_FINISHRESOURCEBUNDLEKEY = "finishResourceBundleKey";

    public static final String PROPERTY_CANCELRESOURCEBUNDLEKEY = "cancelResourceBundleKey";

    /**
     * This allows us to override how properties are fetched.
     * In the case of 'name' properties, we want to treat them as messages.  If we are given a classname
     * and message key, we use those for localization.  Otherwise we try the localized property from the
     * portlet mechanics, and finally fall back to the plain property value (or an empty string).
     */
    public Object getProperty(String name) {
        // Every other property name skips localization and goes straight to the inherited lookup.
        if( PROPERTY_FINISH_NAME.equals( name ) || PROPERTY_CANCEL_NAME.equals( name ) ) {
            String rbClass = getPropertyAsString( PROPERTY_RESOURCEBUNDLECLASS);
            String rbKey = null;
            if( PROPERTY_FINISH_NAME.equals( name ) )
            {
                rbKey = getPropertyAsString( PROPERTY_FINISHRESOURCEBUNDLEKEY );
            }
            if( PROPERTY_CANCEL_NAME.equals( name ) )
            {
                rbKey = getPropertyAsString( PROPERTY_CANCELRESOURCEBUNDLEKEY );
            }
            // Both the bundle class and the key must be non-empty. For example, a class with no
            // key falls through to the mechanics lookup.
            if( ! StringTools.isEmpty( rbClass ) && ! StringTools.isEmpty( rbKey ) )
            {
                // A bundle class that cannot be loaded is ignored, so resolution continues with
                // the mechanics lookup instead of failing.
                try
                {
                    return PortalSystem.localizeMessage( ObjectUtil.getClass( rbClass ), rbKey, null, false );
                }
                catch(ClassNotFoundException e) 
                { 
                }
            }
            try 
            {
                IMechanicsManager mechanicsManager = PortalSystem.getComponentProvider(IMechanicsManager.class);
                // The mechanics for this portlet's thing ID are cast to the locale-aware
                // interface. Any other mechanics type raises ClassCastException.
                final ILocalePortletMechanics localePortletMechanics = (ILocalePortletMechanics) mechanicsManager.getMechanics(getPortletThingID());
                final Object result = localePortletMechanics.getLocaleProperty(this, name, getPortletContext().getLocale());
                // Both null and the empty string count as absent, so the stored value is tried
                // next.
                if (result != null && !result.equals("")) {
                    return result;
                }
            } catch (PortalException e) {
                // PortalException is wrapped unchecked because getProperty declares no checked
                // exceptions.
                throw new RuntimeException(e);
            }
            String text = (String) super.getProperty(name);
            if(!StringTools.isEmpty(text))
                return text;
            // For the two label properties the result is never null.
            return "";
        }
        return super.getProperty(name);
    }

    public String getCancelUrl() {
        // When cancelUrlProperty is unset, cancel goes to the inherited finish URL, not to this
        // class's getFinishUrl, because the call goes through super.
        return getPropertyAsString(CANCEL_URL_PROPERTY, super.getFinishUrl() );
    }
    
    public String getFinishUrl() {
        // An unset finish URL yields an empty string, not the inherited finish URL.
        return getPropertyAsString(FINISH_URL_PROPERTY, "");
    }
    
    public void setResourceBundleClass( String value )
    {
        setProperty( PROPERTY_RESOURCEBUNDLECLASS, value );
    }
    
    public String getResourceBundleClass() throws PortalException
    { 
        String strValue = getPropertyAsString( PROPERTY_RESOURCEBUNDLECLASS, null );
        // Empty values are returned as null, so callers test only for null. The two key getters
        // below follow the same rule.
        if( StringTools.isEmpty( strValue ) )
        {
            return null;
        }
        return strValue;
    } 

    public void setFinishResourceBundleKey( String value )
    {
        setProperty( PROPERTY_FINISHRESOURCEBUNDLEKEY, value );
    }
    
    public String getFinishResourceBundleKey() throws PortalException
    { 
        String strValue = getPropertyAsString( PROPERTY_FINISHRESOURCEBUNDLEKEY, null );
        if( StringTools.isEmpty( strValue ) )
        {
            return null;
        }
        return strValue;
    } 
    
    public void setCancelResourceBundleKey( String value )
    {
        setProperty( PROPERTY_CANCELRESOURCEBUNDLEKEY, value );
    }
    
    public String getCancelResourceBundleKey() throws PortalException
    { 
        String strValue = getPropertyAsString( PROPERTY_CANCELRESOURCEBUNDLEKEY, null );
        if( StringTools.isEmpty( strValue ) )
        {
            return null;
        }
        return strValue;
    } }
