package com.talrero.portal.portlet.wm_xt_pap_calendar;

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

/**
 * Form subclass with no extended properties of its own; ALL_PROPS is empty, so the property loops
 * below do nothing.
 */
public class Pap_calendarThing extends Form
{
	private static final long serialVersionUID = 5743756495574026263L;

	/**
	 * Transient, so it resets to false after deserialization as well as on invalidate.
	 */
	private transient boolean m_hasXInfo = false;

	/**
	 * Every name listed here must have a bean getter on this class, because
	 * getPropertyTypeConverter reads a property descriptor for each one.
	 */
	public static final String[] ALL_PROPS = new String[] { };
	public static final String DBO_NAME = "wm_xt_pap_calendar";

	/**
	 * Constructor for the Pap_calendarThing object
	 */
	public Pap_calendarThing()
	{
	}

	/**
	 * Constructor for the Pap_calendarThing object
	 */
	public Pap_calendarThing(IThingID thingID)
	{
		super(thingID);
	}
   
	/**
	 * Returns this class's DBO Id
	 */
	public static int getClassXTypeID()
	{
     	IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		return mm.getDefaultContext().getXTypeService().getXTypeID(DBO_NAME);
	}
	
    protected void invalidate() 
    {
        super.invalidate();
        // Cleared after the superclass invalidation so that cached extended info is treated as not
        // loaded again.
        m_hasXInfo = false;
    }

	/**
     * Loads the extended information.
     * @throws MetaException
     */
    public void loadExtendedInfo() throws MetaException 
    {     
        super.loadExtendedInfo();
        // Runs after the superclass load so subclass defaults apply on top of the loaded base
        // state.
        loadBasicAttrs();
    }

    /**
     * Saves the extended information.
     * @throws MetaException
     */
    public void saveExtendedInfo() throws MetaException 
    {
        super.saveExtendedInfo();
        // Base attributes are saved after the superclass state has been written.
        saveBasicAttrs();      
    }

	/**
     * Persists the extended properties from this object into the DBO
     * @throws MetaException
     */
    protected void saveBasicAttrs() throws MetaException
    {
    }

	/**
     * Loads the extended properties for this object.
     * @throws MetaException 
     */
    protected void loadBasicAttrs() throws MetaException
    {
        setDefaults();
    }

    /**
     * Set defaults wherever possible within this Thing
     * @throws MetaException
     */
    protected void setDefaults() throws MetaException
    {

    }

    /**
     * Given a incoming Map and the complete list of editable properties, create a diff of
     * properties that are less than or additional to the complete properties.  This diff map
     * is returned with the removed property being null and the added properties having the
     * new value.
     */
    public DifferenceMap setProperties(Map<String,? extends Object> map) throws MetaException
    {
        DifferenceMap dmap = super.setProperties(map);
        // The superclass diff is passed on so that changes to ALL_PROPS are added to the same map.
        return setProperties(map, ALL_PROPS, dmap, getPropertyTypeConverter());
    }

    /**
     * Get an object converter for available properties.  Used for setProperties.  By default the type converter
     * returned will be a DateConverter.   Override if your portlet has property types besides date.
     * @throws MetaException
     */
    protected IObjectConverter getPropertyTypeConverter() throws MetaException
    {
        // Returns null when no property in ALL_PROPS is a Date, which with the current empty array
        // is always the case.
        try
        {
            IContext context = null;
            IPortletInfo portletInfo = null;
            DateConverter dateConverter = null;
            
            for(int i = 0; i < ALL_PROPS.length; i++)
            {
                // If a property on this portlet is a Date, we will create a date converter.
                PropertyDescriptor propDesc = ObjectUtil.getPropertyDescriptor(this, ALL_PROPS[i]);
                // A missing getter for a listed name would leave propDesc null here and throw a
                // NullPointerException.
                if(Date.class == propDesc.getPropertyType())
                {
                    if(dateConverter == null)
                        dateConverter = new DateConverter();
                    
                    // Context and portlet info are looked up lazily, only once and only if a Date
                    // property exists.
                    if(context == null)
                    {
                        IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
                        context = cp.acquireContext(true);
                    }
                    
                    if(portletInfo == null)
                    {
                        IPortletProvider portletProvider = PortalSystem.getComponentProvider(IPortletProvider.class);
                        portletInfo = portletProvider.getPortletInfo(getThingID());
                    }
                        
                    // Add each date property to the date converter
                    dateConverter.addDateFormatter(ALL_PROPS[i], portletInfo.getDateFormatForProperty(context, ALL_PROPS[i]));
                }
            }
            
            return dateConverter;
        }
        catch(PortalException pe)
        {
            // Portal failures are wrapped so callers only deal with MetaException.
            throw new MetaException(pe);
        }
    }

    /**
     * Get the default implementation of <code>IDBOStorageService</code>
     */
    protected static IDBOStorageService getDBOStorageService()
    {
        IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
        IMetaContext metaContext = mm.getDefaultContext();
        return metaContext.getDBOStorageService();
    }
}
