/*
 * Registers an OSGi command named getTypedAttributes that returns all typed attributes of a
 * principal from one attribute provider, as a map from string keys to TypedAttribute values.
 * handle unpacks the principal URI and provider ID from a GetTypedAttributesBean and calls
 * getTypedAttributes. That method obtains attribute mechanics through the inherited
 * getPrincipalAttributeMechanics, refuses the call when the mechanics report no access, reads the
 * map and then calls fireEvents. PortalExceptions from these steps are rethrown as a BizException
 * carrying the command name.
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
import com.talrero.portal.mech.dir.IPrincipalAttributeMechanics;
import com.talrero.portal.service.dir.impl.typed.TypedAttribute;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Extends DirCommand, which supplies getPrincipalAttributeMechanics, and registers as an ICommand
 * in the directory security realm.
 */
@Component(service = ICommand.class,
        property = {"name:String=" + GetTypedAttributes.COMMAND_NAME, "category:String=dir", "securityRealm:String=securityrealm.command.directory"},
        immediate = true
)
public class GetTypedAttributes extends DirCommand
    {
    public static final String COMMAND_NAME = "getTypedAttributes";

    // Lifecycle methods only delegate to DirCommand; the annotations attach them to this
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

    // Holds the principal URI and provider ID; handle casts to exactly this class, named by
    // getCommandBeanClassName.
    public static class GetTypedAttributesBean extends CommandBean
        {
        /**
         * Fixed so serialized beans keep matching the class after unrelated changes.
         */
        private static final long serialVersionUID = -5034216262224810584L;

        protected IURI m_principalURI;
        protected IThingID m_principalAttributeProviderID;

        public IURI getPrincipalURI()
            {
            return m_principalURI;
            }

        public void setPrincipalURI(IURI principalURI)
            {
            m_principalURI = principalURI;
            }

        public IThingID getPrincipalAttributeProviderID()
            {
            return m_principalAttributeProviderID;
            }

        public void setPrincipalAttributeProviderID(IThingID principalAttributeProviderID)
            {
            m_principalAttributeProviderID = principalAttributeProviderID;
            }

        }

    @Override
    protected String getCommandBeanClassName()
        {
        return GetTypedAttributesBean.class.getName();
        }

    @Override
    public Class<?> getReturnType()
        {
        // A class literal cannot carry type arguments, so the raw Map type is reported for the Map
        // of TypedAttribute values returned.
        return Map.class;
        }

    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException
        {
        // Any other bean type throws ClassCastException, which is not converted into a
        // BizException.
        GetTypedAttributesBean beanTyped = (GetTypedAttributesBean) commandBean;

        return getTypedAttributes(context, beanTyped.getPrincipalURI(), beanTyped.getPrincipalAttributeProviderID());
        }

    public Map<String, TypedAttribute> getTypedAttributes(IContext context, IURI principalURI, IThingID principalAttributeProviderID) throws BizException
        {
        try
            {
            // The mechanics are chosen from both the URI and the provider ID.
            IPrincipalAttributeMechanics mechanics = getPrincipalAttributeMechanics(principalURI, principalAttributeProviderID);

            // A denial is thrown as PortalAccessException and wrapped as BizException below.
            checkAccess(context, mechanics, principalAttributeProviderID, principalURI);

            Map<String, TypedAttribute> properties = _getTypedAttributes(context, mechanics, principalURI, principalAttributeProviderID);

            fireEvents(context, mechanics, properties);

            return properties;
            }
        catch (PortalException e)
            {
            throw new BizException(e, COMMAND_NAME);
            }
        }

    // The check is skipped entirely when the traits turn access checking off; otherwise a false
    // answer from the mechanics becomes a PortalAccessException naming only the command.
    protected void checkAccess(IContext context, IPrincipalAttributeMechanics mechanics, IThingID principalAttributeProviderID, IURI principalURI) throws PortalAccessException, PortalException
        {
        ITraits traits = context.getTraits();

        if (traits.hasAccess())
            {
            if (!mechanics.hasAccess(context.getUserID(), principalURI, principalAttributeProviderID))
                {
                throw new PortalAccessException(COMMAND_NAME);
                }
            }
        }

    // The map comes straight from the mechanics and is returned to the caller as is.
    protected Map<String, TypedAttribute> _getTypedAttributes(IContext context, IPrincipalAttributeMechanics mechanics, IURI principalURI, IThingID principalAttributeProviderID) throws PortalException
        {
        return mechanics.getTypedAttributes(principalURI, principalAttributeProviderID);
        }

    // Protected, so a subclass can override it to publish events for the attribute map.
    protected void fireEvents(IContext context, IPrincipalAttributeMechanics mechanics, Map<String, TypedAttribute> properties) throws PortalException
        {
        ITraits traits = context.getTraits();

        if (traits.hasEvents())
            {
            // no events are fired for this command
            }
        }

    }
