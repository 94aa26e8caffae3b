/*
 * Keeps per-locale values of chosen portlet properties in separate storage objects of the
 * wm_xt_localepropstorage type. Each object is linked to the portlet by a "locale" relation and
 * holds a language string, a property name and a value. Reads go through getLocalPropStorage to
 * find the object for the requested locale. If none exists, they fall back to a localized
 * descriptor string and then to the plain portlet property. updateProperties sends localized
 * values into storage objects and writes an empty string on the portlet. copy and delete recreate
 * or remove the related storage objects together with the portlet. The set of localized names
 * comes from getLocalePropertyNames and is cached on first use.
 */
package com.talrero.portal.mech.portlet.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.portlet.ILocalePortletMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.view.IThingView;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.impl.PortletInfo;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.PerfUtil;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A LocalePortletMechanics can be used to deal with portlets that have 
 * locale enabled properties.  
 * <p>
 */
public abstract class LocalePortletMechanics extends PortletMechanics implements ILocalePortletMechanics
{
	private static final String LOCAL_REL_TYPE = "locale";
	private static final String DBO_NAME = "wm_xt_localepropstorage";
	private static final String PROPERTY_LOCALELANG = "localeLang";
	private static final String PROPERTY_LOCALEPROPVAL = "localePropVal";
	private static final String PROPERTY_LOCALEPROPNAME = "localePropName";

	/**
	 * If a subclass has more restrictive access to its properties than just what is defined in it's
     * portlet descriptor, then it can override this method to take this information into account.  
     * For example, if a property is only to be used on the local server and not available in library
     * mode then the subclass would look at the {@link PortalSystem#isLibraryMode()} flag to determine
     * whether to return this property.
     *
	 * @param portletBean an instance of a portlet
	 * @return true, if locale properties for the portlet are enabled
	 */
	public boolean isLocalePropertyEnabled(IPortletBean portletBean) throws PortalException
	{
		// Enabled for every portlet by default. When a subclass returns false, both reads and
		// updates use only the plain portlet properties.
		return true;
	}

    /**
     * Given a property name and return the value of it taking the given Locale into account.
     * This method returns null if the property is unknown.<p>
     * 
     * Falls back to the plain portlet property when no localized value is found.</p>
     * 
     * @param portletBean
     * @param propName
     * @param locale
     * @return The locale localized property value for the given locale.  A null value of locale means
     * to use the current context's locale.
     *  
     * @throws PortalException
	 */
	public Object getLocaleProperty(IPortletBean portletBean, String propName, Locale locale) throws PortalException
	{
	    // Both checks must hold, otherwise the plain property map is read directly. A null
	    // localized result also falls back to that map. A null result means no storage object and
	    // no descriptor string exists. The caller therefore gets null only when no source knows
	    // the name.
	    if (isLocalePropName(propName) && isLocalePropertyEnabled(portletBean))
	    {
		    // A null locale is resolved inside getLocalPropStorage to the current context's
		    // locale.
		    Object result = _getLocaleProperty(portletBean.getPortletThingID(), propName, locale);
		    if (result == null)
		        return portletBean.getProperties().get(propName);
		    return result;
	    }
	    return portletBean.getProperties().get(propName);
	}
	
    /**
     * This method is used to disguise locale properties when required because the string 
     * may contain some sort of substitution that should happen before a human being
     * modifies it. The default implementation returns the value unchanged.
     * 
     * @param portletBean an instance of a portlet
     * @param propName the name of a property to be encoded
     * @param propValue the value of the property
     * @return the potentially modified value of the property
     * @throws PortalException
     */
    public Object preEncodeLocalizedPropertyForTranslation(IPortletBean portletBean, String propName, Object propValue) throws PortalException
    {
    	return propValue;
    }

    /**
     * LocalePortletMechanics knows how to copy localized properties for a copied portlet.
     * @throws PortalException 
     * 
     * @see com.talrero.portal.mech.storage.impl.StorageMechanics#copy(IThingID, IThingID, IThingID)
     */
    @Override
    public IThingID copy(IThingID containerId, IThingID userId, IThingID childId) throws PortalException
    {
        // The portlet is copied first, so the new ID exists before its localized storage objects
        // are recreated under it.
        IThingID newChildId = super.copy(containerId, userId, childId);
        
        IBasicMechanics localeMechanics = (IBasicMechanics)getManager().getMechanics(DBO_NAME);
        // Every "locale" child of the source is copied, whatever property it belongs to. Each one
        // becomes a new storage object under newChildId with the same language, property name and
        // value.
        List<IThingID> list = listRelatedChildren(childId, LOCAL_REL_TYPE, 0, -1).getList();
        if (list != null)
        {
            for (IThingID localeId : list)
            {
                IThing localeThing = localeId.getThing();
                String localeLang = (String)ObjectUtil.getProperty(localeThing, PROPERTY_LOCALELANG);
                String localePropName = (String)ObjectUtil.getProperty(localeThing, PROPERTY_LOCALEPROPNAME);
                String localePropValue = (String)ObjectUtil.getProperty(localeThing, PROPERTY_LOCALEPROPVAL);

                // The stored language string is parsed back into a Locale, for example "en_US"
                // into Locale("en","US"). _createStorageObject then rebuilds the name from
                // locale.toString(), so the string round-trips.
                Locale locale = stringToLocale(localeLang);
                // An empty stored value is not written to the copy, because _createStorageObject
                // sets the value only when it is non-empty.
                _createStorageObject(localePropName, newChildId, localeMechanics, locale, localePropValue);
            }
        }

        return newChildId;
    }
    
    /* (non-Javadoc)
     * @see com.talrero.portal.mech.storage.impl.StorageMechanics#delete(com.talrero.portal.service.meta2.thing.IThingID)
     */
    @Override
    public void delete(IThingID itemId) throws PortalException
    {
        // The related storage objects are listed and deleted first, through the storage-type
        // mechanics, and only then is the portlet itself deleted.
        IThingIDList thingIDList = listRelatedChildren(itemId, LOCAL_REL_TYPE, 0, -1);
        List<IThingID> list = thingIDList.getList();
        if (list != null)
        {
            IBasicMechanics basicMechanics = (IBasicMechanics)getManager().getMechanics(DBO_NAME);
            for (Iterator<IThingID> it = list.iterator(); it.hasNext();)
            {
                IThingID thingID = it.next();
                basicMechanics.delete(thingID);
            }
        }

        super.delete(itemId);
    }
    
    /** 
     * @see com.talrero.portal.mech.storage.impl.StorageMechanics#getListProperty(IView, String)
     */
    @Override
    public String getListProperty(IView view, String property) throws PortalException
    {
        // The cast requires the view's URI to be an IThingID. The bean, fetched as the admin user,
        // is used only to decide whether localization is enabled.
        IPortletBean portletBean = getPortletBean((IThingID)view.getURI());
        
        if (isLocalePropName(property) && isLocalePropertyEnabled(portletBean))
        {
            // Unlike getLocaleProperty, this always uses the current context's locale. A found
            // value is turned into text with String.valueOf, and a missing one falls back to the
            // inherited list property.
            IContext context = ContextFactory.acquireContext(true);
            Object result = _getLocaleProperty((IThingID)view.getURI(), property, context.getLocale());
            if (result == null)
                return super.getListProperty(view, property);
            return String.valueOf(result);
        }
        
        return super.getListProperty(view, property);
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.mech.storage.impl.StorageMechanics#updateProperties(com.talrero.portal.service.meta2.thing.IThingID, com.talrero.portal.service.meta2.thing.IThingID, java.util.Map, java.util.Locale)
     */
    @Override
    public DifferenceMap updateProperties(IThingID itemId, IThingID userId, Map<String, ?> properties, Locale locale) throws PortalException
    {
        // newProps collects what the inherited update writes onto the portlet itself.
        Map<String, Object> newProps = new HashMap<String, Object>();
        
        IPortletBean portletBean = getPortletBean(itemId);
        if (isLocalePropertyEnabled(portletBean))
        {
            IBasicMechanics basicMechanics = (IBasicMechanics)getManager().getMechanics(DBO_NAME);
            for (Iterator<String> it = properties.keySet().iterator(); it.hasNext();)
            {
                String propName = it.next();
                Object value = properties.get(propName);
                if (isLocalePropName(propName))
                {
                    // With shouldCreate true, a storage object is found or created for this exact
                    // locale. The value is also passed as the default-locale value, which is used
                    // only if the portlet had no storage list at all.
                    IThingView thingView = getLocalPropStorage(itemId, propName, locale, true, String.valueOf(value));
                    Map<String, Object> localeProps = new HashMap<String, Object>();
                    localeProps.put(PROPERTY_LOCALEPROPVAL, value);
                    basicMechanics.updateProperties(thingView.getThingID(), userId, localeProps, locale);
                    // The portlet's own copy of a localized property is blanked. A later plain
                    // fallback read therefore returns "" rather than the old value.
                    newProps.put(propName, "");
                }
                else
                {
                    newProps.put(propName, value);
                }
            }
        }
        else
        {
        	// With localization disabled, every property is written to the portlet unchanged,
        	// whether its name is localized or not.
        	newProps.putAll(properties);
        }
        
        return super.updateProperties(itemId, userId, newProps, locale);
    }
    	
	/**
	 * A portlet view that, during construction, overwrites each localized entry in the inherited
	 * m_portletProperties with its value for the user's locale.
	 */
	class LocalePortletView extends PortletMechanics.PortletView
	{
		private static final long serialVersionUID = -2010389961627528486L;

		public LocalePortletView(IThingID thingID, int accessRights, int depth, boolean hasSubContainers, String path, int relType, IThingID userID) throws PortalException
		{
			super(thingID, accessRights, depth, hasSubContainers, path, relType, userID);
			
            loadLocaleProperties(thingID, userID);
		}

		public LocalePortletView(IThingID thingID) throws PortalException
		{
			super(thingID);
			// No user ID is available here, so null is passed to the portlet bean lookup.
			loadLocaleProperties(thingID, null);
		}
		
		@SuppressWarnings("unchecked")
		private void loadLocaleProperties(IThingID thingID, IThingID userID) throws PortalException
		{
            String[] localeProps = getLocalePropertyNames();
            if (localeProps != null && localeProps.length > 0)
            {
            	IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
            	IPortletBean portletBean = pp.getPortletBean(thingID, userID);
                                
                // The locale comes from the global provider's user locale, not from the
                // business-policy context used by getListProperty.
                Locale locale = getGlobalProvider().getUserLocale();
                for (int i = 0; i < localeProps.length; i++)
                {
                    String propName = localeProps[i];
                    Object propValue = getLocaleProperty(portletBean, propName, locale);
                    // A null result is stored as well, replacing whatever the inherited view had
                    // loaded.
                    m_portletProperties.put(propName, propValue);                }
            }
		}
	}

	/** 
	 * @see com.talrero.portal.mech.basic.impl.BasicMechanics#view(com.talrero.portal.system.IURI, com.talrero.portal.service.meta2.thing.IThingID)
	 */
	@Override
	public IView view(IURI itemId, IThingID userId) throws PortalException 
	{
		IView view = null;
		// A URI that is not an IThingID yields a null view.
		if (itemId instanceof IThingID)
		{
		    IThingID thingId = (IThingID)itemId; 
			IAccessMechanics access = (IAccessMechanics)getManager().getMechanics("access");
			IRightSet rights = access.getAccessEx(thingId, userId);
			// The user's effective rights are passed as an int, with depth 0, no sub-containers, a
			// null path and relation type 0.
			view = new LocalePortletView(thingId, rights.toInt(), 0, false, null, 0, userId);
		}
		return view;
	}
	
    private IPortletBean getPortletBean(IThingID thingID) throws PortalException
    {
        // Beans for locale decisions are always fetched as the admin user from the item's meta
        // context, not as the caller.
        return getPortletBean(thingID, thingID.getMetaContext().getUserService().getAdminUserID());
    }
    
	/**
	 * Created once per instance. Each _getLocaleProperty call brackets its work with start and end
	 * on this token, and the finally block ends the timing even when the lookup throws.
	 */
	protected Object m_perfToken = PerfUtil.actionInit("Portlet", "getLocaleProperty");

	private Object _getLocaleProperty(IThingID thingID, String propName, Locale locale) throws PortalException
	{
    	PerfUtil.actionStart(m_perfToken);
    	try
    	{
	        // shouldCreate is false, so a read never creates storage objects.
	        IThingView thingView = getLocalPropStorage(thingID, propName, locale, false, null);
	        if (thingView == null)
	        {
	            IPortletBean portletBean = getPortletBean(thingID);
	            
	            // uses funky descriptor value bundle lookup logic to find the value
	            PortletInfo portletInfo = (PortletInfo)portletBean.getPortletInfo();
	            // The key is built from the property name, so "title" becomes
	            // "javax.portlet.preference.value.title". A null or empty result counts as
	            // missing.
	            String result = portletInfo.getLocalizedDescriptorString("javax.portlet.preference.value." + propName, null);
	            if (!StringTools.isEmpty(result))
	            	return result;
	            return null;
	        }
	        // The stored value is returned as it is and may be null if the object never had one.
	        return thingView.getProperty(PROPERTY_LOCALEPROPVAL);
    	}
    	finally
    	{
    		PerfUtil.actionEnd(m_perfToken);
    	}
	}
	
	public Map<String, String> getLocalePropMap(IThingID itemId, String propName) throws PortalException
	{
		Map<String, String> propMap = null;
		// An unknown name returns an immutable empty map. A known name returns a new map keyed by
		// stored language string such as "en_US". The property name is matched case-insensitively,
		// non-string values are skipped, and a later object with the same language replaces an
		// earlier one.
		if (isLocalePropName(propName))
		{
			propMap = new HashMap<String, String>();
			IBasicMechanics basicMechanics = (IBasicMechanics)getManager().getMechanics(DBO_NAME);
			IThingIDList thingIDList = listRelatedChildren(itemId, LOCAL_REL_TYPE, 0, -1);
			if (thingIDList != null)
			{
				List<IThingID> list = thingIDList.getList();
				if (list != null)
				{
					for (Iterator<IThingID> it = list.iterator(); it.hasNext();)
					{
						IThingID thingID = it.next();
						IThingView tempView = (IThingView)basicMechanics.view(thingID);
						String localePropName = (String)tempView.getProperty(PROPERTY_LOCALEPROPNAME);
						if (StringTools.equals(localePropName, propName, true))
						{
							String localeLang = (String)tempView.getProperty(PROPERTY_LOCALELANG);
							Object propVal = tempView.getProperty(PROPERTY_LOCALEPROPVAL);
							if (propVal instanceof String)
								propMap.put(localeLang, (String)propVal);
						}
					}
				}
			}
		}
		else
		{
			propMap = Collections.emptyMap();
		}
		return propMap;
	}
	
    /**
     * Search order: an exact language and property match wins. Otherwise, when creating, a new
     * object is made. Otherwise the first object for this property is used, and failing that null
     * is returned.
     */
    private IThingView getLocalPropStorage(IThingID itemId, String propName, Locale locale, 
            boolean shouldCreate, String defaultValue) throws PortalException 
    {
        if (locale == null)
        {
            IContext context = ContextFactory.acquireContext(true);
            locale = context.getLocale();
        }
        
        // Locale.toString gives strings like "de_CH", which are compared case-insensitively with
        // the stored language strings.
        String localeName = locale.toString();
        IBasicMechanics basicMechanics = (IBasicMechanics)getManager().getMechanics(DBO_NAME);
        IThingIDList thingIDList = listRelatedChildren(itemId, LOCAL_REL_TYPE, 0, -1);
        IThingView view = null;
        List<IThingID> list = thingIDList.getList();
        if (list != null) 
        {
            for (Iterator<IThingID> it = list.iterator(); it.hasNext();)
            {
                IThingID thingID = it.next();
                IThingView tempView = (IThingView)basicMechanics.view(thingID);
                String localeLang = (String)tempView.getProperty(PROPERTY_LOCALELANG);
                String localePropName = (String)tempView.getProperty(PROPERTY_LOCALEPROPNAME);
                // An exact language and name match returns at once. Otherwise the first object
                // with the same name, in any locale, is remembered as the fallback.
                if (localeName.equalsIgnoreCase(localeLang) && propName.equalsIgnoreCase(localePropName))
                {
                    return tempView;
                }
                if (view == null && propName.equalsIgnoreCase(localePropName))
                {
                    view = tempView;
                }
            }
        }
        // When creating, the name-only fallback is ignored. A new object for the requested locale
        // is made whenever no exact match exists.
        if (shouldCreate)
        {
            // The default-locale object is made only when the listing returned null. An empty list
            // skips it.
            if (list == null)
            {
                // need to make a default locale storage object 
                _createDefaultStorageObject(propName, defaultValue, itemId, basicMechanics, locale);
            }
            return _createStorageObject(propName, itemId, basicMechanics, locale);
        }
        // From here the result is the remembered name-only match, or null when none exists.
        if (list == null || list.isEmpty())
        {
            return null;
        }
        if (view == null)
        {
            // No storage object exists for this property.
            return null;
        }
        return view;
    }
    
    private void _createDefaultStorageObject(String propName, String defaultValue, IThingID itemId,
            IBasicMechanics basicMechanics, Locale locale) throws PortalException
    {
        IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class); 
        Locale defaultLocale = gp.getDefaultLocale();
        // When the requested locale is itself the default, nothing is made here, since the caller
        // creates that object next. This keeps the two calls from making two objects for one
        // locale.
        if (!locale.equals(defaultLocale))
        {
            _createStorageObject(propName, itemId, basicMechanics, defaultLocale, defaultValue);
        }
    }

    private IThingView _createStorageObject(String propName, IThingID itemId, IBasicMechanics basicMechanics,
            Locale locale) throws PortalException
    {
        return _createStorageObject(propName, itemId, basicMechanics, locale, null);
    }
    
	private IThingView _createStorageObject(String propName, IThingID itemId, IBasicMechanics basicMechanics,
            Locale locale, String propValue) throws PortalException
    {
        String localeName = locale.toString();
        Map<String, Object> props = new HashMap<String, Object>();
        // For example, a dbID of 42, property "title" and locale en_US give the name
        // "42_title_en_US".
        String name = String.valueOf(itemId.getDbID()) + '_' + propName + '_' + localeName;
        props.put("name", name);
        props.put(PROPERTY_LOCALELANG, localeName);
        props.put(PROPERTY_LOCALEPROPNAME, propName);
        // A null or empty value leaves the value property unset on the new object.
        if (!StringTools.isEmpty(propValue))
        {
            props.put(PROPERTY_LOCALEPROPVAL, propValue);
        }
        IMetaContext metaContext = itemId.getMetaContext();
        // The object is created as the admin user with the portlet as its container. The relation
        // added next is what listRelatedChildren finds later.
        IThingID newStorageID = basicMechanics.create(
                itemId, 
                metaContext.getUserService().getAdminUserID(), 
                metaContext.getXTypeService().getXTypeID(DBO_NAME),
                props,
                locale); 
        basicMechanics.addRelation(itemId, newStorageID, LOCAL_REL_TYPE);
        return (IThingView)basicMechanics.view(newStorageID);
    }
	
    private boolean isLocalePropName(String propName)
    {
        // Built once on first use and then reused, so later results of getLocalePropertyNames are
        // not seen. Matching here is case-sensitive, unlike the case-insensitive name match in the
        // storage lookups.
        if (m_propNames == null)
        {
            m_propNames = new HashSet<String>();
            String[] localePropertyNames = getLocalePropertyNames();
            for (int index = 0; index < localePropertyNames.length; index++)
            {
                String name = localePropertyNames[index];
                m_propNames.add(name);
            }
        }
        return m_propNames.contains(propName);
    }
	
    private Set<String> m_propNames;
    
    public Locale stringToLocale(String s)
    {
        // Traces: null or "" gives an empty locale, and "fr" gives Locale("fr"). "en_US" gives
        // ("en","US"), and "es_ES_x_y" gives ("es","ES","x_y"), because everything after the
        // second underscore becomes the variant.
        if (s == null || s.length() < 1)
        {
            return new Locale("");
        }
        int underscoreIndex = s.indexOf('_');
        if (underscoreIndex == -1)
        {
            return new Locale(s);
        }
        String language = s.substring(0, underscoreIndex);
        s = s.substring(underscoreIndex + 1);
        underscoreIndex = s.indexOf('_');
        if (underscoreIndex == -1)
        {
            return new Locale(language, s);
        }
        String country = s.substring(0, underscoreIndex);
        s = s.substring(underscoreIndex + 1);
        return new Locale(language, country, s);
    }
}
