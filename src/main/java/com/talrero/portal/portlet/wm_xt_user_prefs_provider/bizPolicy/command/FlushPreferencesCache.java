package com.talrero.portal.portlet.wm_xt_user_prefs_provider.bizPolicy.command;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.portlet.wm_xt_user_prefs_provider.provider.PreferencesAttributeProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * This command flushes the cache of the preferences attribute provider.
 * <p>
 * This <code>FlushPreferencesCache</code> command receives an {@link IURI} resourceURI and returns nothing.
 * <p>
 * The class <code>FlushPreferencesCache.FlushPreferencesCacheBean</code> provides the bean which carries the input of this command
 * @see FlushPreferencesCache.FlushPreferencesCacheBean
 */
@Component(
	service=ICommand.class,
	property={"name:String="+FlushPreferencesCache.COMMAND_NAME,
			  "category:String=wm_xt_user_prefs_provider",
			  "type:String=wm_xt_user_prefs_provider",
			  "securityRealm:String=securityrealm.command.restricted",
			  "axsrft:Boolean=true"
	},
	immediate = true
)
public class FlushPreferencesCache extends Command {

	/** *<i>The command name: <b><code>flushpreferencescache</code></b></i>* */
	public static final String COMMAND_NAME = "flushpreferencescache";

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

	/**
	 * Command bean carrying the resource URI
	 */
	public static class FlushPreferencesCacheBean extends CommandBean {
		private static final long serialVersionUID = -8533960996250587357L;
		
		/** Get the {@link IURI}.*/
		public IURI getResourceURI() {
			// Returns null when no resourceURI property has been set on the bean.
			return (IURI)getProperty("resourceURI");
		}
		public void setResourceURI(IURI resourceURI) {setProperty("resourceURI",resourceURI);}
	}

	// The framework builds the input bean from this class name, which is why handle can cast its
	// argument to FlushPreferencesCacheBean.
	@Override
	protected String getCommandBeanClassName() {
		return FlushPreferencesCache.FlushPreferencesCacheBean.class.getName();
	}

	// Void.class marks a command with no result; handle always returns null.
	@Override
	public Class<?> getReturnType() {return Void.class;}
	//--------------------------------------------------------------------------
	// handle						 
	//--------------------------------------------------------------------------
	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		// The cast relies on the framework creating the bean from getCommandBeanClassName.
		FlushPreferencesCacheBean bean = (FlushPreferencesCacheBean)commandBean;
		// The resource URI is passed along but not used by the flush, so a null URI still flushes
		// the whole cache.
		flushPreferencesCache(context, bean.getResourceURI());
		return null;
	}
	
	//--------------------------------------------------------------------------
	// method for processing
	//--------------------------------------------------------------------------
	/**
	 * Flushes the preferences cache
	 * @param context the IContext requesting execution
	 * @param resourceURI is the resource to process
	 */
	public void flushPreferencesCache(IContext context, IURI resourceURI) throws BizException {
		try {
			// Clears the provider's cache through a static call, so it acts on the whole cache and
			// not on one resource.
			PreferencesAttributeProvider.flushPreferencesCache();
		}
		catch(PortalException pe) {
			// Wraps the portal failure in a BizException tagged with the command name, which is
			// the only checked exception handle may throw.
			throw new BizException(pe,COMMAND_NAME);
		}
	}

}
