/*
 * Serves the directory command registered as getAllAttributes, which returns every attribute of
 * one principal as a map. handle unpacks the bean and calls getAllAttributes. That method obtains
 * principal-attribute mechanics without naming a provider and runs checkAccess across all
 * attribute providers for the principal's type. It then reads the attributes and returns a copy
 * with null-valued entries removed. Any PortalException raised along the way reaches the caller as
 * a BizException.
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
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Registered as an ICommand service named getAllAttributes in the dir category under the directory
 * security realm; immediate = true makes the OSGi runtime activate it as soon as its references
 * are satisfied rather than on first use.
 */
@Component(service = {ICommand.class}, property = {"name:String=" + GetAllAttributes.COMMAND_NAME, "category:String=dir", "securityRealm:String=securityrealm.command.directory"}, immediate = true)
public class GetAllAttributes extends DirCommand { 
    
    public static final String COMMAND_NAME = "getAllAttributes"; 

    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException{
      super.activate(config);
    } 

    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }      
    
    // Carries the only input, the principal URI; unlike the other attribute command beans here it
    // holds no provider ID, because attributes from every provider are returned.
    public static class GetAllAttributesBean extends CommandBean {

        private static final long serialVersionUID = -6146024442470997195L;

        protected IURI m_principalURI;

        public IURI getPrincipalURI() {
            return m_principalURI;
        }

        public void setPrincipalURI(IURI principalURI) {
            m_principalURI = principalURI;
        }
    };

    // Names the class that handle casts its bean argument to, so a bean of any other type fails
    // with ClassCastException there.
    protected String getCommandBeanClassName() {
        return GetAllAttributesBean.class.getName();
    }

    // Map, matching what getAllAttributes returns.
    public Class<?> getReturnType() {
        return Map.class;
    }

    public Object handle(IContext context, ICommandBean commandBean) throws BizException {
        GetAllAttributesBean bean = (GetAllAttributesBean)commandBean;
        return getAllAttributes(context
            , bean.getPrincipalURI()
        );
    }

    public Map<String,Object> getAllAttributes(
        IContext context,
        IURI principalURI
    ) throws BizException {
        try {
            // Null is passed for the provider ID because no single provider is targeted; access is
            // instead checked provider by provider in checkAccess.
            IPrincipalAttributeMechanics mechanics = getPrincipalAttributeMechanics(principalURI, null);
            // Runs before any attribute is read, so a refusal throws and the mechanics are never
            // queried for values.
            checkAccess(context, mechanics, principalURI);
            Map<String,Object> properties = _getAllAttributes(context, mechanics, principalURI);
            // drop entries whose value is null
            Map<String,Object> cleansedProps = new HashMap<>();
            // Example: {mail=a@b, phone=null} becomes {mail=a@b}; the result is a new HashMap, so
            // the caller never holds the map the mechanics returned.
            for(Iterator<Map.Entry<String,Object>> it = properties.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String,Object> entry = it.next();
                if(entry.getValue() != null)
                    cleansedProps.put(entry.getKey(), entry.getValue());
            }
            properties = cleansedProps;
            fireEvents(context, mechanics, properties);
            return properties;
        } catch (PortalException e) {
            // Tags the wrapped cause with the operation name, so callers only ever see
            // BizException for PortalException failures.
            throw new BizException(e, "getAllAttributes"); //$NON-NLS-1$
        }
    }

    // Acts only when the context's traits turn access checking on: it resolves the principal
    // through the directory system, lists the attribute providers registered for its type and
    // checks the current user against each. The first refusal propagates and ends the loop; an
    // empty provider list checks nothing.
    protected void checkAccess(
        IContext context,
        IPrincipalAttributeMechanics mechanics,
        IURI principalURI
    ) throws PortalAccessException, PortalException {
        ITraits traits = context.getTraits();
        if(traits.hasAccess()) {
            IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
            // The lookup result is cast to IDirPrincipal because its type decides which providers
            // are checked.
            IDirPrincipal dirPrincipal = (IDirPrincipal)dirSystem.lookup(principalURI);
            // now, check access to each pap
            IThingIDList thingIDList = dirSystem.getPrincipalAttributeProviders(dirPrincipal.getType()); 
            for(Iterator<IThingID> it = thingIDList.getList().iterator(); it.hasNext(); ) {
                IThingID paThingID = it.next();
                mechanics.checkAccess(context.getUserID(), principalURI, paThingID);
            }
        }        
    }

    // Protected, so a subclass can replace the fetch while getAllAttributes still wraps it with
    // the access check, null filtering and exception translation.
    protected Map<String,Object> _getAllAttributes(
        IContext context,
        IPrincipalAttributeMechanics mechanics,
        IURI principalURI
    ) throws PortalException {
        return mechanics.getAllAttributes(principalURI);
    }

    protected void fireEvents(
        IContext context,
        IPrincipalAttributeMechanics mechanics,
        Map<String,Object> properties
    ) throws PortalException {
        ITraits traits = context.getTraits();
        if(traits.hasEvents()) {
        }        
    }
}
