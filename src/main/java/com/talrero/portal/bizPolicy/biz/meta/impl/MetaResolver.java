package com.talrero.portal.bizPolicy.biz.meta.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.IBizPolicyResolver;
import com.talrero.portal.mech.resolver.IStorageNamesResolver;
import com.talrero.portal.mech.resolver.impl.StorageNamesResolver;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Meta thing resolution.  Resolves thing ids and type names to BizPolicy objects.
 * <br>
 */
@Component(service = { IBizPolicyResolver.class }, property = {
		"name:String=metaResolver", "category:String=resolvers" }, immediate = true)
public class MetaResolver extends BaseComponent implements IBizPolicyResolver
{
	// Type name handed to the storage names resolver on every lookup in this class, for both thing
	// ids and type names.
	public static final String BASIC_TYPE = "basic";
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	protected IStorageNamesResolver m_storageNamesResolver;

	/**
	 * The constructor.
	 * 
	 */
	public MetaResolver ()
	{
		// Every instance builds its own resolver here, so the field is never null once the
		// constructor has run.
		m_storageNamesResolver = new StorageNamesResolver();
	}

	/**
	 * Activates this component.
	 * 
	 * @param properties
	 *            component configuration
	 * @exception InitializationException
	 *                thrown if any errors occur
	 */
	@Activate
	protected void activate(Map<String,Object> properties) throws InitializationException
	{
		if ( logger.isInfoEnabled() )
			logger.info("Activating service");
		// The component properties are wrapped with a null second argument and this instance as
		// owner, then passed to init under the "services" category.
		OsgiServiceComponentData requestPattern = new OsgiServiceComponentData(properties, null, this);
		init(requestPattern, "services");
	}

	/**
	 * Deactivates this component.
	 * <br>
	 * 
	 */
	@Deactivate
	protected void deactivate()
	{
		if ( logger.isInfoEnabled() )
			logger.info("Deactivating service");
		// Releases what init set up in activate; the component is not expected to serve lookups
		// after this.
		shutdown();
	}

	/**
	 * Gets a BizPolicy object that represents a system thing.
	 * 
	 * @param thingID
	 *            ID of thing to get BizPolicy for
	 * @param currentBizPolicies
	 *            Map object that contains BizPolicy objects already instantiated
	 * @return IBizPolicy representing the specified thingID, or null if thingID is null
	 * @throws BizException
	 *             thrown if the BizPolicy for the specified thing id cannot be resolved
	 * @see com.talrero.portal.bizPolicy.biz.IBizPolicyResolver#getBizPolicy(IURI, Map)
	 */
	public IBizPolicy getBizPolicy (IURI thingID, Map<String,? extends IComponent> currentBizPolicies)
		throws BizException
	{
		// Only the IThingID branch can throw; a null id returns null rather than failing.
		IBizPolicy policy = null;

		if ( thingID == null )
		{
			policy = null;
		}
		else if ( thingID instanceof IThingID )
		{
			try
			{
				// Thing ids go through the storage names resolver, which also receives the map of
				// policies already built.
				policy = (IBizPolicy) m_storageNamesResolver.resolve(
						(IThingID) thingID, null, currentBizPolicies, BASIC_TYPE);
			}
			catch ( PortalException e )
			{
				// The original cause is only logged here, not chained, so callers see just the
				// message code and the thing id.
				logger.warn(e.getMessage(), e);
				throw new BizException(BizPolicy.class, "POP.002.0007", new Object[]
				{ thingID });
			}
		}
		else
		{
			// Other URI kinds are looked up by lower-cased service name, so the map keys must be
			// lower case. A miss returns null, and a null service name throws
			// NullPointerException.
			policy = (IBizPolicy) currentBizPolicies.get(thingID.getServiceName().toLowerCase());
		}

		return policy;
	}

	/**
	 * Gets a BizPolicy object for a business policy type.
	 * 
	 * @param typeName
	 *            business policy type to get
	 * @param currentBizPolicies
	 *            Map object that contains BizPolicy objects already instantiated
	 * @return IBizPolicy representing the specified typeName
	 * @throws BizException
	 *             thrown if the BizPolicy for the specified type name cannot be resolved
	 * @see com.talrero.portal.bizPolicy.biz.IBizPolicyResolver#getBizPolicyByType(String, Map)
	 */
	public IBizPolicy getBizPolicyByType (String typeName, 
		Map<String,? extends IComponent> currentBizPolicies) throws BizException
	{
		try
		{
			return (IBizPolicy) m_storageNamesResolver.resolve(typeName, null, currentBizPolicies, BASIC_TYPE);
		}
		catch ( PortalException e )
		{
			// Unlike getBizPolicy, this chains the PortalException as the cause and does not log
			// it.
			throw new BizException(e, BizPolicy.class, "POP.002.0007", new Object[]
			{ typeName }, null);
		}
	}
}
