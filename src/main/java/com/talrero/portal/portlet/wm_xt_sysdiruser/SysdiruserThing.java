/*
 * Keeps a system directory user's eight extended attributes in fields and persists them as one
 * set, named by ALL_PROPS, through the DBO storage service of the default meta context. Each
 * public getter first calls loadBasicAttrs, which fills every field from storage once and then
 * marks the thing loaded until invalidate clears the mark. Each public setter loads, changes one
 * field through its matching Value method, then saves the whole set and has the thing service
 * refresh the thing. The Value methods touch only the field, so they neither load nor persist
 * anything.
 */
package com.talrero.portal.portlet.wm_xt_sysdiruser;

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

/**
 * A user of the system directory. Holds the extended attributes first name, last name, email,
 * password hash with its salt, DN, the disabled flag and the password expiry time (-1 for never).
 * The m_hasXInfo flag is transient, so a deserialized copy loads its attributes again on first
 * access.
 */
public class SysdiruserThing extends Form implements DirSystem.ISystemPrincipal {

	/**
	 * False until loadBasicAttrs has run; invalidate resets it, so the next getter or setter reads
	 * storage again.
	 */
	private transient boolean m_hasXInfo = false;

	public static final String DBO_NAME = "wm_xt_sysdiruser";
	//firstName property
	public static final String PROPERTY_FIRST_NAME = "firstName";
	/**
	 * The empty strings, zero, false and -1 declared here are what the fields keep when storage
	 * holds no extended info, since setDefaults changes nothing.
	 */
	public static final String PROPERTY_FIRST_NAME_DEFAULT = "";
	protected String m_firstName = PROPERTY_FIRST_NAME_DEFAULT;
	//end property firstName
	//lastName property
	public static final String PROPERTY_LAST_NAME = "lastName";
	public static final String PROPERTY_LAST_NAME_DEFAULT = "";
	protected String m_lastName = PROPERTY_LAST_NAME_DEFAULT;
	//end property lastName
	//email property
	public static final String PROPERTY_EMAIL = "email";
	public static final String PROPERTY_EMAIL_DEFAULT = "";
	protected String m_email = PROPERTY_EMAIL_DEFAULT;
	//end property email
	//password property
	public static final String PROPERTY_PASSWORD = "password";
	public static final String PROPERTY_PASSWORD_DEFAULT = "";
	protected String m_password = PROPERTY_PASSWORD_DEFAULT;
	//end property password
	//salt property
	public static final String PROPERTY_SALT = "salt";
	public static final int PROPERTY_SALT_DEFAULT = 0;
	protected int m_salt = PROPERTY_SALT_DEFAULT;
	//end property salt
	//dn property
	public static final String PROPERTY_DN = "dn";
	public static final String PROPERTY_DN_DEFAULT = "";
	protected String m_dn = PROPERTY_DN_DEFAULT;
	//end property dn
	//disabled property
	public static final String PROPERTY_DISABLED = "disabled";
	public static final boolean PROPERTY_DISABLED_DEFAULT = false;
	protected boolean m_disabled = PROPERTY_DISABLED_DEFAULT;
	//end property disabled
	//passwordValidUntil property
	public static final String PROPERTY_PASSWORD_VALID_UNTIL = "passwordValidUntil";
	public static final long PROPERTY_PASSWORD_VALID_UNTIL_DEFAULT = -1;
	protected long m_passwordValidUntil = PROPERTY_PASSWORD_VALID_UNTIL_DEFAULT;
	//end property passwordValidUntil
	public  SysdiruserThing()
	{
		super();
	}

	public  SysdiruserThing(IThingID thingID)
	{
		super(thingID);
	}

	/**
	 * Resolves the ID through the default meta context, whereas SysdiruserFactory.getXType uses
	 * whichever context it is given.
	 */
	public static int getClassXTypeID()
	{
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		return mm.getDefaultContext().getXTypeService().getXTypeID(DBO_NAME);
	}
	public void setFirstName(String value) throws MetaException {
		// Loading first matters: the save hands all eight names in ALL_PROPS to storage, so
		// without the load the untouched fields could be written with their initial defaults over
		// stored values. Every setter below keeps the same load, set, save order.
		loadBasicAttrs();
		setFirstNameValue(value);
		saveBasicAttrs();
	}
	public void setFirstNameValue(String value) {
		// Values over 255 characters keep only their first 255, so a 300-character name is stored
		// as characters 0 to 254; null is stored unchanged.
		if (value != null && value.length() > 255){
			m_firstName = value.substring(0, 255);
		}else{
			m_firstName = value;
		}
	}
	public String getFirstName() throws MetaException {
		loadBasicAttrs();
		return m_firstName;
	}
	public void setLastName(String value) throws MetaException {
		loadBasicAttrs();
		setLastNameValue(value);
		saveBasicAttrs();
	}
	public void setLastNameValue(String value) {
		if (value != null && value.length() > 255){
			m_lastName = value.substring(0, 255);
		}else{
			m_lastName = value;
		}
	}
	public String getLastName() throws MetaException {
		loadBasicAttrs();
		return m_lastName;
	}
	public void setEmail(String value) throws MetaException {
		loadBasicAttrs();
		setEmailValue(value);
		saveBasicAttrs();
	}
	/**
	 * Encodes before truncating, like the group email, so the 255 limit applies to the encoded
	 * form.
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
	public void setPassword(String value) throws MetaException {
		loadBasicAttrs();
		setPasswordValue(value);
		saveBasicAttrs();
	}
	public void setPasswordValue(String value) {
		if (value != null && value.length() > 255){
			m_password = value.substring(0, 255);
		}else{
			m_password = value;
		}
	}
	public String getPassword() throws MetaException {
		loadBasicAttrs();
		return m_password;
	}
	public void setSalt(int value) throws MetaException {
		loadBasicAttrs();
		setSaltValue(value);
		saveBasicAttrs();
	}
	public void setSaltValue(int value) {
		m_salt = value;
	}
	public int getSalt() throws MetaException {
		loadBasicAttrs();
		return m_salt;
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
	public void setDisabled(boolean value) throws MetaException {
		loadBasicAttrs();
		setDisabledValue(value);
		saveBasicAttrs();
	}
	public void setDisabledValue(boolean value) {
		m_disabled = value;
	}
	/**
	 * SysDirUserView.isDisabled calls this on each check, and it passes through loadBasicAttrs,
	 * which reaches storage only before the first load or after invalidate.
	 */
	public boolean isDisabled() throws MetaException {
		loadBasicAttrs();
		return m_disabled;
	}
	public void setPasswordValidUntil(long value) throws MetaException {
		loadBasicAttrs();
		setPasswordValidUntilValue(value);
		saveBasicAttrs();
	}
	public void setPasswordValidUntilValue(long value) {
		m_passwordValidUntil = value;
	}
	public long getPasswordValidUntil() throws MetaException {
		loadBasicAttrs();
		return m_passwordValidUntil;
	}
	/**
	 * Left empty, so when storage finds nothing the fields keep their current values, which for a
	 * new object are the declared defaults.
	 */
	protected void setDefaults() throws MetaException {
	}

	//override Form.setProperties for default values
	private static final String[] ALL_PROPS = {
		PROPERTY_FIRST_NAME,
		PROPERTY_LAST_NAME,
		PROPERTY_EMAIL,
		PROPERTY_PASSWORD,
		PROPERTY_SALT,
		PROPERTY_DN,
		PROPERTY_DISABLED,
		PROPERTY_PASSWORD_VALID_UNTIL
	};
	public DifferenceMap setProperties(Map<String, ? extends Object> map) throws MetaException {
		// Form applies the map first; then the same map, the eight attribute names and Form's
		// difference map go to the inherited three-argument setProperties, whose result is
		// returned.
		DifferenceMap dmap = super.setProperties(map);
		return setProperties(map, ALL_PROPS, dmap);
	}
	//end override Form.setProperties

	// basic attributes management code below

	protected void loadBasicAttrs() throws MetaException {
		// Returns early only when the attributes are already loaded and loadAll is false;
		// otherwise storage is read again, even over values set through the Value methods.
		if (m_hasXInfo && !loadAll)
			return;
		IDBOStorageService dboStorageService = getDBOStorageService();

		boolean loaded = dboStorageService.loadExtendedInfo(this, ALL_PROPS);
		// A false result means nothing was loaded; setDefaults runs, yet the thing still counts as
		// loaded, so later calls do not query storage again.
		if (!loaded)
			setDefaults();
		m_hasXInfo = true;
	}

	protected void saveBasicAttrs() throws MetaException {
		// The refresh in the finally block runs even when the save throws, and the save's
		// exception still propagates after it.
		try {
			IDBOStorageService dboStorageService = getDBOStorageService();

			dboStorageService.saveExtendedInfo(this, ALL_PROPS);
		} finally {
			mc.getThingService().refreshThing(getThingID(), false);
		}
	}

	protected void invalidate()
	{
		super.invalidate();
		// Clearing the flag after Form's own invalidation makes the next getter reload all eight
		// attributes.
		m_hasXInfo = false;
	}

	//Extended Info Operations
	public void loadExtendedInfo() throws MetaException {
		// Form's own extended info is loaded before these attributes; loadBasicAttrs then returns
		// early if they are already in memory.
		super.loadExtendedInfo();
		loadBasicAttrs();
	}
	public void saveExtendedInfo() throws MetaException{
		super.saveExtendedInfo();
		saveBasicAttrs();
	}
	// end basic attributes management code
	//default getters
	public String getFirstNameValue(){
		// The Value getters read the field without loading, so before the first load they give the
		// declared defaults rather than stored values.
		return m_firstName;
	}
	public String getLastNameValue(){
		return m_lastName;
	}
	public String getEmailValue(){
		return m_email;
	}
	public String getPasswordValue(){
		return m_password;
	}
	public int getSaltValue(){
		return m_salt;
	}
	public String getDnValue(){
		return m_dn;
	}
	public boolean getDisabledValue(){
		return m_disabled;
	}
	public long getPasswordValidUntilValue(){
		return m_passwordValidUntil;
	}
	//end default getters

	protected static IDBOStorageService getDBOStorageService()
	{
		// A static lookup through the default meta context, while saveBasicAttrs refreshes through
		// the thing's own mc field, so storage and refresh can go through different contexts.
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		IMetaContext metaContext = mm.getDefaultContext();
		return metaContext.getDBOStorageService();
	}
}
