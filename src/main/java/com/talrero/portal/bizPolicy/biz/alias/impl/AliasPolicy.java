/*
 * Exposes alias creation, lookup and removal as an OSGi business-policy service by handing each
 * call to a command fetched by name through the base class's getCommand. Each public method gets
 * its command name from an overridable protected getter, casts the command to the matching type
 * and passes the arguments on unchanged. A subclass can therefore reroute all three operations,
 * and the web-service command list, by overriding only the name getters. Activation wraps the
 * component configuration and passes it to the base class's init; deactivation calls shutdown.
 */
package com.talrero.portal.bizPolicy.biz.alias.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.alias.IAliasPolicy;
import com.talrero.portal.bizPolicy.biz.impl.BizPolicy;
import com.talrero.portal.bizPolicy.command.alias.CreateAlias;
import com.talrero.portal.bizPolicy.command.alias.LookupAlias;
import com.talrero.portal.bizPolicy.command.alias.RemoveAlias;
import com.talrero.portal.service.cache.caches.IAliasValue;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;

import java.util.Collection;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unchecked warnings are suppressed because getWebServiceCommands adds to a raw Collection. The
 * component is registered under both IAliasPolicy and IBizPolicy with name "alias" and category
 * "alias". Because immediate = true, the runtime creates it as soon as it is satisfied, not on
 * first use.
 */
@SuppressWarnings("unchecked")
@Component
    (
service                 = {IAliasPolicy.class, IBizPolicy.class},
property = {"name:String=alias",
"category:String=alias"}, immediate = true
)
public class AliasPolicy extends BizPolicy implements IAliasPolicy
{
    private Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        if (logger.isInfoEnabled())
            logger.info("Activating service");
        // The runtime's config map, a null second argument and this instance are handed to
        // OsgiServiceComponentData before init runs.
        OsgiServiceComponentData scd = new OsgiServiceComponentData(config, null, this);
        init(scd, "services");
    }

    @Override
    @Deactivate
    protected void deactivate() {
        if (logger.isInfoEnabled())
            logger.info("Deactivating service");
        shutdown();
    }

	/**
	 * createAlias
	 * 
	 * @see IAliasPolicy#createAlias(IContext, Object, Object, String, boolean)
	 */
	public void createAlias(IContext context, Object source, Object target,
			String params, boolean isSystem) throws BizException
	{
		// The cast throws ClassCastException if the command found under this name is not a
		// CreateAlias.
		CreateAlias command = (CreateAlias) getCommand(context,
				getCreateAliasCommandName());
		command.createAlias(context, source, target, params, isSystem);
	}

	/**
	 * lookupAlias
	 * 
	 * @see IAliasPolicy#lookupAlias(IContext, Object)
	 */
	public IAliasValue lookupAlias(IContext context, Object key) throws BizException
	{
		LookupAlias command = (LookupAlias) getCommand(context,
				getLookupAliasCommandName());
		return command.lookupAlias(context, key);
	}

	/**
	 * removeAlias
	 * 
	 * @see IAliasPolicy#removeAlias(IContext, Object)
	 */
	public void removeAlias(IContext context, Object key) throws BizException
	{
		RemoveAlias command = (RemoveAlias) getCommand(context,
				getRemoveAliasCommandName());
		command.removeAlias(context, key);
	}

	/**
	 * getWebServiceCommands
	 * 
	 * @see IBizPolicy#getWebServiceCommands(IContext)
	 */
	public Collection getWebServiceCommands(IContext context)
			throws PortalException
	{
		// The three alias commands are appended to the collection the base class returns. Their
		// names come from the same getters the operations use, so an override such as
		// TopicSpacePolicy's "createTopicSpace" changes both places together.
		Collection cmds = super.getWebServiceCommands(context);
		cmds.add(getCommand(context, getCreateAliasCommandName()));
		cmds.add(getCommand(context, getLookupAliasCommandName()));
		cmds.add(getCommand(context, getRemoveAliasCommandName()));
		return cmds;
	}

	/**
	 * getCreateAliasCommandName
	 * 
	 * This may be overridden by subclasses to return an alternative command
	 * name.
	 * 
	 * @return command name
	 */
	protected String getCreateAliasCommandName()
	{
		// This name, and those of the two getters below, must match a command known to getCommand,
		// or both the operation and the web-service list will fail to find it.
		return "createAlias";
	}

	/**
	 * getLookupAliasCommandName
	 * 
	 * This may be overridden by subclasses to return an alternative command
	 * name.
	 * 
	 * @return command name
	 */
	protected String getLookupAliasCommandName()
	{
		return "lookupAlias";
	}

	/**
	 * getRemoveAliasCommandName
	 * 
	 * This may be overridden by subclasses to return an alternative command
	 * name.
	 * 
	 * @return command name
	 */
	protected String getRemoveAliasCommandName()
	{
		return "removeAlias";
	}

}
