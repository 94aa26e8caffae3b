/*
 * Registers the canUser command, which answers whether the current user may perform a named verb,
 * with an optional parameter, on an item. The nested CanUserCommandBean carries the item, verb and
 * parameter. handle unpacks the bean and calls canUser, which resolves the basic mechanics for the
 * item and delegates to canVerb. Unlike the other commands here, it consults no traits, so the
 * check runs whatever access, event or workflow settings the context has.
 */
package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
* <p><code>CanUser</code> Command that determines whether a user can perform 'verb' (action) on an item.</p>
*/
@Component(service={ICommand.class}, 
property={"name:String=canUser", "category:String=basic", 
"securityRealm:String=securityrealm.command.restricted"}, immediate=true)
public class CanUser extends Command {

    /**
     * The name of this command.
     */
    public static final String COMMAND_NAME = "canUser";
    
    /**
     * Activates this Command component
     * @param config Properties associated with component instance.
     * @throws InitializationException
     */
	@Override
	@Activate
    protected void activate(Map<String,Object> config) throws InitializationException
    {
    	super.activate(config);
    }

	@Override
    @Deactivate
    protected void deactivate() 
    {
        super.deactivate();
    }

    // Static, so it can be created without an enclosing CanUser instance.
    public static class CanUserCommandBean extends CommandBean 
	{

		private static final long serialVersionUID = -3580147355279100040L;

		IURI itemID;
		String verb;
		/**
		 * Passed unchanged to canVerb; this class places no rule on its type or value.
		 */
		Object param;
		
		public IURI getItemID() {
			return itemID;
		}
		public void setItemID(IURI itemID) {
			this.itemID = itemID;
		}
		public String getVerb() {
			return verb;
		}
		public void setVerb(String verb) {
			this.verb = verb;
		}
		public Object getParam() {
			return param;
		}
		public void setParam(Object param) {
			this.param = param;
		}
	}
	
    protected String getCommandBeanClassName() {
        return CanUserCommandBean.class.getName();
    }
    
    public Class<?> getReturnType() {
        // Declared as primitive boolean, although handle returns the result autoboxed as Boolean.
        return boolean.class;
    }

    public Object handle(IContext context, ICommandBean commandBean) throws BizException {
        CanUserCommandBean bean = (CanUserCommandBean) commandBean;
        return (canUser (context, bean.getItemID(), bean.getVerb(), bean.getParam()));
    }
    
    /**
     * <code>canUser</code> Doesn't even bother with traits. It always runs. 
     */
	public boolean canUser(IContext context, IURI itemID, String verb, Object param) throws BizException 
	{
		try {
			// A null item yields false instead of an error, before any mechanics lookup.
			if (itemID == null)
				return (false);
			IBasicMechanics bm = (IBasicMechanics) getMechanics(itemID);
			return bm.canVerb(itemID, context.getUserID(), verb, param);
		} catch (Exception e) {
			throw new BizException(e, COMMAND_NAME);
		}
	}

}
