/*
 * Holds the two string properties, defaultValue and preferenceType, of a folder-based
 * wm_xt_user_prefs_type object and moves them between the object and DBO storage. The public
 * getters and setters call loadBasicAttrs, which reads both properties from storage once, until
 * invalidate clears m_hasXInfo; the setters then write both back with saveBasicAttrs. The
 * Value-suffixed variants touch only the fields, and their setters cap the length at 255 and 50
 * characters. setProperties and the load and save overrides run the Folder behaviour first and
 * then handle these two properties.
 */
package com.talrero.portal.portlet.wm_xt_user_prefs_type;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.impl.Folder;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.IObjectConverter;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.convert.DateConverter;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.beans.PropertyDescriptor;
import java.util.Date;
import java.util.Map;

/**
 * Meta thing class for the wm_xt_user_prefs_type dbo.
 * 
 */
public class User_prefs_typeThing extends Folder 
{
 	/**
 	 * True once both properties have been read; loadBasicAttrs then skips storage unless the
 	 * inherited loadAll is set, and invalidate resets it. Being transient, it is not serialized,
 	 * so a deserialized object starts as not loaded.
 	 */
 	private transient  boolean m_hasXInfo = false;

 	/**
 	 * Type name used by getClassXTypeID and by the factory to look up the numeric XType ID.
 	 */
 	public static final String DBO_NAME = "wm_xt_user_prefs_type";

	public static final String PROPERTY_DEFAULTVALUE = "defaultValue";
	public static final String PROPERTY_DEFAULTVALUE_DEFAULT = "";
	protected String m_defaultValue = PROPERTY_DEFAULTVALUE_DEFAULT;
	public static final String PROPERTY_PREFERENCETYPE = "preferenceType";
	public static final String PROPERTY_PREFERENCETYPE_DEFAULT = "choice";
	protected String m_preferenceType = PROPERTY_PREFERENCETYPE_DEFAULT;

	/**
	 * Names used by setProperties and getPropertyTypeConverter; loadBasicAttrs and saveBasicAttrs
	 * list the same two names separately, so a new property must be added in all three places.
	 */
	private static final String[] ALL_PROPS = {PROPERTY_DEFAULTVALUE, PROPERTY_PREFERENCETYPE};
 	
	public User_prefs_typeThing()
	{
		
	}
	
	public User_prefs_typeThing( IThingID thingID )
	{
		super(thingID);
	}
	
	public static int getClassXTypeID()
	{
		return ((IMetaManager)PortalSystem.getMetaProvider()).getDefaultContext().getXTypeService().getXTypeID(DBO_NAME);
	}
	
	/**
	 * Loads first because saveBasicAttrs writes both properties; without the load, preferenceType
	 * would be saved with whatever the field holds in memory rather than its stored value.
	 */
	public void setDefaultValue (String value) throws MetaException
	{
		loadBasicAttrs();
		setDefaultValueValue( value );
		saveBasicAttrs();
	}
	
	public void setDefaultValueValue (String value)
	{
		// Over-long input is cut, not rejected: a 300-character value keeps its first 255
		// characters. Null is stored as null, and nothing is saved here.
		if ( value != null && value.length()>255 )
		{
			m_defaultValue = value.substring(0,255);
		}
		else
		{
			m_defaultValue = value;
		}
	}
	
	public String getDefaultValue() throws MetaException
	{
		loadBasicAttrs();
		return m_defaultValue;
	}	
	
	public String getDefaultValueValue() throws MetaException
	{
		return m_defaultValue;
	}	
	
	public void setPreferenceType (String value) throws MetaException
	{
		loadBasicAttrs();
		setPreferenceTypeValue( value );
		saveBasicAttrs();
	}
	
	public void setPreferenceTypeValue (String value)
	{
		// Same truncation as the default value, but at 50 characters: a 60-character type keeps
		// its first 50.
		if ( value != null && value.length()>50 )
		{
			m_preferenceType = value.substring(0,50);
		}
		else
		{
			m_preferenceType = value;
		}
	}
	
	public String getPreferenceType() throws MetaException
	{
		loadBasicAttrs();
		return m_preferenceType;
	}	
	
	public String getPreferenceTypeValue() throws MetaException
	{
		return m_preferenceType;
	}	
		
	protected void setDefaults() throws MetaException
	{
 	}
		
	/**
	 * Sets the input properties, then the extended properties of this DBO.
	 * 
	 * @param map the properties to set
	 */  
	public DifferenceMap setProperties(Map<String,? extends Object> map) throws MetaException
	{
		// Folder properties are applied first. Their DifferenceMap is then passed, with ALL_PROPS
		// and the converter, to the inherited overload, whose result is returned.
		DifferenceMap dmap = super.setProperties (map);

		return setProperties (map, ALL_PROPS, dmap, getPropertyTypeConverter ());
	}	

	
	/**
	 * Returns an {@link IObjectConverter} object that will be used to convert
	 * date properties, with a DateFormatter for each date property,
	 * or null if there are no date properties.
	 * 
	 */
	protected IObjectConverter getPropertyTypeConverter() throws MetaException
	{
		try
		{
			IContext context = null;
			IPortletInfo portletInfo = null;
			
			DateConverter dateConverter = null;
			// Only Date-typed properties are handled: the converter, a context and the portlet
			// info are each created once, on first need, and then that property's date format is
			// registered. Both current properties are Strings, so nothing is registered and null
			// is returned.
			for (int i = 0; i < ALL_PROPS.length; i++)
			{
				PropertyDescriptor propDesc = ObjectUtil.getPropertyDescriptor (this, ALL_PROPS[i]);

				if (Date.class == propDesc.getPropertyType ())
				{
					if (dateConverter == null)
					{
						dateConverter = new DateConverter ();
					}
					
					if (context == null)
					{
						context = ((IContextProvider) PortalSystem.getContextProvider()).acquireContext(true);
					}

					if (portletInfo == null)
					{
						IPortletProvider portletProvider = (IPortletProvider) PortalSystem.getPortletProvider ();
						portletInfo = portletProvider.getPortletInfo (getThingID ());
					}
					
					dateConverter.addDateFormatter (ALL_PROPS[i], portletInfo.getDateFormatForProperty (context, ALL_PROPS[i]));
				}
			}
			
			return dateConverter;
		}
		catch (PortalException pe)
		{
			// Wraps context and portlet lookup failures so that callers deal only with
			// MetaException.
			throw new MetaException(pe);
		}
	}
	
	protected static IDBOStorageService getDBOStorageService()
	{
		IMetaManager mm = (IMetaManager) PortalSystem.getMetaProvider();
		IMetaContext metaContext  = mm.getDefaultContext();
		return metaContext.getDBOStorageService();
	}
	
	/**
	 * Loads the extended properties and sets the boolean variable {@link #m_hasXInfo} to true.
	 * Falls back to {@link #setDefaults()} when nothing was loaded.
	 * 
	 * @throws MetaException if an error occurs loading the properties.
	 */
	protected void loadBasicAttrs() throws MetaException
	{
		// Skips the storage read once loaded. When loadExtendedInfo returns false, setDefaults
		// runs, and the flag is set in either case.
		if (m_hasXInfo && !loadAll)
		{
			return;
		}

		IDBOStorageService dboStorageService = getDBOStorageService();
		boolean loaded = dboStorageService.loadExtendedInfo(this, new String[]{PROPERTY_DEFAULTVALUE, PROPERTY_PREFERENCETYPE});
		
		if(!loaded)
		{
			setDefaults();
	 	}
	 	
		m_hasXInfo = true;		
	}
	
	/**
	 * Saves the extended properties and refreshes this thing afterwards.
	 * 
	 * @throws MetaException if an error occurs saving the properties.
	 */
	protected void saveBasicAttrs() throws MetaException
	{
		try
		{
			IDBOStorageService dboStorageService = getDBOStorageService();
			dboStorageService.saveExtendedInfo(this, new String[]{PROPERTY_DEFAULTVALUE, PROPERTY_PREFERENCETYPE});
		}
		finally
		{
			// Runs in finally, so the refresh with false happens even when saveExtendedInfo
			// throws.
			mc.getThingService().refreshThing (getThingID (), false);
		}
	}

	/* invalidation stuff */
	
	protected void invalidate()
	{
		super.invalidate();
		// Clearing the flag makes the next getter or setter reload both properties from storage.
		m_hasXInfo = false;
	}	
	
	public void loadExtendedInfo() throws MetaException
	{
		super.loadExtendedInfo();
		loadBasicAttrs();
	}

	public void saveExtendedInfo() throws MetaException
	{
		super.saveExtendedInfo();
		saveBasicAttrs();
	}	
}
