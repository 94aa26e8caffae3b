/*
 * Registers an OSGi command named getGroupMembership that returns the group membership list of one
 * directory principal. handle takes the principal URI from a GetGroupMembershipBean and passes it
 * to getGroupMembership. That method resolves principal mechanics for the URI, runs checkAccess,
 * reads the list through _getGroupMembership and then calls fireEvents, in that order. Each of the
 * three protected steps can be overridden on its own, and any PortalException raised along the way
 * leaves as a BizException tagged with the command name.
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
 * Published as an ICommand service carrying name, category and security realm properties;
 * immediate makes Declarative Services activate it as soon as its references are satisfied rather
 * than on first lookup.
 */
@Component(service = ICommand.class,
        property = {"name:String=" + GetGroupMembership.COMMAND_NAME, "category:String=dir", "securityRealm:String=securityrealm.command.directory"},
        immediate = true
)
public class GetGroupMembership extends com.talrero.portal.bizPolicy.command.impl.Command
    {
    public static final String COMMAND_NAME = "getGroupMembership";

    // Both lifecycle methods only delegate to the base command; the annotations mark them as this
    // component's activate and deactivate methods.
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

    // Holds the command's single input; handle casts the incoming bean to this exact class, whose
    // name getCommandBeanClassName reports.
    public static class GetGroupMembershipBean extends CommandBean
        {
        /**
         * Fixed so serialized beans still match the class after unrelated edits.
         */
        private static final long serialVersionUID = 4861309384570390578L;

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
        return GetGroupMembershipBean.class.getName();
        }

    @Override
    public Class<?> getReturnType()
        {
        return IDirPrincipalList.class;
        }

    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException
        {
        // A bean of any other type throws ClassCastException here, which is not a PortalException
        // and so is not wrapped into BizException.
        GetGroupMembershipBean bean = (GetGroupMembershipBean) commandBean;
        return getGroupMembership(context, bean.getPrincipalURI());
        }

    public IDirPrincipalList getGroupMembership(IContext context, IURI principalURI) throws BizException
        {
        try
            {
            // The URI is part of the mechanics lookup, and it is passed on without a null check.
            IPrincipalMechanics mechanics = (IPrincipalMechanics) getMechanics("principal", principalURI);

            // Runs before the read, so a refused caller never reaches the membership lookup.
            checkAccess(context, mechanics, principalURI);

            IDirPrincipalList dirPrincipalList = _getGroupMembership(context, mechanics, principalURI);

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

        // When the context's traits turn access checking off, the list is read with no check at
        // all; otherwise any refusal comes from the mechanics, given the caller's user ID and the
        // target URI.
        if (traits.hasAccess())
            {
            mechanics.checkAccess(context.getUserID(), principalURI);
            }
        }

    protected IDirPrincipalList _getGroupMembership(IContext context, IPrincipalMechanics mechanics, IURI principalURI) throws PortalException
        {
        return mechanics.getGroupMembership(principalURI);
        }

    // Protected, so a subclass can override it to publish events for the fetched list.
    protected void fireEvents(IContext context, IPrincipalMechanics mechanics, IDirPrincipalList dirPrincipalList) throws PortalException
        {
        ITraits traits = context.getTraits();

        if (traits.hasEvents())
            {
            // no events are fired for this command
            }
        }

    }
