/*
 * Clears a principal's start page as a command registered under the name clearStartPage. handle
 * casts the bean to ClearStartPageBean and passes its principal URI to clearStartPage. That method
 * gets the "user" mechanics, then runs checkAccess, _clearStartPage and fireEvents in that order.
 * Any PortalException thrown by these steps is wrapped in a BizException tagged with COMMAND_NAME.
 * Both access checking and event firing depend on the context traits, and subclasses can override
 * each protected step.
 */
package com.talrero.portal.bizPolicy.command.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.dir.IUserMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * The name property matches COMMAND_NAME, which also tags any BizException thrown from
 * clearStartPage.
 */
@Component(
	    service = ICommand.class,
	    property = {
	        "name:String=clearStartPage",
	        "category:String=dir",
	        "securityRealm:String=securityrealm.command.userprofile",
	        "axsrft:Boolean=true"
	    },
	    immediate = true
	)

public class ClearStartPage extends Command
{

    public static final String COMMAND_NAME = "clearStartPage";

    @Override
    @Activate
    protected void activate(Map<String,Object> config) throws InitializationException {
        super.activate(config);
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }
    
    public ClearStartPage()
    {
    }

    public static class ClearStartPageBean extends CommandBean
    {
        private static final long serialVersionUID = 7489188033429735919L;

        protected IURI m_principalURI;

        public IURI getPrincipalURI()
        {
            return m_principalURI;
        }

        public void setPrincipalURI(IURI principalURI)
        {
            m_principalURI = principalURI;
        }
    }

    @Override
	protected String getCommandBeanClassName() {
        return ClearStartPageBean.class.getName();
    }

    @Override
	public Class<?> getReturnType() {
        // Void.TYPE marks that the command yields no value; handle always returns null.
        return Void.TYPE;
    }

    @Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException
    {
        // The cast works only for a ClearStartPageBean, the class named by
        // getCommandBeanClassName; any other bean type throws ClassCastException.
        ClearStartPageBean bean = (ClearStartPageBean) commandBean;
        clearStartPage(context, bean.getPrincipalURI());
        return null;
    }

    /**
     * Clears user start page.
     * @param context
     * @param principalURI
     * @throws BizException
     */
    public void clearStartPage(IContext context, IURI principalURI)
        throws BizException
    {
        try
        {
            IUserMechanics mechanics =
                (IUserMechanics) getMechanics("user");
            // The check runs before the write, so a failed check throws before _clearStartPage is
            // reached and leaves the start page unchanged.
            checkAccess(context, mechanics, principalURI);
            _clearStartPage(context, mechanics, principalURI);
            fireEvents(context, mechanics, principalURI);
        }
        catch (PortalException e)
        {
            throw new BizException(e, COMMAND_NAME);
        }
    }

    /**
     * Checks the permissions of the context user on the supplied principal,
     * if access checking is enabled in the context traits.
     * @param context
     * @param mechanics
     * @param principalURI
     * @throws PortalAccessException
     * @throws PortalException
     */
    protected void checkAccess(
        IContext context,
        IUserMechanics mechanics,
        IURI principalURI)
        throws PortalAccessException, PortalException
    {
        ITraits traits = context.getTraits();
        // When the traits turn access checking off, the start page is cleared for any principal
        // URI without consulting the mechanics.
        if (traits.hasAccess())
        {
            mechanics.checkAccess(context.getUserID(), principalURI);
        }
    }

    /**
     * Clears user start page by setting it to null.
     * @param context
     * @param mechanics
     * @param principalURI
     * @throws PortalException
     */
    protected void _clearStartPage(
        IContext context,
        IUserMechanics mechanics,
        IURI principalURI)
        throws PortalException
    {
        // Passing null as the page clears it. The cast needs principalURI to be an IThingID; any
        // other IURI throws ClassCastException, which is not a PortalException and so leaves
        // clearStartPage unwrapped.
        mechanics.setUserStartPage((IThingID) principalURI, null);
    }

    /**
     * Hook for firing events; fires none by default.
     * 
     * @param context
     * @param mechanics
     * @param principalURI
     * @throws PortalException
     */
    protected void fireEvents(
        IContext context,
        IUserMechanics mechanics,
        IURI principalURI)
        throws PortalException
    {
        // The default body fires nothing whether or not the traits enable events; an override can
        // use this same traits test.
        ITraits traits = context.getTraits();
        if (traits.hasEvents())
        {
        }
    }

}
