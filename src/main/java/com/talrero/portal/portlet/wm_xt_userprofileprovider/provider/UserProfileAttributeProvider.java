/*
 * Exposes the properties of a principal's internal storage thing as directory attributes.
 * onInitialize fixes the attribute name list from UserprofileproviderThing's property keys.
 * getAttribute, setAttribute and getAttributes accept only those names; they find the storage
 * thing through UserProfileProviderHelper and read or write its bean properties by reflection.
 * Titles for the names come from the descriptor resources and are cached per locale. The name list
 * is null until onInitialize runs and again after onShutdown, so the attribute methods need an
 * initialized provider.
 */
package com.talrero.portal.portlet.wm_xt_userprofileprovider.provider;

import com.talrero.portal.PortalException;
import com.talrero.portal.portlet.wm_xt_userprofileprovider.UserProfileProviderHelper;
import com.talrero.portal.portlet.wm_xt_userprofileprovider.UserprofileproviderThing;
import com.talrero.portal.portlet.wm_xt_userprofileprovider.resources.Xt_userprofileproviderDescriptorResources;
import com.talrero.portal.service.dir.impl.DirPrincipalAttributeProvider;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.global.IMessageInfo;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.ObjectUtil;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UserProfileAttributeProvider extends DirPrincipalAttributeProvider
{
    // constants

    public static final String USER_PROFILE_PAP = "pap.user.profile";

    // variables
    private List<String> m_attributeNames = null;
    
    private List<String> m_attributeTitles = null;

    /**
     * Locale the cached titles belong to; null is also a valid key, for titles built with a null
     * locale.
     */
    protected Locale m_attributeTitlesLocale = null;
    
    // constructors
    public UserProfileAttributeProvider(IThingID principalAttributeProviderID)
    {
        super(principalAttributeProviderID);
    }

    // methods
    protected void onShutdown()
    {
        // Resets all cached state so a later onInitialize starts fresh; the titles list is cleared
        // before it is dropped.
        m_attributeNames = null;
        if ( m_attributeTitles != null ) {
        	m_attributeTitles.clear();
        	m_attributeTitles = null;  
        }
        
        m_attributeTitlesLocale = null;
    }

    protected void onInitialize() throws PortalException
    {
        // Arrays.asList gives a fixed-size list, so callers of getAttributeNames cannot add or
        // remove names.
        m_attributeNames = Arrays.asList(UserprofileproviderThing.getPropertyKeys());
    }

    @Override
    public Object getAttribute(IURI principalURI, String attrName) throws PortalException
    {
        // Unknown names get null, the same answer as a known attribute whose principal has no
        // storage thing.
        if (!m_attributeNames.contains(attrName))
        {
            return null;
        }
        IThingID thingID = UserProfileProviderHelper.getInternalStorageForPrincipal(principalURI);
        Object object = (thingID != null) ? ObjectUtil.getProperty(thingID.getThing(), attrName) : null;
        // Dates are returned as epoch milliseconds; for example, a Date one second after the epoch
        // comes back as Long 1000.
        if ( object instanceof Date ) {
        	object = new Long(((Date) object).getTime());
        }
        return object;
    }
    
    public void setAttribute(IURI principalURI, String attrName, Object attrValue) throws PortalException
    {
        if (!m_attributeNames.contains(attrName))
        {
            return;
        }
        IThingID thingID = UserProfileProviderHelper.getInternalStorageForPrincipal(principalURI);
        if (thingID == null)
        {
            return;
        }
        // The target type comes from the property named attrName plus "Value": "email" looks up
        // "emailValue". The incoming value is converted to that type before it is written to
        // attrName.
        String propValueSetter = attrName.concat("Value");
        PropertyDescriptor propDesc = ObjectUtil.getPropertyDescriptor(thingID.getThing(), propValueSetter);
        Object targetValue = null;
        if ( propDesc != null ) targetValue = ObjectUtil.convertToType(attrValue, propDesc.getPropertyType());
        
        ObjectUtil.setProperty(thingID.getThing(), attrName, targetValue);
    }

    public List<String> getAttributeNames(int principalType, IURI principalURI) throws PortalException
    {
        return m_attributeNames;
    }
    
    public List<String> getAttributeTitles(int principalType, IURI principalURI, Locale currentLocale) throws PortalException
    {
	// The cache is rebuilt when the requested locale differs from the one it was built for,
	// including a change from or to null. Two null locales keep the cache.
	if ( ( m_attributeTitlesLocale == null && currentLocale != null ) || 
		( ( m_attributeTitlesLocale != null && !m_attributeTitlesLocale.equals(currentLocale) ) ) ) {
	    m_attributeTitles = null;
	}
	if ( m_attributeTitles == null ) {
            List<String> attrTitles = new ArrayList<String>();
            for (Iterator<String> it = m_attributeNames.iterator(); it.hasNext();)
            {
		String attrName = it.next();
		// Each title is looked up under the portlet preference-name key for the attribute, and the
		// raw name is used when no message exists.
		String key = "javax.portlet.preference.name." + attrName;
		String attrTitle = getLocalizedDescriptorString(key, attrName); 
            	attrTitles.add(attrTitle);
            }
            m_attributeTitles = attrTitles;
	    m_attributeTitlesLocale = currentLocale;
	}
        return m_attributeTitles;
        }
    
    public Map<String, Object> getAttributes(IURI principalURI) throws PortalException
    {
        // Every known name gets an entry, with a null value wherever getAttribute finds nothing.
        Map<String, Object> map = new HashMap<String, Object>();
        for (Iterator<String> it = m_attributeNames.iterator(); it.hasNext();)
        {
            String attrName = it.next();
            map.put(attrName, getAttribute(principalURI, attrName));
        }
        return map;
    }
    
    /**
     * Resolves the key against Xt_userprofileproviderDescriptorResources through the global
     * provider, with the not-found policy switched off before reading. A missing message info or
     * message returns _default.
     */
    public String getLocalizedDescriptorString(String key, String _default) {
        IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
            IMessageInfo messageInfo = gp.getMessageInfo(
            Xt_userprofileproviderDescriptorResources.class, key, null);
    	if ( messageInfo != null ) {
    		messageInfo.setNotFoundPolicy(false);
    		String message = messageInfo.getLocalizedMessage(false);            
    	if ( message != null ) return message;
            }
    	return _default;
        }
}
