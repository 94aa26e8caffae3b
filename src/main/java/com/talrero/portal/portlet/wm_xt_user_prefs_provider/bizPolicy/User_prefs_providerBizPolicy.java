/*
 * Registers an OSGi component as both a basic and a business policy under the portlet type name,
 * and routes the flush-preferences-cache command through the framework's command lookup.
 * flushPreferencesCache looks up the command registered under its name and this type, then invokes
 * it directly. getWebServiceCommands appends the same command to the inherited list so it is also
 * offered as a web service. Activation and deactivation only delegate to the base class.
 */
package com.talrero.portal.portlet.wm_xt_user_prefs_provider.bizPolicy;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.bizPolicy.biz.meta.impl.BasicPolicy;
import com.talrero.portal.portlet.wm_xt_user_prefs_provider.bizPolicy.command.FlushPreferencesCache;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Collection;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * The <code>User_prefs_providerBizPolicy</code> exposes the <code>FlushPreferencesCache</code> command,
 * both directly and as a web service command.
 * 
 * @see FlushPreferencesCache
 * 
 */
@Component(
	service={IBasicPolicy.class,IBizPolicy.class},
	property={"name:String="+User_prefs_providerBizPolicy.PORTLET_TYPE,"category:String="+User_prefs_providerBizPolicy.PORTLET_TYPE},
	immediate = true
)
public class User_prefs_providerBizPolicy extends BasicPolicy {
    // The same string appears in this component's name and category properties and in the
    // command's category and type properties, so getCommand lookups with it find
    // FlushPreferencesCache.
    protected static final String PORTLET_TYPE = "wm_xt_user_prefs_provider";
	
	@Activate
	@Override
	protected void activate(Map<String,Object> config) throws InitializationException {
		super.activate(config);
	}

	@Deactivate
	@Override
	protected void deactivate() {
		super.deactivate();
	}

    public void flushPreferencesCache(IContext context, IURI resourceURI) throws BizException {
    	// The cast assumes the command registered under this name and type is a
    	// FlushPreferencesCache; the resourceURI is passed on, though the command's flush does not
    	// use it.
    	FlushPreferencesCache command = 
    		(FlushPreferencesCache)getCommand(context,FlushPreferencesCache.COMMAND_NAME,PORTLET_TYPE);
    	command.flushPreferencesCache(context, resourceURI);
    }
	
	@Override
	public Collection getWebServiceCommands(IContext context) throws PortalException {
		Collection commands = super.getWebServiceCommands(context);
		// Appending to the collection from the base class keeps the inherited web service commands
		// listed alongside this one.
		commands.add(getCommand(context,FlushPreferencesCache.COMMAND_NAME,PORTLET_TYPE));
		return commands;
	}
}
