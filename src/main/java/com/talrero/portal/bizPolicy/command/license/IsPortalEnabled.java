/*
 * Registers an OSGi command in the restricted security realm that reports whether the portal is
 * enabled, as a Boolean. It takes no parameters, because createBean returns null. handle calls
 * isPortalEnabled(context), which looks up the "license" mechanics and passes them to the
 * protected isPortalEnabled(mech). A PortalException from the lookup or the query is rethrown as a
 * BizException tagged with the command name.
 */
package com.talrero.portal.bizPolicy.command.license;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.license.ILicenseMechanics;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Returns a flag indicating whether portal is enabled.
 */
@Component(service={ICommand.class}, 
	property={"name:String=isPortalEnabled", "category:String=license", 
	"securityRealm:String=securityrealm.command.restricted"}, 
	immediate=true)
public class IsPortalEnabled extends Command {

    // Matches the name component property and is used as the tag on wrapped exceptions.
    public static final String COMMAND_NAME = "isPortalEnabled";
	
	/**
     * Activation method
     * @param config Includes component properties (login configuration, etc)
     * @exception InitializationException Initialization failure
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
	
    @Override
    protected String getCommandBeanClassName() {
    	// Null because the command carries no parameters; createBean also returns null, so handle
    	// always receives a null bean and ignores it.
    	return null;
    }
    
    @Override
    public ICommandBean createBean(IContext context, Map<String,?> properties) throws BizException 
    {
        return null;
    }
    
    @Override
    public Class<?> getReturnType()
    {
        return (Boolean.class);
    }
    
    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException
    {        
        // Maps the primitive result to the shared Boolean constants, which matches the Boolean
        // type declared by getReturnType.
        return (isPortalEnabled(context) ? Boolean.TRUE : Boolean.FALSE);
    }
    
    public boolean isPortalEnabled(IContext context) throws BizException
    {
        try 
        {
            // The cast assumes the mechanics registered under "license" implement
            // ILicenseMechanics; a ClassCastException is not a PortalException and so passes
            // through unwrapped.
            ILicenseMechanics mech = (ILicenseMechanics) getMechanics ("license");
            return (isPortalEnabled(mech));
        }
        catch (PortalException pe) {
            throw new BizException(pe, COMMAND_NAME);
        }
    }

    // Being protected, this can be overridden to change the query while keeping the lookup and
    // exception wrapping in the public method.
    protected boolean isPortalEnabled(ILicenseMechanics mechanics) throws PortalException
    {
        return (mechanics.isPortalEnabled());
    }
}
