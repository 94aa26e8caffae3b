/*
 * Offers a second alias API that takes String keys and IURI targets and adds a way to list the
 * aliases of a target. Each method fetches a command by a fixed literal name through the base
 * class's getCommand, casts it and passes its arguments on. Unlike AliasPolicy, the names are not
 * behind getters, so a subclass can only rename a command by overriding the operation itself. The
 * activate/init and deactivate/shutdown lifecycle matches AliasPolicy.
 */
package com.talrero.portal.bizPolicy.biz.alias.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.alias.IAliasPolicy2;
import com.talrero.portal.bizPolicy.biz.impl.BizPolicy;
import com.talrero.portal.bizPolicy.command.alias.CreateAlias2;
import com.talrero.portal.bizPolicy.command.alias.ListAliases2;
import com.talrero.portal.bizPolicy.command.alias.LookupAlias2;
import com.talrero.portal.bizPolicy.command.alias.RemoveAlias2;
import com.talrero.portal.service.cache.caches.IAliasValue;
import com.talrero.portal.system.IURI;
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
 * Registered with name "alias2" but in the same "alias" category as AliasPolicy. It is told apart
 * by that name and by the IAliasPolicy2 service interface.
 */
@SuppressWarnings("unchecked")
@Component
    (
service				 = {IAliasPolicy2.class, IBizPolicy.class},
property = {"name:String=alias2",
"category:String=alias"}, immediate = true
)
public class AliasPolicy2 extends BizPolicy implements IAliasPolicy2
{
    private Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        if (logger.isInfoEnabled())
            logger.info("Activating service");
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
	 * @see IAliasPolicy2#createAlias(IContext, String, IURI, boolean)
	 */
	public void createAlias(IContext context, String key, IURI target,
			boolean isSystem) throws BizException
	{
		// Each literal in these methods must equal the one used in getWebServiceCommands, or the
		// command exposed there will differ from the one run here.
		CreateAlias2 command = (CreateAlias2) getCommand(context,
				"createAlias2");
		command.createAlias(context, key, target, isSystem);
	}

	/**
	 * lookupAlias
	 * 
	 * @see IAliasPolicy2#lookupAlias(IContext, String)
	 */
	public IAliasValue lookupAlias(IContext context, String key)
			throws BizException
	{
		LookupAlias2 command = (LookupAlias2) getCommand(context,
				"lookupAlias2");
		return command.lookupAlias(context, key);
	}

	/**
	 * listAliases
	 * 
	 * @see IAliasPolicy2#listAliases(IContext, IURI)
	 */
	public String[] listAliases(IContext context, IURI target)
			throws BizException
	{
		ListAliases2 command = (ListAliases2) getCommand(context,
				"listAliases2");
		// The String array comes straight from the ListAliases2 command for the given target, with
		// no further filtering here.
		return command.listAliases(context, target);
	}

	/**
	 * removeAlias
	 * 
	 * @see IAliasPolicy2#removeAlias(IContext, String)
	 */
	public void removeAlias(IContext context, String key) throws BizException
	{
		RemoveAlias2 command = (RemoveAlias2) getCommand(context,
				"removeAlias2");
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
		// Four commands are added, including listAliases2, which has no counterpart in
		// AliasPolicy.
		Collection cmds = super.getWebServiceCommands(context);
		cmds.add(getCommand(context, "createAlias2"));
		cmds.add(getCommand(context, "lookupAlias2"));
		cmds.add(getCommand(context, "removeAlias2"));
		cmds.add(getCommand(context, "listAliases2"));
		return cmds;
	}

}
