/*
 * Persisted object with three string properties, localeLang, localePropName and localePropVal,
 * which are read and written through the DBO storage service's extended info. The first two form
 * one storage group guarded by m_hasXInfo, and the third forms its own group guarded by
 * m_hasLocalePropVal. Each group loads lazily on the first getter or setter call, and invalidate
 * clears both flags so the next call reloads. Public setters load the group, change the field and
 * save the group, refreshing the thing in the thing service even if the save fails, while the
 * *Value methods touch only the field.
 */
package com.talrero.portal.portlet.wm_xt_localepropstorage;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.impl.Form;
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

public class LocalepropstorageThing extends Form
{
	private static final long serialVersionUID = -2945458487411730734L;

	/**
	 * True once localeLang and localePropName have been loaded. Because it is transient, it is
	 * false again after deserialization, which forces a reload.
	 */
	private transient boolean m_hasXInfo = false; 

	public static final String DBO_NAME = "wm_xt_localepropstorage";

	public static final String PROPERTY_LOCALELANG = "localeLang";

	public static final String PROPERTY_LOCALELANG_DEFAULT = "";

	protected String m_localeLang = "";

	public static final String PROPERTY_LOCALEPROPVAL = "localePropVal";

	public static final String PROPERTY_LOCALEPROPVAL_DEFAULT = "";

	protected String m_localePropVal = "";

	/**
	 * Plays the same role as m_hasXInfo but for localePropVal alone, so loading one group never
	 * loads the other.
	 */
	private transient boolean m_hasLocalePropVal = false; 

	public static final String PROPERTY_LOCALEPROPNAME = "localePropName";

	public static final String PROPERTY_LOCALEPROPNAME_DEFAULT = "";

	protected String m_localePropName = "";
	
	/**
	 * A convenience constant that is a list of all the properties this class
	 * uses.
	 */
	 private static final String[] ALL_PROPS = new String[] {
	 	PROPERTY_LOCALELANG,
	 	PROPERTY_LOCALEPROPNAME,
	 	PROPERTY_LOCALEPROPVAL
	 };

	public LocalepropstorageThing()
	{
		super();
	}

	public LocalepropstorageThing(IThingID thingID)
	{
		super(thingID);
	}


	/**
	 * Resolves the XType ID by DBO_NAME through the default meta context; the factory uses the
	 * same name.
	 */
	public static int getClassXTypeID()
	{
		IMetaManager mm =
			PortalSystem.
				getComponentProvider(IMetaManager.class);

		return mm.getDefaultContext().
			getXTypeService().getXTypeID(DBO_NAME);
	}

	/**
	 * Loading first matters because saveBasicAttrs writes localeLang and localePropName together;
	 * without the load, an unloaded localePropName of "" would be saved over the stored one.
	 */
	public void setLocaleLang(String value) throws MetaException
	{
		loadBasicAttrs();
		setLocaleLangValue(value);
		saveBasicAttrs();
	}

	public void setLocaleLangValue(String value)
	{
		// Values longer than 40 characters are cut to their first 40, so a 45-character value
		// becomes 40 characters; null is kept as null.
		if (value != null && value.length() > 40)
		{
			m_localeLang = value.substring(0, 40);
		}
		else
		{
			m_localeLang = value;
		}
	}

	public String getLocaleLang() throws MetaException
	{
		loadBasicAttrs();
		return m_localeLang;
	}

	protected void loadLocalePropVal() throws MetaException
	{
		// loadAll, which is inherited, forces a reload even when the group is already marked as
		// loaded.
		if (m_hasLocalePropVal && !loadAll)
		{
			return;
		}

		IDBOStorageService dboStorageService = getDBOStorageService();

		boolean didLoad;
		didLoad = dboStorageService.loadExtendedInfo(this,
			new String [] {PROPERTY_LOCALEPROPVAL});

		// setDefaults is empty here, so after a failed load the fields keep whatever they held,
		// which is initially empty strings.
		if (!didLoad)
		{
			setDefaults();
		}

		// The group is marked as loaded even when nothing was found, so later calls do not query
		// storage again.
		m_hasLocalePropVal = true;
	}

	protected void saveLocalePropVal() throws MetaException
	{
		try
		{
			IDBOStorageService dboStorageService = getDBOStorageService();

			dboStorageService.saveExtendedInfo(this,
				new String [] {PROPERTY_LOCALEPROPVAL});
		}
		finally
		{
			// Runs whether or not the save threw, so the thing service is refreshed after every
			// save attempt.
			mc.getThingService().refreshThing(getThingID(), false);
		}
	}

	/**
	 * Unlike the other two setters, this one applies no length limit.
	 */
	public void setLocalePropVal(String value) throws MetaException
	{
		loadLocalePropVal();
		m_localePropVal = value;
		saveLocalePropVal();
	}

	public void setLocalePropValValue(String value)
	{
		m_localePropVal = value;
	}

	public String getLocalePropVal() throws MetaException
	{
		loadLocalePropVal();
		return m_localePropVal;
	}

	public void setLocalePropName(String value) throws MetaException
	{
		loadBasicAttrs();
		setLocalePropNameValue(value);
		saveBasicAttrs();
	}

	public void setLocalePropNameValue(String value)
	{
		// Names longer than 128 characters are cut to 128.
		if (value != null && value.length() > 128)
		{
			m_localePropName = value.substring(0, 128);
		}
		else
		{
			m_localePropName = value;
		}
	}

	public String getLocalePropName() throws MetaException
	{
		loadBasicAttrs();
		return m_localePropName;
	}

	protected void setDefaults() throws MetaException
	{
	}

	/**
	 * The superclass applies its own properties first and returns the difference map, which the
	 * overload then extends with this class's three properties, converted by
	 * getPropertyTypeConverter.
	 */
	public DifferenceMap setProperties(Map<String, ? extends Object> map)
		throws MetaException
	{
		DifferenceMap dmap = super.setProperties(map);
		return setProperties(map, ALL_PROPS, dmap,
			getPropertyTypeConverter());
	}

	/**
	 * Get the object converter for the properties in this class. 
	 * <p>
	 * The implementation obtains information about the properties and creates
	 * a suitable converter to return. 
	 * 
	 * @return An object converter to use for the properties in this class.
	 * 
	 * @throws MetaException when something goes wrong
	 */
	 protected IObjectConverter getPropertyTypeConverter() throws MetaException
	 {
	 	try
	{
	 	IContext context = null;
	 	IPortletInfo portletInfo = null;
	 		DateConverter dateConverter = null;
	 		// The context and portlet info are fetched only when the first Date-typed property is
	 		// met, and then reused for later ones. If no property has Date type, the method
	 		// returns null.
	 		for (int i = 0; i < ALL_PROPS.length; ++i)
	 		{
				PropertyDescriptor propDesc = ObjectUtil.getPropertyDescriptor(
					this, ALL_PROPS[i]);
				if (Date.class == propDesc.getPropertyType())
	 			{
	 				if (dateConverter == null)
	 					dateConverter = new DateConverter();
	 				
	 				if (context == null)
	 				{
	 					IContextProvider cp =
	 						PortalSystem.
								getComponentProvider(IContextProvider.class);
	 					context = cp.acquireContext(true);
	 				}

	 				if (portletInfo == null)
	 				{
	 					IPortletProvider pp =
	 						PortalSystem.
								getComponentProvider(IPortletProvider.class);
	 					portletInfo = pp.getPortletInfo(getThingID());
	 				}
	 				dateConverter.addDateFormatter(ALL_PROPS[i], 
					    portletInfo.getDateFormatForProperty(context, 
						    ALL_PROPS[i]));
	 			}
	 		}
			return dateConverter;
		}
		catch (PortalException pe)
		{
			// Wraps PortalException so that callers only need to handle MetaException.
			throw new MetaException(pe);
		}
	}

	protected void loadBasicAttrs() throws MetaException
	{
		if (m_hasXInfo && !loadAll)
		{
			return;
		}

		IDBOStorageService dboStorageService = getDBOStorageService();

		boolean didLoad;
		didLoad = dboStorageService.loadExtendedInfo(this,
			new String [] {PROPERTY_LOCALELANG, PROPERTY_LOCALEPROPNAME});

		if (!didLoad)
		{
			setDefaults();
		}

		m_hasXInfo = true;
	}

	protected void saveBasicAttrs() throws MetaException
	{
		try
		{
			IDBOStorageService dboStorageService = getDBOStorageService();

			dboStorageService.saveExtendedInfo(this,
				new String [] {PROPERTY_LOCALELANG, PROPERTY_LOCALEPROPNAME});
		}
		finally
		{
			mc.getThingService().refreshThing(getThingID(), false);
		}
	}

	/**
	 * Clearing both flags makes the next getter or setter reload its group from storage.
	 */
	protected void invalidate()
	{
		super.invalidate();

		m_hasXInfo = false;
		m_hasLocalePropVal = false;
	}

	/**
	 * After the superclass loads, each group is loaded unless its flag is already set and loadAll
	 * is false.
	 */
	public void loadExtendedInfo() throws MetaException
	{
		super.loadExtendedInfo();

		loadBasicAttrs();
		loadLocalePropVal();
	}

	/**
	 * Each group save refreshes the thing, so a full save triggers two refreshes after the
	 * superclass save.
	 */
	public void saveExtendedInfo() throws MetaException
	{
		super.saveExtendedInfo();

		saveBasicAttrs();
		saveLocalePropVal();
	}

	/**
	 * These getters read the fields without loading, so before any load they return the initial
	 * empty strings.
	 */
	public String getLocaleLangValue()
	{
		return m_localeLang;
	}

	public String getLocalePropNameValue()
	{
		return m_localePropName;
	}

    public String getLocalePropValValue()
    {
        return m_localePropVal;
    }

	/**
	 * Looks up the default context's storage service on every call; nothing is cached.
	 */
	protected static IDBOStorageService getDBOStorageService()
	{
		IMetaManager mm = PortalSystem.
			getComponentProvider(IMetaManager.class);

		IMetaContext metaContext = mm.getDefaultContext();
		IDBOStorageService managedDBOService =
			metaContext.getDBOStorageService();

		return managedDBOService;
    }
}
