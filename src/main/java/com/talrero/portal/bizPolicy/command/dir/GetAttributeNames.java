/*
 * Serves the directory command getAttributeNames, which lists the attribute names one provider
 * exposes for a principal. handle reads the principal URI and provider ID from the bean and passes
 * them to getAttributeNames. That method obtains the matching mechanics, checks the calling user's
 * access to that provider, then asks the mechanics for the names. The list is returned unchanged,
 * and PortalException failures are rethrown as BizException tagged with the operation name.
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

import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Registered as the getAttributeNames ICommand in the dir category under the directory security
 * realm; immediate = true activates it once its references are satisfied.
 */
@Component(service = {ICommand.class}, property = {"name:String=" + GetAttributeNames.COMMAND_NAME, "category:String=dir", "securityRealm:String=securityrealm.command.directory"}, immediate = true)
public class GetAttributeNames extends DirCommand {
    
    public static final String COMMAND_NAME = "getAttributeNames";
 
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException{
      super.activate(config);
    } 

    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }      
    
    // Holds the principal URI and the provider whose attribute names are listed; handle passes
    // both through unchanged.
    public static class GetAttributeNamesBean extends CommandBean {

        private static final long serialVersionUID = -8028001483155170980L;

        protected IURI m_principalURI;

        protected IThingID m_principalAttributeProviderID;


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
    };

    // Names the class that handle casts its bean argument to.
    protected String getCommandBeanClassName() {
        return GetAttributeNamesBean.class.getName();
    }

    // List, matching the List<String> that getAttributeNames returns.
    public Class<?> getReturnType() {
        return List.class;
    }

    public Object handle(IContext context, ICommandBean commandBean) throws BizException {
        GetAttributeNamesBean bean = (GetAttributeNamesBean)commandBean;
        return getAttributeNames(context
            , bean.getPrincipalURI()
            , bean.getPrincipalAttributeProviderID()
        );
    }

    public List<String> getAttributeNames(
        IContext context,
        IURI principalURI,
        IThingID principalAttributeProviderID
    ) throws BizException {
        try {
            // The same provider ID selects the mechanics, is checked for access and is queried, so
            // the names come only from the provider the user was cleared for.
            IPrincipalAttributeMechanics mechanics = getPrincipalAttributeMechanics(principalURI, principalAttributeProviderID);
            // A refusal here throws before any name is read.
            checkAccess(context, mechanics, principalAttributeProviderID, principalURI);
            List<String> names = _getAttributeNames(context, mechanics, principalURI, principalAttributeProviderID);
            fireEvents(context, mechanics, names);
            return names;
        } catch (PortalException e) {
            // Wraps the cause with the operation name so callers see only BizException.
            throw new BizException(e, "getAttributeNames"); //$NON-NLS-1$
        }
    }

    // Skipped entirely when the context's traits turn access checking off; otherwise one check of
    // the current user against this principal and this provider.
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

    // Protected, so a subclass can change how names are fetched while getAttributeNames still
    // applies the access check first.
    protected List<String> _getAttributeNames(
        IContext context,
        IPrincipalAttributeMechanics mechanics,
        IURI principalURI,
        IThingID principalAttributeProviderID
    ) throws PortalException {
        return mechanics.getAttributeNames(principalURI, principalAttributeProviderID);
    }

    protected void fireEvents(
        IContext context,
        IPrincipalAttributeMechanics mechanics,
        List<String> names
    ) throws PortalException {
        ITraits traits = context.getTraits();
        if(traits.hasEvents()) {
        }        
    }
}
