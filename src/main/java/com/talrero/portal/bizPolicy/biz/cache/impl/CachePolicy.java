/*
 * Registers a cache business policy with the OSGi runtime under the name and category "cache". It
 * uses the same activate/init and deactivate/shutdown lifecycle as the other policies. It adds no
 * web-service commands of its own and reports that it is not web-service enabled.
 */
package com.talrero.portal.bizPolicy.biz.cache.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.cache.ICachePolicy;
import com.talrero.portal.bizPolicy.biz.impl.BizPolicy;
import com.talrero.portal.service.meta2.thing.IThingID;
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
 * The unchecked suppression covers the raw Collection in the getWebServiceCommands signature. The
 * policy is registered under ICachePolicy and IBizPolicy.
 */
@SuppressWarnings("unchecked")
@Component
    (
service = {ICachePolicy.class, IBizPolicy.class},
property = {"name:String=cache",
"category:String=cache"}, immediate = true
)
public class CachePolicy extends BizPolicy implements ICachePolicy
{
    private Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        if (logger.isInfoEnabled())
            logger.info("Activating service");
        // The config map and this instance are wrapped and passed to init with "services", the
        // same as in the other policies.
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
	 * flushUserCache
	 * 
	 * @see ICachePolicy#flushUserCache(IContext, IThingID)
	 */
	public void flushUserCache(IContext context, IThingID userID)
			throws BizException
	{
	}

	/**
	 * getWebServiceCommands
	 * 
	 * @see IBizPolicy#getWebServiceCommands(IContext)
	 */
	public Collection getWebServiceCommands(IContext context)
			throws PortalException
	{
		// The call is delegated without adding anything, so the list is exactly what BizPolicy
		// supplies.
		return super.getWebServiceCommands(context);
	}

	/**
	 * isWebServiceEnabled
	 * 
	 * @see IBizPolicy#isWebServiceEnabled()
	 */
	public boolean isWebServiceEnabled() throws PortalException
	{
		// This returns false whatever the state, so any caller that checks this flag treats the
		// policy as not offered over web services.
		return false;
	}

}
