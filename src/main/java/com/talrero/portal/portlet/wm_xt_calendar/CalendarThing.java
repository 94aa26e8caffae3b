package com.talrero.portal.portlet.wm_xt_calendar;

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
import com.talrero.sc.calendar.ICalendar;
import com.talrero.sc.calendar.impl.ICalendarObject;

import java.beans.PropertyDescriptor;
import java.util.Date;
import java.util.Map;

/**
 * Thing class for calendars.
 */
public class CalendarThing extends Form implements ICalendarObject {

	private static final long serialVersionUID = -1204157947206197212L;

	/**
	 * Transient load flags reset to false after deserialization, so the next access reloads from
	 * storage.
	 */
	private transient boolean m_hasXInfo = false;
	
	
	public static final String DBO_NAME = "wm_xt_calendar";

    /**
     * The lookup name of the calendar
     */
    public static final String PROPERTY_LOOKUPNAME = "lookupName";
    /**
     * Loading stored values that are absent keeps these initializer defaults, since setDefaults
     * does nothing.
     */
    public static final String PROPERTY_LOOKUPNAME_DEFAULT = "";
    protected String m_lookupName = PROPERTY_LOOKUPNAME_DEFAULT;
	
    /**
     * The TimeZone of the calendar definition
     */
    public static final String PROPERTY_TIMEZONE = "timeZone";
    public static final String PROPERTY_TIMEZONE_DEFAULT = "";
    protected String m_timeZone = PROPERTY_TIMEZONE_DEFAULT;
	
    /**
     * The type of calendar
     */
    public static final String PROPERTY_CALENDARTYPE = "calendarType";
    public static final int PROPERTY_CALENDARTYPE_DEFAULT = 0;
    protected int m_calendarType = PROPERTY_CALENDARTYPE_DEFAULT;
	
	//
    // Separately loaded fields
    // 
    
    /**
     * The holiday dates in the calendar
     */
    public static final String PROPERTY_HOLIDAYCAL = "holidayCal";
    public static final String PROPERTY_HOLIDAYCAL_DEFAULT = "";
    protected String m_holidayCal = PROPERTY_HOLIDAYCAL_DEFAULT;
    /**
     * Holiday and workday data are loaded apart from the basic attributes and each has its own
     * loaded flag.
     */
    private transient boolean m_hasHolidayCal = false;
	
    /**
     * The workday/work hours dates in the calendar
     */
    public static final String PROPERTY_WORKDAYCAL = "workdayCal";
    public static final String PROPERTY_WORKDAYCAL_DEFAULT = "";
    protected String m_workdayCal = PROPERTY_WORKDAYCAL_DEFAULT;
    private transient boolean m_hasWorkdayCal = false;
    
    //
    // Property Management
    //

	private static final String[] ALL_PROPS = {
		PROPERTY_LOOKUPNAME,
		PROPERTY_TIMEZONE,
		PROPERTY_CALENDARTYPE,
		PROPERTY_HOLIDAYCAL,
		PROPERTY_WORKDAYCAL
	};
	
    /**
     * Cached calendar built from the stored values; every save and rename sets it to null so it is
     * not used with stale data.
     */
    private ICalendar calendar;

	
	public CalendarThing()
	{
		super();
	}

	public CalendarThing(IThingID thingID)
	{
		super(thingID);
	}
	
	/**
	 * @return Returns the calendar.
	 */
	public ICalendar getCalendar()
	{
		return calendar;
	}

	/**
	 * @param calendar
	 *            The calendar to set.
	 */
	public void setCalendar(ICalendar calendar)
	{
		this.calendar = calendar;
	}
	
	/**
	 * @see com.talrero.portal.service.meta2.thing.impl.Thing#setName(java.lang.String, java.lang.String)
	 */
	public void setName(String name, String value)
		throws com.talrero.portal.service.meta2.MetaException
	{
		super.setName(name, value);
		// Dropped because a renamed thing may no longer match the cached calendar.
		calendar = null;
	}

	/**
	 * @see com.talrero.portal.service.meta2.thing.impl.Thing#setName(java.lang.String)
	 */
	public void setName(String name)
		throws com.talrero.portal.service.meta2.MetaException
	{
		super.setName(name);
		calendar = null;
	}

	public static int getClassXTypeID() {
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		return mm.getDefaultContext().getXTypeService().getXTypeID(DBO_NAME);
	}
    
	
	public void setLookupName(String value)
		throws MetaException
    {
		// Loads first so saveBasicAttrs writes the other two stored basic fields with their stored
		// values, not the field defaults.
		loadBasicAttrs();
        setLookupNameValue(value);
		saveBasicAttrs();
    }
    
	public void setLookupNameValue(String value) {
    	// Values are cut to 255 characters; a 300-character name keeps only its first 255. Null is
    	// stored as is.
    	if (value != null && value.length() > 255) {
    		m_lookupName = value.substring(0,255);
    	} else {
    		m_lookupName = value;
    	}
    }

    public String getLookupName()
    	throws MetaException
    {
    	loadBasicAttrs();
        return m_lookupName;
    }
    
	/**
	 * Return the value of the string field named 'LookupName', if it has been set.
	 * 
	 * @return The String value.
	 */
    public String getLookupNameValue()
    	throws MetaException
    {
        // Does not load from storage; it returns whatever the field holds now, possibly the
        // default.
        return m_lookupName;
    }

	public void setTimeZone(String value)
		throws MetaException
    {
		loadBasicAttrs();
        setTimeZoneValue(value);
		saveBasicAttrs();
    }
    
	public void setTimeZoneValue(String value) {
    	// Time zones are cut to 50 characters.
    	if (value != null && value.length() > 50) {
    		m_timeZone = value.substring(0,50);
    	} else {
    		m_timeZone = value;
    	}
    }

    public String getTimeZone()
    	throws MetaException
    {
    	loadBasicAttrs();
        return m_timeZone;
    }
    
	/**
	 * Return the value of the string field named 'TimeZone', if it has been set.
	 * 
	 * @return The String value.
	 */
    public String getTimeZoneValue()
    	throws MetaException
    {
        return m_timeZone;
    }

	public void setCalendarType(int value)
		throws MetaException
    {
		loadBasicAttrs();
        setCalendarTypeValue(value);
		saveBasicAttrs();
    }
    
	public void setCalendarTypeValue(int value) {
        m_calendarType = value;
    }

    public int getCalendarType()
    	throws MetaException
    {
    	loadBasicAttrs();
        return m_calendarType;
    }
    
	/**
	 * Return the value of the int field named 'CalendarType', if it has been set.
	 * 
	 * @return The int value.
	 */
    public int getCalendarTypeValue()
    	throws MetaException
    {
        return m_calendarType;
    }

    /**
     * If not loaded, load holiday cal information
     */
	protected void loadHolidayCal()
		throws MetaException
	{
		// Reloads even when already loaded if loadAll is set.
		if (m_hasHolidayCal == true && loadAll == false) return; 

		IDBOStorageService dboStorageService = getDBOStorageService();
		boolean loaded = dboStorageService.loadExtendedInfo(this, new String[] {PROPERTY_HOLIDAYCAL});
		if (!loaded) {
			setDefaults();
		}
		m_hasHolidayCal = true;		
	}

	/**
     * Save the holiday cal attribute.
	 */
	protected void saveHolidayCal()
		throws MetaException
    {
		// Cleared during the save so a failure before the end leaves the data marked as not loaded
		// and forces a reload.
		m_hasHolidayCal = false;
		try {
			IDBOStorageService dboStorageService = getDBOStorageService();
			dboStorageService.saveExtendedInfo(this, new String[] {PROPERTY_HOLIDAYCAL});
		} finally {
			// The thing is refreshed even when the save throws.
			mc.getThingService().refreshThing(getThingID(), false);
		}
        calendar = null;
		m_hasHolidayCal = true;
    }

    
    public void setHolidayCal(String value)
    	throws MetaException
    {
    	// Loading first keeps a later load from overwriting the new value with the stored one.
    	loadHolidayCal(); 							// just incase we haven't loaded the data
        m_holidayCal = value;
        saveHolidayCal();
    }
    
    /**
     * Only sets the field; nothing is saved until saveExtendedInfo or saveHolidayCal runs.
     */
    public void setHolidayCalValue(String value)
    {
        m_holidayCal = value;
    }
    
    public String getHolidayCal()
    	throws MetaException
    {
    	loadHolidayCal();
        return m_holidayCal;
    }
    
	/**
	 * Return the value of the string field named 'HolidayCal', if it has been set.
	 * 
	 * @return The String value.
	 */
    public String getHolidayCalValue()
    	throws MetaException
    {
        return m_holidayCal;
    }

    /**
     * If not loaded, load workday cal information
     */
	protected void loadWorkdayCal()
		throws MetaException
	{
		if (m_hasWorkdayCal == true && loadAll == false) return; 

		IDBOStorageService dboStorageService = getDBOStorageService();
		boolean loaded = dboStorageService.loadExtendedInfo(this, new String[] {PROPERTY_WORKDAYCAL});
		if (!loaded) {
			setDefaults();
		}
		m_hasWorkdayCal = true;		
	}

	/**
     * Save the workday cal attribute.
	 */
	protected void saveWorkdayCal()
		throws MetaException
    {
		// Cleared during the save so a failed save forces a reload on next access.
		m_hasWorkdayCal = false;
		try {
			IDBOStorageService dboStorageService = getDBOStorageService();
			dboStorageService.saveExtendedInfo(this, new String[] {PROPERTY_WORKDAYCAL});
		} finally {
			// The thing is refreshed even when the save throws.
			mc.getThingService().refreshThing(getThingID(), false);
		}
		calendar = null;
		m_hasWorkdayCal = true;
    }

    
    public void setWorkdayCal(String value)
    	throws MetaException
    {
    	loadWorkdayCal(); 							// just incase we haven't loaded the data
        m_workdayCal = value;
        saveWorkdayCal();
    }
    
    public void setWorkdayCalValue(String value)
    {
        m_workdayCal = value;
    }
    
    public String getWorkdayCal()
    	throws MetaException
    {
    	loadWorkdayCal();
        return m_workdayCal;
    }
    
	/**
	 * Return the value of the string field named 'WorkdayCal', if it has been set.
	 * 
	 * @return The String value.
	 */
    public String getWorkdayCalValue()
    	throws MetaException
    {
        return m_workdayCal;
    }
    


	/**
	 * Called when no stored values were loaded; the field initializers already hold the defaults.
	 */
	protected void setDefaults() throws MetaException {
	}    

	/**
	 * Set properties by invoking the corresponding set methods. Override locals by deferring to super class on logic.
	 * 
	 * @exception MetaException
	 * @param map
	 *            The property map.
	 * @return DifferenceMap A DifferenceMap with the values that were actually set.
	 */
	public DifferenceMap setProperties(Map<String, ? extends Object> map)
		throws MetaException
	{
		DifferenceMap dmap = super.setProperties(map);
		// The superclass applies its own properties first, then only the names in ALL_PROPS are
		// set here, and the results are merged into the same DifferenceMap.
		return setProperties(map, ALL_PROPS, dmap, getPropertyTypeConverter());
	}

	protected IObjectConverter getPropertyTypeConverter()
		throws MetaException
	{
		try {
			IContext context = null;
			IPortletInfo portletInfo = null;
			DateConverter dateConverter = null;
			// None of the current properties is a Date, so this returns null unless a Date
			// property is added; the context and portlet info are only fetched when one is found.
			for (int i = 0; i < ALL_PROPS.length; i++) {
				// Each name in ALL_PROPS needs a matching bean property, or propDesc may be null.
				PropertyDescriptor propDesc = ObjectUtil.getPropertyDescriptor(this, ALL_PROPS[i]);
				if (Date.class == propDesc.getPropertyType()) {
					if (dateConverter == null) {
						dateConverter = new DateConverter();
					}
					if (context == null) {
						IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
						context = cp.acquireContext(true);
					}
					if (portletInfo == null) {
						IPortletProvider portletProvider = PortalSystem.getComponentProvider(IPortletProvider.class);
						portletInfo = portletProvider.getPortletInfo(getThingID());
					}
					dateConverter.addDateFormatter(
						ALL_PROPS[i], 
						portletInfo.getDateFormatForProperty(context, ALL_PROPS[i]));
				}
			}
			return dateConverter;
		}
		catch(PortalException pe) {
			throw new MetaException(pe);
		}
	}
	
    /**
     * Get the default meta context from the meta manager and use it to get the dbo storage service.
     * @return IDBOStorageService The storage service of the default context. 
     */
    protected static IDBOStorageService getDBOStorageService() {
    	IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
    	IMetaContext mc = mm.getDefaultContext();
    	return mc.getDBOStorageService();
    }
    
    /**
     * If not loaded, load calendar information
     */
	protected void loadBasicAttrs()
		throws MetaException
	{
		// Skipped once loaded, unless loadAll is set.
		if (m_hasXInfo == true && loadAll == false) return; 

		IDBOStorageService dboStorageService = getDBOStorageService();
		boolean loaded = dboStorageService.loadExtendedInfo(this, new String[] {
				PROPERTY_LOOKUPNAME, 
				PROPERTY_TIMEZONE,
				PROPERTY_CALENDARTYPE
									});
		// When nothing is stored the fields keep whatever they held before.
		if (!loaded) {
			setDefaults();
		}
		m_hasXInfo = true;		
	}

	/**
     * Save the basic attributes in the extended table.
	 */
	protected void saveBasicAttrs()
		throws MetaException
    {
		try {
			IDBOStorageService dboStorageService = getDBOStorageService();
			dboStorageService.saveExtendedInfo(this, new String[] {
					PROPERTY_LOOKUPNAME, 
					PROPERTY_TIMEZONE,
					PROPERTY_CALENDARTYPE
										});
		} finally {
			// The thing is refreshed even when the save throws.
			mc.getThingService().refreshThing(getThingID(), false);			
		}
        calendar = null;
    }

    
	/**
     * Invalidate the contents of this thing.
     */
    protected void invalidate()
    {
        // Resetting all flags makes each group reload from storage on next access.
        super.invalidate();
        m_hasXInfo = false;
        m_hasHolidayCal = false;
        m_hasWorkdayCal = false;
        calendar = null;
    }
    
	public void loadExtendedInfo()
		throws MetaException
	{
		super.loadExtendedInfo();
		loadBasicAttrs();
		loadHolidayCal();
		loadWorkdayCal();
	}

	public void saveExtendedInfo()
		throws MetaException
	{
		// The superclass saves first, then each group in turn; a failure stops the later groups
		// from saving.
		super.saveExtendedInfo();
		saveBasicAttrs();
		saveHolidayCal();
		saveWorkdayCal();
		calendar = null;
	}

}
