package com.talrero.portal.portlet.wm_xt_portalrules;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.rules.IRuleBuilder;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.RuleException;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.rules.IPortalRulesMechanics;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.impl.Form;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.system.IRule;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.IObjectConverter;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.convert.DateConverter;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.beans.PropertyDescriptor;
import java.util.Date;
import java.util.Map;

/**
 * Portal Rules thing class.
 *
 */
public class PortalrulesThing
	extends Form
	implements IRule
{
	/**
	 * Constructor.
	 */
	public PortalrulesThing ()
	{
	}

	/**
	 * Constructor.
	 */
	public PortalrulesThing(IThingID tid) {
		// The no-argument constructor is the one used by the factory, which sets the ID
		// afterwards. This one sets it at construction.
		super(tid);
	}

	/**
	 * Represents the name of the xtype element for this DBO object.
	 * <nobr>Value: <b>wm_xt_portalrules</b></nobr><br>
	 * <nobr>Description: </nobr>
	 */
	public static final String DBO_NAME = "wm_xt_portalrules";

	/** The cached rule                                                     */
	private transient com.talrero.caf.rules.IRule m_cachedRule;

	/**
	 * Get access to the cached rule that was generated from the thing.
	 *
	 * @return IRule
	 */
	public com.talrero.caf.rules.IRule getCachedRule() {
		// The rule is transient and is cleared by saveRuleStorage and invalidate, so callers must
		// expect null after any storage change or refresh.
		return m_cachedRule;
	}

	/**
	 * Set the cached rule.
	 *
	 * @param cachedRule  The new value of the cached rule.
	 */
	public void setCachedRule(com.talrero.caf.rules.IRule cachedRule) {
		m_cachedRule = cachedRule;
	}

	/**
	 * Returns the Portal Rules X-Type internal ID.
	 * @return the Portal Rules X-Type internal ID
	 */
	public static int getClassXTypeID()
	{
	  // This uses the default meta context, not the instance's own context, so it works without an
	  // instance.
	  IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
	  return mm.getDefaultContext().getXTypeService().getXTypeID(DBO_NAME);
	}

	/**
	 * Determines if this business object has had basic attribute info loaded.
	 */
	private transient boolean m_hasXInfo = false;

	// -----------------------------------------------------------------------
	// ---- Property: ruleEditingContextURI
	// -----------------------------------------------------------------------
	/**
	 * Name of the property: {@value}
	 */
	public static final String PROPERTY_RULEEDITINGCONTEXTURI = "ruleEditingContextURI";

	/**
	 * The default value for the property: {@value}
	 */
	public static final String PROPERTY_RULEEDITINGCONTEXTURI_DEFAULT = "";

	/** Attribute associated to the ruleEditingContextURI property. <b>Default value:</b> "" */
	protected String m_ruleEditingContextURI = PROPERTY_RULEEDITINGCONTEXTURI_DEFAULT;

	/**
	 * Sets the value of the ruleEditingContextURI property for this object.
	 * The attribute persisted in the DB cannot exceed 255 characters.
	 *
	 * @param value
	 *          - the value of the property.
	 * @throws MetaException
	 *           - thrown on any persistence activity failure.
	 */
	public void setRuleEditingContextURI(String value) throws MetaException {
		// Loading first makes sure the save writes the stored isEnabled value along with the new
		// URI, rather than the in-memory default. Both basic attributes are saved together.
		loadBasicAttrs();
		setRuleEditingContextURIValue(value);
		saveBasicAttrs();
	}

	/**
	 * Sets the value of the ruleEditingContextURI property for this object.
	 * The attribute persisted in the DB cannot exceed 255 characters.
	 *
	 * @param value
	 *          - the value of the property.
	 */
	public void setRuleEditingContextURIValue(String value) {
		// Values longer than 255 characters are cut silently to fit the column; for example, 300
		// characters keep the first 255. Null is stored as given.
		if(value != null && value.length() > 255)
			m_ruleEditingContextURI = value.substring(0, 255);
		else 
			m_ruleEditingContextURI = value;
	}

	/**
	 * Internal method that returns tracked ruleEditingContextURI value.
	 *
	 * @return a String representing the property value
	 * @throws MetaException
	 *           - could be thrown by special implementations which need to load
	 *           their data
	 */
	public String getRuleEditingContextURI() throws MetaException {
		// Loads lazily on first access, or on every access while loadAll is set.
		loadBasicAttrs();
		return m_ruleEditingContextURI;
	}

	/**
	 * Internal method that returns tracked ruleEditingContextURI value.  This method must
	 * be used for getting the value.
	 *
	 * @return String value.
	 * @throws MetaException
	 */
	public String getRuleEditingContextURIValue() throws MetaException {
		// Returns the field without loading, so before the first load it may still hold the
		// default.
		return m_ruleEditingContextURI;
	}

	// -----------------------------------------------------------------------
	// ---- Property: isEnabled
	// -----------------------------------------------------------------------
	/**
	 * Name of the property: {@value}
	 */
	public static final String PROPERTY_ISENABLED = "isEnabled";

	/**
	 * The default value for the property: {@value}
	 */
	public static final boolean PROPERTY_ISENABLED_DEFAULT = true;

	/**
	 * The isEnabled.
	 */
	protected boolean m_isEnabled = PROPERTY_ISENABLED_DEFAULT;

	/**
	 * Sets the value of the isEnabled property for this object.
	 *
	 * @param value
	 *          - the value of the property.
	 * @throws MetaException
	 *           - thrown on any persistence activity failure.
	 */
	public void setIsEnabled(boolean value) throws MetaException {
		// Load before save for the same reason as setRuleEditingContextURI: both basic attributes
		// are written together.
		loadBasicAttrs();
		setIsEnabledValue(value);
		saveBasicAttrs();
	}

	/**
	 * Sets the value of the isEnabled property for this object.
	 *
	 * @param value
	 *          - the value of the property.
	 */
	public void setIsEnabledValue(boolean value) {
		m_isEnabled = value;
	}

	/**
	 * Internal method that returns tracked isEnabled value.
	 *
	 * @return a boolean representing the property value
	 * @throws MetaException
	 *           - could be thrown by special implementations which need to load
	 *           their data
	 */
	public boolean getIsEnabled() throws MetaException {
		loadBasicAttrs();
		return m_isEnabled;
	}

	/**
	 * Internal method that returns tracked isEnabled value.  This method must
	 * be used for getting the value.
	 *
	 * @return boolean value.
	 * @throws MetaException
	 */
	public boolean getIsEnabledValue() throws MetaException {
		return m_isEnabled;
	}

	// -----------------------------------------------------------------------
	// ---- Property: ruleStorage
	// -----------------------------------------------------------------------
	/**
	 * Name of the property: {@value}
	 */
	public static final String PROPERTY_RULESTORAGE = "ruleStorage";

	/**
	 * The default value for the property: {@value}
	 */
	public static final String PROPERTY_RULESTORAGE_DEFAULT = "";

	/** Attribute associated to the rule storage property. <b>Default value:</b> "" */
	protected String m_ruleStorage = PROPERTY_RULESTORAGE_DEFAULT;

	/** Determines if this business object has had rule storage loaded. */
	private transient boolean m_hasRuleStorage = false;

	/**
	 * Internal method that allows for loading of rule storage upon first
	 * request for the data.
	 *
	 * @throws MetaException
	 *                       if unable to load data
	 */
	protected void loadRuleStorage() throws MetaException {
		// Rule storage is loaded separately from the basic attributes, only when first needed, so
		// reading the basic attributes does not fetch the rule text.
		if (!m_hasRuleStorage || loadAll) {
			IDBOStorageService dboStorageService = getDBOStorageService();
			boolean loaded = dboStorageService.loadExtendedInfo(this, new String[] {PROPERTY_RULESTORAGE});
			// When there is no stored row, setDefaults is the fallback. It does nothing here, so
			// the field defaults stay.
			if (!loaded) {
				setDefaults();
			}
			m_hasRuleStorage = true;
		}
	}

	/**
	 * Saves the serialized rule.
	 *
	 * @throws MetaException
	 *             if unable to save data.
	 */
	protected void saveRuleStorage() throws MetaException {
		// The flag is cleared before saving, so if the save or refresh throws, the next read loads
		// again instead of trusting the in-memory value.
		m_hasRuleStorage = false;
		try
		{
			IDBOStorageService dboStorageService = getDBOStorageService();
			dboStorageService.saveExtendedInfo( this, new String [] { PROPERTY_RULESTORAGE } );
		}
		finally
		{
			// always refresh the thing, even if saving failed
			mc.getThingService().refreshThing(getThingID(), false);
		}

		// Reset the cached rule
		m_cachedRule = null;

		// Set again only after a successful save and refresh, so the in-memory value is treated as
		// current.
		m_hasRuleStorage = true;
	}

	/**
	 * Sets the serialized rule.
	 *
	 * @param value
	 * 			  The s-expression for the rule.
	 * @throws MetaException
	 *             if unable to load data.
	 */
	public void setRuleStorage(String value) throws MetaException {
		// Loading before the assignment keeps a later lazy load from overwriting the new value.
		loadRuleStorage();
		m_ruleStorage = value;
		saveRuleStorage();
	}

	/**
	 * Internal method that sets rule storage value.  This method must
	 * be used for setting the value.  It should never be used for
	 * saving values as it only changes in-memory values.
	 *
	 * @param value
	 *			  The s-expression for the rule.
	 */
	public void setRuleStorageValue(String value) {
		// Changes memory only. Nothing is written until saveExtendedInfo or a save setter runs.
		m_ruleStorage = value;
	}

	/**
	 * Gets the serialized rule.
	 *
	 * @return the serialized rule
	 * @throws MetaException
	 *             if unable to load data
	 */
	public String getRuleStorage() throws MetaException {
		loadRuleStorage();
		return m_ruleStorage;
	}

	/**
	 * Internal method that returns rule storage value.  This method must
	 * be used for getting the value.  It should never be used for
	 * retrieving values as it avoids any complexities that loading values
	 * may produce.
	 *
	 * @return the serialized rule
	 * @throws MetaException
	 */
	public String getRuleStorageValue() throws MetaException {
		// Does not load, so before the first load it returns the default "".
		return m_ruleStorage;
	}

	/**
	 * Subclasses that have their own non-database-based default means must override this method.
	 * There is no default implementation here because this is extended table data in the database
	 * so there will always be a normal way to initialize default data.
	 *
	 * @throws MetaException
	 *           if unable to initialize data.
	 */
	protected void setDefaults()
		throws MetaException
	{
	}

	/**
	 * Names of all properties of this business object.
	 */
	private static final String[] ALL_PROPS = new String[] 
			{PROPERTY_RULESTORAGE, PROPERTY_RULEEDITINGCONTEXTURI,
			 PROPERTY_ISENABLED};

	/** Set multiple properties on the object with a single call.
	 *
	 * @param map <code>Map</code>
	 * @return <code>DifferenceMap</code> gives detail about the properties
	 * that were actually altered.
	 * @throws MetaException if unable to save properties.
	 */
	@Override
	public DifferenceMap setProperties(Map<String, ? extends Object> map)
		throws MetaException
	{
		// The parent handles its own properties first. The returned difference map is then
		// extended with this class's properties.
		DifferenceMap dmap = super.setProperties(map);

		return setProperties(map, ALL_PROPS, dmap, getPropertyTypeConverter());
	}

	/**
	 * Returns a converter for the property value types, with a date formatter
	 * for every Date property, or null if there is none.
	 *
	 * @return IObjectConverter
	 * @throws MetaException
	 */
	protected IObjectConverter getPropertyTypeConverter()
		throws MetaException
	{
		// Context and portlet info are fetched only when a Date property exists. None of ALL_PROPS
		// is a Date, so this currently returns null.
		try
		{
			IContext context = null;
			IPortletInfo portletInfo = null;
			DateConverter dateConverter = null;
			for( int i = 0; i < ALL_PROPS.length; i++ )
			{
				// Every name in ALL_PROPS needs a bean getter on this class, or the descriptor
				// lookup fails.
				PropertyDescriptor propDesc = ObjectUtil.getPropertyDescriptor( this, ALL_PROPS[ i ] );

				if( Date.class == propDesc.getPropertyType() )
				{
					if( dateConverter == null )
						dateConverter = new DateConverter();
					if( context == null )
					{
						IContextProvider cp = PortalSystem.getComponentProvider( IContextProvider.class );
						context = cp.acquireContext( true );
					}
					if( portletInfo == null )
					{
						IPortletProvider pp = PortalSystem.getComponentProvider( IPortletProvider.class );
						portletInfo = pp.getPortletInfo(this.getThingID());
					}
					dateConverter.addDateFormatter( ALL_PROPS[ i ],
						portletInfo.getDateFormatForProperty( context, ALL_PROPS[ i ] ) );
				}
			}

			return dateConverter;
		}
		catch( PortalException pe )
		{
			// Portal failures are wrapped so callers see only MetaException.
			throw new MetaException( pe );
		}
	}

  /**
	 * Returns the shared IDBOStorageService of the default meta context.
	 *
	 * @return the storage service.
	 */
	protected static IDBOStorageService getDBOStorageService() {
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		IMetaContext metaContext = mm.getDefaultContext();
		IDBOStorageService managedDBOService =  metaContext.getDBOStorageService();
		return managedDBOService;
	}


	// -----------------------------------------------------------------------
	// ---- IRule Interface implementation
	// -----------------------------------------------------------------------

	/* (non-Javadoc)
	 * @see com.talrero.portal.system.IRule#getDoAndQuery()
	 */
	public boolean getDoAndQuery() throws PortalException {
		// Not implemented
		return false;
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.system.IRule#getDomainNameExpression()
	 */
	public String getDomainNameExpression() throws PortalException {
		// Not implemented
		return null;
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.system.IRule#getGroupDnExpression()
	 */
	public String getGroupDnExpression() throws PortalException {
		// Not implemented
		return null;
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.system.IRule#getRequestHeaderExpressions()
	 */
	public String getRequestHeaderExpressions() throws PortalException {
		// Not implemented
		return null;
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.system.IRule#getTargetURI()
	 */
	@Override
	public String getTargetURI() throws PortalException
	{
		// An empty or unset rule returns "" without building or evaluating anything.
		String ruleStorage = getRuleStorage();
		if (StringTools.isEmpty(ruleStorage))
			return "";

		// Build and execute the rule to get a result
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		// The cast assumes the mechanics registered for this thing implement
		// IPortalRulesMechanics.
		IPortalRulesMechanics mech = (IPortalRulesMechanics) mm.getMechanics(getThingID());
		IRuleBuilder ruleBuilder = mech.getRuleBuilder(true);
		// Generate a rule from the s-exp in the form
		com.talrero.caf.rules.IRule rule = mech.getRuleFromThingID(ruleBuilder, getThingID());

		// Builder and context are requested each time. The cachedRule field is not used here.
		IRuleContext ruleContext = mech.getRuleContext(true);
		try {
			// Evaluate the rule
			Object evaluateResult = rule.evaluateResult(ruleContext);
			// Return the appropriate value
			if (evaluateResult instanceof String)
				return (String) evaluateResult;
			else
				return String.valueOf(evaluateResult);

		} catch (RuleException e) {
			// Evaluation failures surface as PortalException. Non-String results go through
			// String.valueOf, so a null result becomes "null".
			throw new PortalException(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.system.IRule#getUserAttributeExpressions()
	 */
	public String getUserAttributeExpressions() throws PortalException {
		// Not implemented
		return null;
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.system.IRule#getUserDnExpression()
	 */
	public String getUserDnExpression() throws PortalException {
		// Not implemented
		return null;
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.system.IRule#setDoAndQuery(boolean)
	 */
	public void setDoAndQuery(boolean value) throws PortalException {
		// Not implemented
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.system.IRule#setDoAndQueryValue(boolean)
	 */
	public void setDoAndQueryValue(boolean value) {
		// Not implemented
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.system.IRule#setDomainNameExpression(java.lang.String)
	 */
	public void setDomainNameExpression(String value) throws PortalException {
		// Not implemented
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.system.IRule#setDomainNameExpressionValue(java.lang.String)
	 */
	public void setDomainNameExpressionValue(String value) {
		// Not implemented
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.system.IRule#setGroupDnExpression(java.lang.String)
	 */
	public void setGroupDnExpression(String value) throws PortalException {
		// Not implemented
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.system.IRule#setGroupDnExpressionValue(java.lang.String)
	 */
	public void setGroupDnExpressionValue(String value) {
		// Not implemented
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.system.IRule#setRequestHeaderExpressions(java.lang.String)
	 */
	public void setRequestHeaderExpressions(String value) throws PortalException {
		// Not implemented
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.system.IRule#setRequestHeaderExpressionsValue(java.lang.String)
	 */
	public void setRequestHeaderExpressionsValue(String value) {
		// Not implemented
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.system.IRule#setTargetURI(java.lang.String)
	 */
	public void setTargetURI(String value) throws PortalException {
		// Not implemented
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.system.IRule#setTargetURIValue(java.lang.String)
	 */
	public void setTargetURIValue(String value) {
		// Not implemented
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.system.IRule#setUserAttributeExpressions(java.lang.String)
	 */
	public void setUserAttributeExpressions(String value) throws PortalException {
		// Not implemented
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.system.IRule#setUserAttributeExpressionsValue(java.lang.String)
	 */
	public void setUserAttributeExpressionsValue(String value) {
		// Not implemented
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.system.IRule#setUserDnExpression(java.lang.String)
	 */
	public void setUserDnExpression(String value) throws PortalException {
		// Not implemented
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.system.IRule#setUserDnExpressionValue(java.lang.String)
	 */
	public void setUserDnExpressionValue(String value) {
		// Not implemented
	}

	/**
	 * Load those attributes that are from the extended XTYPES table.
	 *
	 * @throws MetaException
	 *            if unable to load data
	 */
	protected void loadBasicAttrs() throws MetaException {
		// Once loaded, values are kept until invalidate, unless loadAll forces a reload.
		if (m_hasXInfo && !loadAll)
			return;
		
		// load DBO data
		IDBOStorageService dboStorageService = getDBOStorageService();
		// Only the two basic columns are loaded here. Rule storage has its own load.
		boolean loaded = dboStorageService.loadExtendedInfo(this, new String[] {PROPERTY_RULEEDITINGCONTEXTURI, PROPERTY_ISENABLED});
		if (!loaded)
			setDefaults();
		
		// Set even when nothing was loaded, so a missing row is not queried again.
		m_hasXInfo = true;
	}

	/**
	 * Saves basic attributes to the extended XTYPES table.
	 *
	 * @throws MetaException
	 *             if unable to save data.
	 */
	protected void saveBasicAttrs() throws MetaException {
		// The refresh in finally runs even if the save fails, so other readers see the stored
		// state.
		try{
			IDBOStorageService dboStorageService = getDBOStorageService();
			dboStorageService.saveExtendedInfo( this, new String [] {PROPERTY_RULEEDITINGCONTEXTURI,PROPERTY_ISENABLED} );
		} finally {
			// always refresh the thing, even if saving failed
			mc.getThingService().refreshThing(getThingID(), false);
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * Invalidate the known field values.
	 */
	@Override
	protected void invalidate() {
		// Clears all three lazy flags and the cached rule, so the next access reloads from
		// storage.
		super.invalidate();
		m_hasXInfo = false;
		m_hasRuleStorage = false;
		m_cachedRule = null;
	}

	/**
	 * Load data.
	 *
	 * @throws MetaException
	 */
	@Override
	public void loadExtendedInfo() throws MetaException {
		// Parent data loads first, then basic attributes, then rule storage.
		super.loadExtendedInfo();
		loadBasicAttrs();
		loadRuleStorage();
	}

	/**
	 * Save data.
	 *
	 * @throws MetaException
	 */
	@Override
	public void saveExtendedInfo() throws MetaException {
		// Saves in the same order as loading. Saving rule storage also clears the cached rule.
		super.saveExtendedInfo();
		saveBasicAttrs();
		saveRuleStorage();
	}
}
