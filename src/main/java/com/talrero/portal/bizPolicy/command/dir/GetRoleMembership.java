/*
 * Registers an OSGi command named getRoleMembership that returns the list of roles a directory
 * principal belongs to. handle reads the principal URI from a GetRoleMembershipBean and passes it
 * to getRoleMembership. That method resolves principal mechanics for the URI, then runs
 * checkAccess, _getRoleMembership and fireEvents in that order. Because each step is a protected
 * method, a subclass can change one without touching the others. Any PortalException thrown by
 * these steps is rewrapped as a BizException naming the command.
 */
package com.talrero.portal.bizPolicy.command.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.dir.IPrincipalMechanics;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Published as an ICommand service under the getRoleMembership name in the directory security
 * realm; immediate activation happens once its references are satisfied.
 */
@Component(service = ICommand.class,
        property = {"name:String=" + GetRoleMembership.COMMAND_NAME, "category:String=dir", "securityRealm:String=securityrealm.command.directory"},
        immediate = true
)
public class GetRoleMembership extends com.talrero.portal.bizPolicy.command.impl.Command
    {
    public static final String COMMAND_NAME = "getRoleMembership";

    // Lifecycle methods only delegate to the base command; the annotations register them for this
    // component.
    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException
        {
        super.activate(config);
        }

    @Override
    @Deactivate
    protected void deactivate()
        {
        super.deactivate();
        }

    // Carries the principal URI; handle casts to exactly this class, whose name
    // getCommandBeanClassName reports.
    public static class GetRoleMembershipBean extends CommandBean
        {
        /**
         * Fixed so serialized beans keep deserializing after unrelated changes to the class.
         */
        private static final long serialVersionUID = 5954237584451063968L;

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
    protected String getCommandBeanClassName()
        {
        return GetRoleMembershipBean.class.getName();
        }

    @Override
    public Class<?> getReturnType()
        {
        return IDirPrincipalList.class;
        }

    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException
        {
        // A bean of any other class fails here with ClassCastException, which is not turned into a
        // BizException.
        GetRoleMembershipBean bean = (GetRoleMembershipBean) commandBean;

        return getRoleMembership(context, bean.getPrincipalURI());
        }

    public IDirPrincipalList getRoleMembership(IContext context, IURI principalURI) throws BizException
        {
        try
            {
            // The URI takes part in choosing the mechanics and is not checked for null first.
            IPrincipalMechanics mechanics = (IPrincipalMechanics) getMechanics("principal", principalURI);

            // The check must stay ahead of the read so a refused caller never triggers the role
            // lookup.
            checkAccess(context, mechanics, principalURI);

            IDirPrincipalList dirPrincipalList = _getRoleMembership(context, mechanics, principalURI);

            fireEvents(context, mechanics, dirPrincipalList);

            return dirPrincipalList;
            }
        catch (PortalException e)
            {
            throw new BizException(e, COMMAND_NAME);
            }
        }

    protected void checkAccess(IContext context, IPrincipalMechanics mechanics, IURI principalURI) throws PortalAccessException, PortalException
        {
        ITraits traits = context.getTraits();

        // If the context's traits switch access checking off, roles are read with no check;
        // otherwise refusal is left to the mechanics, given the caller's user ID and the URI.
        if (traits.hasAccess())
            {
            mechanics.checkAccess(context.getUserID(), principalURI);
            }
        }

    protected IDirPrincipalList _getRoleMembership(IContext context, IPrincipalMechanics mechanics, IURI principalURI) throws PortalException
        {
        return mechanics.getRoleMembership(principalURI);
        }

    // Protected, so a subclass can override it to publish events for the role list.
    protected void fireEvents(IContext context, IPrincipalMechanics mechanics, IDirPrincipalList dirPrincipalList) throws PortalException
        {
        ITraits traits = context.getTraits();

        if (traits.hasEvents())
            {
            // no events are fired for this command
            }
        }

    }
