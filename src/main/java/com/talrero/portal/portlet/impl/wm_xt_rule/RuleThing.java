/*
 * Persists a rule as a form whose extra string and boolean properties are kept as extended info
 * through the storage service. Each getter first calls loadBasicAttrs, which reads all the names
 * in ALL_PROPS into the fields once and then serves them from memory until invalidate clears the
 * flag. Each setter loads, assigns through its Value setter, and then saveBasicAttrs writes every
 * field in ALL_PROPS and refreshes the thing in the thing service. The Value setters and getters
 * only touch the fields, so values set through them reach storage only on a later save. Most
 * string setters cut long input to 255 or 512 characters.
 */
package com.talrero.portal.portlet.impl.wm_xt_rule;

import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.impl.Form;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IRuleEx;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.Map;

/**
 * Instantiate the Rule class. </p>
 * 
 */
public class RuleThing
	extends Form
	implements IRuleEx, IRuleConstants {

	/**
	 * Fixed serial id, so stored serialized rules still load after this class is recompiled.
	 */
	private static final long serialVersionUID = 2365897141653467247L;

	/**
	 * @return the proper xtype id for this class
	 */
	public static int getClassXTypeID() {
		// Resolves the id on each call from the default meta context by DBO_NAME, so no instance
		// is needed.
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		return mm.getDefaultContext().getXTypeService().getXTypeID(DBO_NAME);
	}

	/**
	 * Leaves the thing id unset; fields hold their declared defaults until something loads them.
	 */
	public RuleThing() { }

	/**
	 * @param thingID
	 */
	public RuleThing(IThingID thingID) {
		// Binds the rule to a stored thing; no extended info is read until a getter or
		// loadExtendedInfo runs.
		super(thingID);
	}
	
   /**
    * Gives setProperties the same name list that loadBasicAttrs and saveBasicAttrs pass to
    * storage, so all three cover one set of properties.
    */
   public String[] getAllPropertyNames () {
      return ALL_PROPS;
    }

    /**
     * Transient, so a deserialized rule reloads its extended info on first access.
     */
    private transient boolean m_hasXInfo = false;
    /**
     * Each field starts at its constant default, the same value setDefaults restores when storage
     * has no row.
     */
    protected String m_targetURI = PROPERTY_TARGETURI_DEFAULT;
    protected boolean m_doAndQuery = PROPERTY_DOANDQUERY_DEFAULT;
    protected String m_userDnExpression = PROPERTY_USERDNEXPRESSION_DEFAULT;
    protected String m_domainNameExpression = PROPERTY_DOMAINNAMEEXPRESSION_DEFAULT;
    protected String m_groupDnExpression = PROPERTY_GROUPDNEXPRESSION_DEFAULT;
    protected String m_userAttributeExpressions = PROPERTY_USERATTRIBUTEEXPRESSIONS_DEFAULT;
    protected String m_requestHeaderExpressions = PROPERTY_REQUESTHEADEREXPRESSIONS_DEFAULT;
    protected String m_parentResourceID = PROPERTY_PARENTRESOURCEID_DEFAULT;
    protected String m_resourceType = PROPERTY_RESOURCETYPE_DEFAULT;
    protected String m_resourceProperty = PROPERTY_RESOURCEPROPERTY_DEFAULT;

    /**
     * The first call on an instance reads storage; later calls return the cached field until
     * invalidate runs.
     */
    public String getTargetURI() throws MetaException {
        loadBasicAttrs();
        return m_targetURI;
    }
    public void setTargetURI(String value) throws MetaException {
        // Each setter loads first, so the save writes every stored property, not just this one,
        // with current values.
        loadBasicAttrs();
        setTargetURIValue(value);
        // Writes all listed properties, not only the target URI, then refreshes the thing even if
        // the write fails.
        saveBasicAttrs();
    }
    public void setTargetURIValue(String value) {
        // Values over 255 characters are cut to 255; null is kept as null.
        if (value != null && value.length() > 255) {
            // For example, a 300-character value keeps its first 255 characters; a 255-character
            // value is stored unchanged.
            value = value.substring(0, 255);
        }
        m_targetURI = value;
    }
    public boolean getDoAndQuery() throws MetaException {
        loadBasicAttrs();
        return m_doAndQuery;
    }
    public void setDoAndQuery(boolean value) throws MetaException {
        loadBasicAttrs();
        // Unlike the other setters this assigns the field directly instead of calling its Value
        // setter.
        m_doAndQuery = value;
        saveBasicAttrs();
    }
    public void setDoAndQueryValue(boolean value) {
        // Booleans need no length check, so the field is assigned as given.
        m_doAndQuery = value;
    }
    public String getUserDnExpression() throws MetaException {
        loadBasicAttrs();
        return m_userDnExpression;
    }
    public void setUserDnExpression(String value) throws MetaException {
        loadBasicAttrs();
        setUserDnExpressionValue(value);
        saveBasicAttrs();
    }
    /**
     * Same 255-character cut as the target URI; shorter values and null pass through.
     */
    public void setUserDnExpressionValue(String value) {
        if (value != null && value.length() > 255) {
            value = value.substring(0, 255);
        }
        m_userDnExpression = value;
    }
    public String getDomainNameExpression() throws MetaException {
        loadBasicAttrs();
        return m_domainNameExpression;
    }
    public void setDomainNameExpression(String value) throws MetaException {
        loadBasicAttrs();
        setDomainNameExpressionValue(value);
        saveBasicAttrs();
    }
    public void setDomainNameExpressionValue(String value) {
        if (value != null && value.length() > 255) {
            value = value.substring(0, 255);
        }
        m_domainNameExpression = value;
    }
    public String getGroupDnExpression() throws MetaException {
        loadBasicAttrs();
        return m_groupDnExpression;
    }
    public void setGroupDnExpression(String value) throws MetaException {
        loadBasicAttrs();
        setGroupDnExpressionValue(value);
        saveBasicAttrs();
    }
    public void setGroupDnExpressionValue(String value) {
        if (value != null && value.length() > 255) {
            value = value.substring(0, 255);
        }
        m_groupDnExpression = value;
    }
    public String getUserAttributeExpressions() throws MetaException {
        loadBasicAttrs();
        return m_userAttributeExpressions;
    }
    public void setUserAttributeExpressions(String value) throws MetaException {
        loadBasicAttrs();
        setUserAttributeExpressionsValue(value);
        saveBasicAttrs();
    }
    public void setUserAttributeExpressionsValue(String value) {
        // Attribute expressions allow up to 512 characters before they are cut.
        if (value != null && value.length() > 512) {
            // For example, a 600-character value keeps its first 512 characters.
            value = value.substring(0, 512);
        }
        m_userAttributeExpressions = value;
    }
    public String getRequestHeaderExpressions() throws MetaException {
        loadBasicAttrs();
        return m_requestHeaderExpressions;
    }
    public void setRequestHeaderExpressions(String value) throws MetaException {
        loadBasicAttrs();
        setRequestHeaderExpressionsValue(value);
        saveBasicAttrs();
    }
    public void setRequestHeaderExpressionsValue(String value) {
        // Header expressions allow up to 512 characters before they are cut.
        if (value != null && value.length() > 512) {
            // A null value passes the check and is stored as null.
            value = value.substring(0, 512);
        }
        m_requestHeaderExpressions = value;
    }
    public String getParentResourceID() throws MetaException {
        loadBasicAttrs();
        return m_parentResourceID;
    }
    public void setParentResourceID(String value) throws MetaException {
        loadBasicAttrs();
        setParentResourceIDValue(value);
        saveBasicAttrs();
    }
    public void setParentResourceIDValue(String value) {
        if (value != null && value.length() > 255) {
            value = value.substring(0, 255);
        }
        // Assigns the trimmed value to the cached field only; nothing reaches storage until
        // saveBasicAttrs runs.
        m_parentResourceID = value;
    }
    public String getResourceType() throws MetaException {
        loadBasicAttrs();
        return m_resourceType;
    }
    public void setResourceType(String value) throws MetaException {
        loadBasicAttrs();
        setResourceTypeValue(value);
        saveBasicAttrs();
    }
    public void setResourceTypeValue(String value) {
        if (value != null && value.length() > 255) {
            value = value.substring(0, 255);
        }
        m_resourceType = value;
    }
    public String getResourceProperty() throws MetaException {
        loadBasicAttrs();
        return m_resourceProperty;
    }
    public void setResourceProperty(String value) throws MetaException {
        loadBasicAttrs();
        setResourcePropertyValue(value);
        saveBasicAttrs();
    }
    public void setResourcePropertyValue(String value) {
        // Resource property allows up to 512 characters before it is cut.
        if (value != null && value.length() > 512) {
            value = value.substring(0, 512);
        }
        m_resourceProperty = value;
    }

	/**
	 * The fields keep their old values after this, but the next getter or setter reads storage
	 * again and replaces them.
	 */
	protected void invalidate() {
	    super.invalidate();
	    // Cleared after super.invalidate so the next getter reloads from storage.
	    m_hasXInfo = false;
	}

	/**
	 * loadBasicAttrs may return at once if the flag is already set and loadAll is not true, so
	 * this does not always re-read the rule properties.
	 */
	public void loadExtendedInfo() throws MetaException {
	    super.loadExtendedInfo();
	    loadBasicAttrs();
	}   

	/**
	 * The refresh of the thing happens inside saveBasicAttrs, after both the base info and the
	 * rule properties are written.
	 */
	public void saveExtendedInfo() throws MetaException {
	    super.saveExtendedInfo();
	    saveBasicAttrs();
	}

	/**
	 * Writes whatever the fields hold without loading first, so calling this on a fresh instance
	 * writes the defaults over any stored values.
	 */
	protected void saveBasicAttrs() throws MetaException {
        try {
    		IDBOStorageService dboStorageService  =  getDBOStorageService();
    		dboStorageService.saveExtendedInfo(this, ALL_PROPS);
        } finally {
            // Runs even when the save throws, so cached copies of this rule are refreshed either
            // way.
            mc.getThingService().refreshThing(getThingID(), false);        
        }
    }
    	
    /**
     * When no row exists, setDefaults overwrites values assigned earlier through the Value
     * setters, for example setTargetURIValue followed by getTargetURI on a rule with no stored row
     * returns the default.
     */
    protected void loadBasicAttrs() throws MetaException {
        // Reads storage once per rule unless loadAll forces a reload.
        if (m_hasXInfo && loadAll != true) {
            return;
        } else {
            IDBOStorageService dboStorageService  =  getDBOStorageService();
            boolean loaded = dboStorageService.loadExtendedInfo(this, ALL_PROPS);
            // With no stored row every field is reset to its default.
            if(!loaded) {
                setDefaults();
            }
            // Set even when nothing was loaded, so an empty row is not read again.
            m_hasXInfo = true;	        
        }
    }
    
	/**
	 * Must stay in step with the field initializers above; a property missing here keeps a stale
	 * value after a failed load.
	 */
	protected void setDefaults() throws MetaException {
	    m_targetURI = PROPERTY_TARGETURI_DEFAULT;
	    m_doAndQuery = PROPERTY_DOANDQUERY_DEFAULT;
	    m_userDnExpression = PROPERTY_USERDNEXPRESSION_DEFAULT;
	    m_domainNameExpression = PROPERTY_DOMAINNAMEEXPRESSION_DEFAULT;
	    m_groupDnExpression = PROPERTY_GROUPDNEXPRESSION_DEFAULT;
	    m_userAttributeExpressions = PROPERTY_USERATTRIBUTEEXPRESSIONS_DEFAULT;
	    m_requestHeaderExpressions = PROPERTY_REQUESTHEADEREXPRESSIONS_DEFAULT;
	    m_parentResourceID = PROPERTY_PARENTRESOURCEID_DEFAULT;
	    m_resourceType = PROPERTY_RESOURCETYPE_DEFAULT;
	    m_resourceProperty = PROPERTY_RESOURCEPROPERTY_DEFAULT;
	}

    /**
     * The difference map from the form properties is passed on and extended, so the caller gets
     * one map covering both sets.
     */
    public DifferenceMap setProperties(Map<String,? extends Object> map) throws MetaException {
		DifferenceMap dmap = super.setProperties(map);
		// Base form properties are applied first, then the rule properties listed in ALL_PROPS go
		// into the same difference map.
		return setProperties(map, getAllPropertyNames(), dmap);
	}

    /**
     * The Value getters return the fields without loading, so they give defaults until
     * loadBasicAttrs has run.
     */
    public String getTargetURIValue() {
		return m_targetURI;
    }
    public boolean getDoAndQueryValue() {
		// Returns the cached flag directly, which is the default until a load has run.
		return m_doAndQuery;
    }
    public String getUserDnExpressionValue() {
		return m_userDnExpression;
    }
    public String getDomainNameExpressionValue() {
		return m_domainNameExpression;
    }
    public String getGroupDnExpressionValue() {
		return m_groupDnExpression;
    }
    public String getUserAttributeExpressionsValue() {
		// Like the other Value getters, does not trigger a storage read.
		return m_userAttributeExpressions;
    }
    public String getRequestHeaderExpressionsValue() {
		return m_requestHeaderExpressions;
    }
    public String getParentResourceIDValue() {
		return m_parentResourceID;
    }
    public String getResourceTypeValue() {
		return m_resourceType;
    }
    public String getResourcePropertyValue() {
		// Reads the field only; the value may be out of date if another instance saved it since
		// this one loaded.
		return m_resourceProperty;
    }
	
	/**
	 * Get the IDBOStorageService for managing this managed DBO
	 */
	protected static IDBOStorageService getDBOStorageService() {
		// Looks up the storage service from the default meta context on each call rather than
		// caching it.
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		IMetaContext metaContext = mm.getDefaultContext();
		return metaContext.getDBOStorageService();
	}	

	
}
