/*
 * Form object for a system directory group, with three string properties: group name, DN and
 * email. Each property has two setters. The public setX reads the stored attributes, changes one
 * field through setXValue, then writes all three back and refreshes the cached thing; setXValue
 * and getXValue touch only the in-memory field. Storage access goes through the default meta
 * context's DBO storage service. A transient flag records whether the attributes are already in
 * memory, so getters load them once until invalidate clears the flag.
 */
package com.talrero.portal.portlet.wm_xt_sysdirgroup;

import com.talrero.portal.service.dir.impl.DirSystem;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.impl.Form;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.encode.HTMLEncoder;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.Map;

public class SysdirgroupThing extends Form implements DirSystem.ISystemPrincipal  {

	/**
	 * Transient, so it is false again after deserialization and the next getter reloads from
	 * storage.
	 */
	private transient boolean m_hasXInfo = false;
	
	public static final String DBO_NAME = "wm_xt_sysdirgroup";
	
	//groupName property
	public static final String PROPERTY_GROUPNAME = "groupName";
	public static final String PROPERTY_GROUPNAME_DEFAULT = "";
	protected String m_groupName = PROPERTY_GROUPNAME_DEFAULT;
	//end property groupName
	
	//dn property
	public static final String PROPERTY_DN = "dn";
	public static final String PROPERTY_DN_DEFAULT = "";
	protected String m_dn = PROPERTY_DN_DEFAULT;
	//end property dn
	
	//email property
	public static final String PROPERTY_EMAIL = "email";
	public static final String PROPERTY_EMAIL_DEFAULT = "";
	protected String m_email = PROPERTY_EMAIL_DEFAULT;
	//end property email
	
	public  SysdirgroupThing()
	{
		super();
	}
	
	public  SysdirgroupThing(IThingID thingID)
	{
		super(thingID);
	}

	public static int getClassXTypeID() 
	{ 
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		return mm.getDefaultContext().getXTypeService().getXTypeID(DBO_NAME); 
	} 

	/**
	 * Loading first keeps the other two fields at their stored values, because saveBasicAttrs
	 * writes all three properties at once.
	 */
	public void setGroupName(String value) throws MetaException {
		loadBasicAttrs();
		setGroupNameValue(value);
		saveBasicAttrs();
	}
	
	/**
	 * Caps the value at 255 characters: a 300-character input keeps its first 255 characters, and
	 * null is stored unchanged.
	 */
	public void setGroupNameValue(String value) {
		if (value != null && value.length() > 255){
			m_groupName = value.substring(0, 255);
		}else{
			m_groupName = value;		
		}
	}

	public String getGroupName() throws MetaException {
		loadBasicAttrs();
		return m_groupName;
	}

	public void setDn(String value) throws MetaException {
		loadBasicAttrs();
		setDnValue(value);
		saveBasicAttrs();
	}
	
	public void setDnValue(String value) {
		if (value != null && value.length() > 255){
			m_dn = value.substring(0, 255);
		}else{
			m_dn = value;		
		}
	}

	public String getDn() throws MetaException {
		loadBasicAttrs();
		return m_dn;
	}

	public void setEmail(String value) throws MetaException {
		loadBasicAttrs();
		setEmailValue(value);
		saveBasicAttrs();
	}
	
	/**
	 * HTML-encodes the value before applying the 255-character cap, so the cap counts encoded
	 * characters; an input that grows past 255 when encoded is cut to 255. Null skips both steps.
	 */
	public void setEmailValue(String value) {
		if (value != null)
		{
			value = HTMLEncoder.encoder().encode(value);
			if(value.length() > 255)
				value = value.substring(0, 255);
		}
		m_email = value;
	}

	public String getEmail() throws MetaException {
		loadBasicAttrs();
		return m_email;
	}

	protected void setDefaults() throws MetaException {
	}
	
	//override Form.setProperties for default values
	private static final String[] ALL_PROPS = {
		PROPERTY_GROUPNAME,
		PROPERTY_EMAIL,
		PROPERTY_DN
	};
	/**
	 * The base class handles its own properties first. The three properties of this type are then
	 * applied from the same map and merged into the returned difference map.
	 */
	public DifferenceMap setProperties(Map<String, ? extends Object> map) throws MetaException {
		DifferenceMap dmap = super.setProperties(map);
		return setProperties(map, ALL_PROPS, dmap);
	}
	//end override Form.setProperties

	// basic attributes management code below

	protected void loadBasicAttrs() throws MetaException {
		// Skips the storage read once the attributes are in memory, unless the inherited loadAll
		// flag forces a reload.
		if (m_hasXInfo && !loadAll)
			return;
		IDBOStorageService dboStorageService = getDBOStorageService();

		boolean loaded = dboStorageService.loadExtendedInfo(this, new String[] { PROPERTY_GROUPNAME,PROPERTY_EMAIL,PROPERTY_DN});
		// When storage reports nothing loaded, setDefaults runs; it is empty here, so the fields
		// keep their current values, which start as empty strings.
		if (!loaded)
			setDefaults();
		m_hasXInfo = true;
	}

	protected void saveBasicAttrs() throws MetaException {
		try {
			IDBOStorageService dboStorageService = getDBOStorageService();

			dboStorageService.saveExtendedInfo(this, new String[] { PROPERTY_GROUPNAME,PROPERTY_EMAIL,PROPERTY_DN});
		} finally {
			// Runs in finally, so the cached thing is refreshed even when the save throws.
			mc.getThingService().refreshThing(getThingID(), false);
		}
	}

	/**
	 * Clearing the flag makes the next getter or setter read the attributes from storage again.
	 */
	protected void invalidate()
	{
		super.invalidate();	
		m_hasXInfo = false;
	}
	
	//Extended Info Operations
	public void loadExtendedInfo() throws MetaException {
		super.loadExtendedInfo();
		loadBasicAttrs();
	}
	public void saveExtendedInfo() throws MetaException{
		super.saveExtendedInfo();
		saveBasicAttrs();
	}
	// end basic attributes management code
	//default getters
	public String getGroupNameValue(){
		return m_groupName;
	}
	public String getEmailValue(){
		return m_email;
	}
	public String getDnValue(){
		return m_dn;
	}
	//end default getters

	protected static IDBOStorageService getDBOStorageService()
	{
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
        IMetaContext metaContext = mm.getDefaultContext();
        return metaContext.getDBOStorageService();
	}
}
