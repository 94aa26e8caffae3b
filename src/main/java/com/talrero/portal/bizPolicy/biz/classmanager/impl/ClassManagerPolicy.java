/*
 * Exposes a single operation, checking and reloading classes, as a deprecated OSGi business policy
 * named "classmanager". The call goes to the command registered as "checkAndReloadClasses" after a
 * cast to CheckAndReloadClasses. That same command is added to the web-service command list,
 * although isWebServiceEnabled reports false. The lifecycle matches the other policies: activate
 * builds component data from the config and calls init, and deactivate calls shutdown.
 */
package com.talrero.portal.bizPolicy.biz.classmanager.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.classmanager.IClassManagerPolicy;
import com.talrero.portal.bizPolicy.biz.impl.BizPolicy;
import com.talrero.portal.bizPolicy.command.classmanager.CheckAndReloadClasses;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;

import java.util.Collection;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
@SuppressWarnings("unchecked")
@Component
    (
	service			   = {IClassManagerPolicy.class, IBizPolicy.class},
	property = {"name:String=classmanager",
					   "category:String=classmanager"}, immediate = true
)
public class ClassManagerPolicy extends BizPolicy implements IClassManagerPolicy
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
	 * checkAndReloadClasses
	 * 
	 * @see IClassManagerPolicy#checkAndReloadClasses(IContext)
	 */
	public void checkAndReloadClasses(IContext context) throws BizException
	{
		// The cast throws ClassCastException if the command under this name is not a
		// CheckAndReloadClasses. The literal must match the one in getWebServiceCommands.
		CheckAndReloadClasses command = (CheckAndReloadClasses) getCommand(
				context, "checkAndReloadClasses");
		command.checkAndReloadClasses(context);
	}

	/**
	 * getWebServiceCommands
	 * 
	 * @see IBizPolicy#getWebServiceCommands(IContext)
	 */
	public Collection getWebServiceCommands(IContext context)
			throws PortalException
	{
		Collection cmds = super.getWebServiceCommands(context);
		// The command is appended to whatever collection the base class returned, after the base
		// class's own commands.
		cmds.add(getCommand(context, "checkAndReloadClasses"));
		return cmds;
	}

	/**
	 * isWebServiceEnabled
	 * 
	 * @see IBizPolicy#isWebServiceEnabled()
	 */
	public boolean isWebServiceEnabled() throws PortalException
	{
		// This is unconditionally false and does not depend on the command list built in
		// getWebServiceCommands.
		return false;
	}

}
