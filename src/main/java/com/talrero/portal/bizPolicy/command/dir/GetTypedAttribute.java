/*
 * Registers an OSGi command named getTypedAttribute that reads one named typed attribute of a
 * principal from a given attribute provider. handle unpacks the principal URI, provider ID and
 * attribute name from a GetTypedAttributeBean and calls getTypedAttribute. That method gets
 * attribute mechanics from the inherited getPrincipalAttributeMechanics using both the URI and the
 * provider ID, checks access, reads the value and then calls fireEvents. Unlike the principal
 * commands, refusal is decided here from a boolean returned by the mechanics. PortalExceptions
 * from any of these steps surface as a BizException with the command name.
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
 * Extends DirCommand rather than the plain Command base, which is where
 * getPrincipalAttributeMechanics comes from.
 */
@Component(service = ICommand.class,
        property = {"name:String=" + GetTypedAttribute.COMMAND_NAME, "category:String=dir", "securityRealm:String=securityrealm.command.directory"},
        immediate = true
)
public class GetTypedAttribute extends DirCommand
    {
    public static final String COMMAND_NAME = "getTypedAttribute";

    // Lifecycle methods only delegate to DirCommand; the annotations bind them to this component.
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

    // Holds the three inputs; handle casts to this exact class, whose name getCommandBeanClassName
    // returns.
    public static class GetTypedAttributeBean extends CommandBean
        {
        /**
         * Fixed so serialized beans still match the class after unrelated edits.
         */
        private static final long serialVersionUID = -2521142293816577097L;

        protected IURI m_principalURI;
        /**
         * Identifies the attribute provider; it is used both to pick the mechanics and for the
         * access check and the read.
         */
        protected IThingID m_principalAttributeProviderID;
        /**
         * Name of the single attribute to read; it is not used for the access check, so access is
         * decided per principal and provider, not per attribute.
         */
        protected String m_attrName;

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

        public String getAttrName()
            {
            return m_attrName;
            }

        public void setAttrName(String attrName)
            {
            m_attrName = attrName;
            }

        }

    @Override
    protected String getCommandBeanClassName()
        {
        return GetTypedAttributeBean.class.getName();
        }

    @Override
    public Class<?> getReturnType()
        {
        // getTypedAttribute is declared to return Object, but this advertises TypedAttribute as
        // the result type.
        return TypedAttribute.class;
        }

    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException
        {
        // A bean of another class throws ClassCastException, which is not caught below.
        GetTypedAttributeBean bean = (GetTypedAttributeBean) commandBean;

        return getTypedAttribute(context, bean.getPrincipalURI(), bean.getPrincipalAttributeProviderID(), bean.getAttrName());
        }

    public Object getTypedAttribute(IContext context, IURI principalURI, IThingID principalAttributeProviderID, String attrName) throws BizException
        {
        try
            {
            // Both the principal URI and the provider ID are passed to select the mechanics,
            // neither checked for null here.
            IPrincipalAttributeMechanics mechanics = getPrincipalAttributeMechanics(principalURI, principalAttributeProviderID);

            // A denial is thrown as PortalAccessException and wrapped as BizException below.
            checkAccess(context, mechanics, principalAttributeProviderID, principalURI);
            // Runs only after the access check has returned normally.
            Object result = _getTypedAttribute(context, mechanics, principalURI, attrName, principalAttributeProviderID);
            fireEvents(context, mechanics, result);

            return result;
            }
        catch (PortalException e)
            {
            throw new BizException(e, COMMAND_NAME);
            }
        }

    // The check is skipped when the traits turn it off; when hasAccess is false, the
    // PortalAccessException carries only the command name.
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

    // The parameters arrive as URI, name, provider but are passed to the mechanics as URI,
    // provider, name; keep that reordering when editing either signature.
    protected Object _getTypedAttribute(IContext context, IPrincipalAttributeMechanics mechanics, IURI principalURI, String attrName, IThingID principalAttributeProviderID) throws PortalException
        {
        return mechanics.getTypedAttribute(principalURI, principalAttributeProviderID, attrName);
        }

    // Protected, so a subclass can override it to publish events for the value read.
    protected void fireEvents(IContext context, IPrincipalAttributeMechanics mechanics, Object result) throws PortalException
        {
        ITraits traits = context.getTraits();

        if (traits.hasEvents())
            {
            // no events are fired for this command
            }
        }

    }
