/*
 * Serves the directory command getAttribute, which returns the value of one named attribute of a
 * principal, read through a single attribute provider. handle copies the principal URI, provider
 * ID and attribute name out of the bean and calls getAttribute. That method obtains mechanics for
 * that principal and provider, checks the caller's access to that provider, then reads the value.
 * The value is returned as-is, null included, and any PortalException surfaces as a BizException.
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
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Registered under the public security realm, whereas the other attribute commands here use the
 * directory realm; immediate = true activates it as soon as its references are met.
 */
@Component(service = {ICommand.class}, property = {"name:String=" + GetAttribute.COMMAND_NAME, "category:String=dir", "securityRealm:String=securityrealm.command.public"}, immediate = true)
public class GetAttribute extends DirCommand {
    
    public static final String COMMAND_NAME = "getAttribute";

    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException{
      super.activate(config);
    } 

    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }      
    
    // Holds the three inputs handle passes to getAttribute; each setter stores the reference it is
    // given.
    public static class GetAttributeBean extends CommandBean {

        private static final long serialVersionUID = -3377674699007751954L;

        protected IURI m_principalURI;

        protected IThingID m_principalAttributeProviderID;


        protected String m_attrName;


        public IURI getPrincipalURI() {
            return m_principalURI;
        }

        public void setPrincipalURI(IURI principalURI) {
            m_principalURI = principalURI;
        }

        public IThingID getPrincipalAttributeProviderID() {
            return m_principalAttributeProviderID;
        }

        public void setPrincipalAttributeProviderID(IThingID principalAttributeProviderID) {
            m_principalAttributeProviderID = principalAttributeProviderID;
        }

        public String getAttrName() {
            return m_attrName;
        }

        public void setAttrName(String attrName) {
            m_attrName = attrName;
        }
    };

    // Names the class that handle casts its bean argument to; a bean of another type fails with
    // ClassCastException.
    protected String getCommandBeanClassName() {
        return GetAttributeBean.class.getName();
    }

    // Object, because an attribute value may be of any type.
    public Class<?> getReturnType() {
        return Object.class;
    }

    public Object handle(IContext context, ICommandBean commandBean) throws BizException {
        GetAttributeBean bean = (GetAttributeBean)commandBean;
        return getAttribute(context
            , bean.getPrincipalURI()
            , bean.getPrincipalAttributeProviderID()
            , bean.getAttrName()
        );
    }

    public Object getAttribute(
        IContext context,
        IURI principalURI,
        IThingID principalAttributeProviderID,
        String attrName
    ) throws BizException {
        try {
            // The same provider ID feeds the mechanics lookup, the access check and the read, so
            // access is checked for exactly the provider whose value is returned.
            IPrincipalAttributeMechanics mechanics = getPrincipalAttributeMechanics(principalURI, principalAttributeProviderID);
            // Runs before the read; a refusal throws and no value is fetched.
            checkAccess(context, mechanics, principalAttributeProviderID, principalURI);
            // Argument order differs from the mechanics call: attrName comes before the provider
            // ID here, and _getAttribute reorders them.
            Object result = _getAttribute(context, mechanics, principalURI, attrName, principalAttributeProviderID);
            fireEvents(context, mechanics, result);
            return result;
        } catch (PortalException e) {
            // Tags the wrapped cause with the operation name.
            throw new BizException(e, "getAttribute"); //$NON-NLS-1$
        }
    }

    // Checks only when the context's traits turn access checking on, and only against the one
    // provider named, unlike getAllAttributes, which checks every provider for the principal's
    // type.
    protected void checkAccess(
        IContext context,
        IPrincipalAttributeMechanics mechanics,
        IThingID principalAttributeProviderID,
        IURI principalURI
    ) throws PortalAccessException, PortalException {
        ITraits traits = context.getTraits();
        if(traits.hasAccess()) {
            mechanics.checkAccess(context.getUserID(), principalURI, principalAttributeProviderID);
        }        
    }

    // Protected, so a subclass can replace the read while getAttribute keeps the access check and
    // exception translation around it.
    protected Object _getAttribute(
        IContext context,
        IPrincipalAttributeMechanics mechanics,
        IURI principalURI,
        String attrName,
        IThingID principalAttributeProviderID
    ) throws PortalException {
        return mechanics.getAttribute(principalURI, principalAttributeProviderID, attrName);
    }

    protected void fireEvents(
        IContext context,
        IPrincipalAttributeMechanics mechanics,
        Object result
    ) throws PortalException {
        ITraits traits = context.getTraits();
        if(traits.hasEvents()) {
        }        
    }
}
