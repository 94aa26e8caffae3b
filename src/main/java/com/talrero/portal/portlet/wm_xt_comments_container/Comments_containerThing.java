/*
 * A folder subtype whose extended info is loaded and saved by running the Folder behaviour first
 * and then empty hooks that subclasses can fill in. When loading, loadBasicAttrs starts with
 * setDefaults. setProperties applies the incoming map twice: once through Folder, then limited to
 * ALL_PROPS with a converter that parses Date-typed properties using the portlet's per-property
 * date format. Static helpers reach the default meta context through PortalSystem for storage and
 * the type ID.
 */
package com.talrero.portal.portlet.wm_xt_comments_container;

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

public class Comments_containerThing extends Folder
{
	private static final long serialVersionUID = 1981670168593064424L;
	/**
	 * Transient, so it is false again after deserialization, and invalidate clears it along with
	 * the superclass state.
	 */
	private transient boolean m_hasXInfo = false;
	
	/**
	 * Empty, so the second setProperties pass has no properties to apply, and
	 * getPropertyTypeConverter never enters its loop and returns null.
	 */
	public static final String[] ALL_PROPS =
	{
	};
	
	public static final String DBO_NAME = "wm_xt_comments_container";
	
	// ~ Constructors
	// ///////////////////////////////////////////////////////////

	public Comments_containerThing()
	{
		// USed when creating a new instance
	}

	public Comments_containerThing(IThingID thingID)
	{
		// USed when reading the object
		super(thingID);
	}

    /**
     * Each call looks the IMetaManager up again and uses its default context, not any context this
     * object was read through.
     */
    protected static IDBOStorageService getDBOStorageService() {
    	IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
    	IMetaContext metaContext = mm.getDefaultContext();
    	return metaContext.getDBOStorageService();
    }

    
	/**
	 * Resolves the ID by name on every call, the same lookup Comments_containerFactory.getXType
	 * makes against a supplied context.
	 */
	public static int getClassXTypeID()
	{
    	IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		return mm.getDefaultContext().getXTypeService().getXTypeID(DBO_NAME);
	}
	
	/**
	 * Resets the extended-info flag along with the superclass state.
	 */
	@Override
	protected void invalidate()
	{
		super.invalidate();
		m_hasXInfo = false;
	}

	@Override
	public void loadExtendedInfo() throws MetaException
	{
		super.loadExtendedInfo();
		loadBasicAttrs();
	}

	@Override
	public void saveExtendedInfo() throws MetaException
	{
		super.saveExtendedInfo();
		saveBasicAttrs();
	}
	
	// Where we Load the "Basic Attributes", Override this method and call setDefaults in the
	// event that you override loadBasicAttrs
	protected void loadBasicAttrs() throws MetaException
	{
		// Default ATTRs first
		setDefaults();
	}
	
	// Where we Save the "Basic Attributes",
	protected void saveBasicAttrs() throws MetaException
	{
	}

	// Override this method when you override load BasicAttrs
	protected void setDefaults() throws MetaException
	{
	}
	
	@Override
	public DifferenceMap setProperties(Map<String, ? extends Object> map) throws MetaException
	{
		// The DifferenceMap from the Folder pass is handed to the overload along with the
		// converter, and the overload's result is what callers receive.
		DifferenceMap dmap = super.setProperties(map);
		return setProperties(map, ALL_PROPS, dmap, getPropertyTypeConverter());
	}

	// Builds a date converter for the Date-typed properties, using the
	// portlet's date format for each of them; null when there are none.
	protected IObjectConverter getPropertyTypeConverter() throws MetaException
	{
		IObjectConverter typeConverter = null;
		try
		{			
			IContext context = null;
			IPortletInfo portletInfo = null;
			DateConverter dateConverter = null;

			// The converter, context and portlet info are created lazily on the first Date
			// property and reused for later ones, so with no Date properties none of them is
			// looked up.
			for (int i = 0; i < ALL_PROPS.length; i++)
			{
				PropertyDescriptor propDesc = ObjectUtil.getPropertyDescriptor(this, ALL_PROPS[i]);
				if (Date.class == propDesc.getPropertyType())
				{
					if (dateConverter == null)
						dateConverter = new DateConverter();
					if (context == null)
					{
						IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
						context = cp.acquireContext(true);
					}
					if (portletInfo == null)
					{
						IPortletProvider portletProvider = PortalSystem.getComponentProvider(IPortletProvider.class);
						portletInfo = portletProvider.getPortletInfo(getThingID());
					}
					dateConverter.addDateFormatter(ALL_PROPS[i], portletInfo.getDateFormatForProperty(context, ALL_PROPS[i]));
				}
			}
			typeConverter = dateConverter;
			
		} catch (PortalException pe)
		{
			// A PortalException from these lookups is rethrown as MetaException to fit the
			// declared throws clause.
			throw new MetaException(pe);
		}

		return typeConverter;
		
	}

}
