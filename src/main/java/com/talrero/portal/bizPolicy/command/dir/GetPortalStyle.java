/*
 * Registers an OSGi command named getPortalStyle that returns the style identifier stored for a
 * principal through user mechanics. handle reads the principal URI from a GetPortalStyleBean and
 * calls getPortalStyle. Unlike the principal commands, the mechanics are looked up by the name
 * user alone, not by URI. The result is read with getUserSkin, after checkAccess and before
 * fireEvents. PortalExceptions from those steps become a BizException tagged with the command
 * name.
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
import com.talrero.portal.mech.dir.IUserMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Registered as an ICommand in the dir category but under the user profile security realm rather
 * than the directory realm.
 */
@Component(service = ICommand.class,
        property = {"name:String=" + GetPortalStyle.COMMAND_NAME, "category:String=dir", "securityRealm:String=securityrealm.command.userprofile"},
        immediate = true
)
public class GetPortalStyle extends com.talrero.portal.bizPolicy.command.impl.Command
    {
    public static final String COMMAND_NAME = "getPortalStyle";

    // Both lifecycle methods only delegate to the base command; the annotations tie them to this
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

    // The bean property is spelled principalUri, unlike the principalURI of the sibling beans, so
    // code that sets it by property name must use this spelling.
    public static class GetPortalStyleBean extends CommandBean
        {
        /**
         * Fixed so serialized beans still match the class after unrelated edits.
         */
        private static final long serialVersionUID = 7261205821743568234L;

        protected IURI m_principalUri;

        public IURI getPrincipalUri()
            {
            return m_principalUri;
            }

        public void setPrincipalUri(IURI principalUri)
            {
            m_principalUri = principalUri;
            }

        }

    @Override
    protected String getCommandBeanClassName()
        {
        return GetPortalStyleBean.class.getName();
        }

    @Override
    public Class<?> getReturnType()
        {
        return IThingID.class;
        }

    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException
        {
        // A bean of another type throws ClassCastException, which is not caught below.
        GetPortalStyleBean bean = (GetPortalStyleBean) commandBean;
        return getPortalStyle(context, bean.getPrincipalUri());
        }

    public IThingID getPortalStyle(IContext context, IURI principalUri) throws BizException
        {
        try
            {
            // The URI plays no part in choosing these mechanics.
            IUserMechanics mechanics = (IUserMechanics) getMechanics("user");

            // Passing IUserMechanics where IPrincipalMechanics is declared compiles only because
            // the former is a subtype of the latter.
            checkAccess(context, mechanics, principalUri);

            IThingID thingID = _getPortalStyle(context, mechanics, principalUri);

            fireEvents(context, mechanics, thingID);

            return thingID;
            }
        catch (PortalException e)
            {
            throw new BizException(e, COMMAND_NAME);
            }
        }

    protected void checkAccess(IContext context, IPrincipalMechanics mechanics, IURI principalURI) throws PortalAccessException, PortalException
        {
        ITraits traits = context.getTraits();

        // With access checks turned off in the traits, the style is read without any check;
        // otherwise the mechanics decide using the caller's user ID and the principal URI.
        if (traits.hasAccess())
            {
            mechanics.checkAccess(context.getUserID(), principalURI);
            }
        }

    protected IThingID _getPortalStyle(IContext context, IUserMechanics mechanics, IURI principalUri) throws PortalException
        {
        // The cast requires the given URI object to also implement IThingID; otherwise
        // ClassCastException is thrown and, being unchecked, leaves getPortalStyle without
        // becoming a BizException.
        return mechanics.getUserSkin((IThingID) principalUri);
        }

    // Protected, so a subclass can override it to publish events for the returned identifier.
    protected void fireEvents(IContext context, IUserMechanics mechanics, IThingID thingID) throws PortalException
        {
        ITraits traits = context.getTraits();

        if (traits.hasEvents())
            {
            // no events are fired for this command
            }
        }

    }
