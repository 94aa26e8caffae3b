/*
 * Exposes the portal license checks as an immediately started OSGi component, registered under
 * both the license-policy and generic biz-policy interfaces with name and category "license".
 * Activation wraps the component properties in component data and passes it to the base policy's
 * init under "services", and deactivation calls the base shutdown. Each public operation looks up
 * a named command through the base class and delegates to it. The same two command names are added
 * to the base web-service command collection.
 */
package com.talrero.portal.bizPolicy.biz.license.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.impl.BizPolicy;
import com.talrero.portal.bizPolicy.biz.license.ILicensePolicy;
import com.talrero.portal.bizPolicy.command.license.IsPortalEnabled;
import com.talrero.portal.bizPolicy.command.license.RefreshPortalEnabled;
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
 *  A biz policy that bundles the license service. <br>
 * 
 *  @see com.talrero.portal.bizPolicy.biz.impl.BizPolicy 
 */
@Component(
		service = { ILicensePolicy.class, IBizPolicy.class },
		property = {
			"name:String=license", 
			"category:String=license"
		},
    	immediate = true
	)

public class LicensePolicy extends BizPolicy implements ILicensePolicy {
	
    private Logger logger = LoggerFactory.getLogger(this.getClass());


	/**
	 * activate
	 * @param props
	 */
	@Activate
	protected void activate(Map<String, Object> props) throws InitializationException {
		if (logger.isInfoEnabled()) logger.info("Activating service");
		OsgiServiceComponentData data = new OsgiServiceComponentData(props, null, this);
		super.init(data, "services");
	}

	/**
	 * deactivate
	 */
	@Deactivate
	protected void deactivate() {
		if (logger.isInfoEnabled()) logger.info("Deactivating service");
		super.shutdown();
	}


	public boolean isPortalEnabled(IContext ctx) throws BizException {
		// The cast expects the command registered as "isPortalEnabled" to be an IsPortalEnabled,
		// so any other command type there fails with a ClassCastException. The same holds for
		// "refreshPortalEnabled" below.
		com.talrero.portal.bizPolicy.command.license.IsPortalEnabled command =
			(com.talrero.portal.bizPolicy.command.license.IsPortalEnabled)getCommand(ctx, "isPortalEnabled");
		return command.isPortalEnabled(ctx);
	}

	public void refreshPortalEnabled(IContext ctx) throws BizException {
		com.talrero.portal.bizPolicy.command.license.RefreshPortalEnabled command =
			(com.talrero.portal.bizPolicy.command.license.RefreshPortalEnabled)getCommand(ctx, "refreshPortalEnabled");
		command.refreshPortalEnabled(ctx);
	}

	
    /**
     * Return all commands necessary to support Web Services and Posted Messages.
     * @param ctx
     * @return
     * @throws PortalException
     */
    public Collection getWebServiceCommands(IContext ctx) throws PortalException 
    {
        // Adds to the collection returned by the base class in place, so it must allow additions.
        // The result lists the base commands first, then the two license commands.
        Collection commands = super.getWebServiceCommands(ctx);        
        commands.add(getCommand(ctx, "isPortalEnabled"));
        commands.add(getCommand(ctx, "refreshPortalEnabled"));
        
        return commands;
    }

}
