package com.talrero.portal.bizPolicy.command.access;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Returns the security realm designated for the given item.
 *
 */
@Component(
   service = ICommand.class,
   property = {"name:String=getSecurityRealm", "category:String=access", "securityRealm:String=securityrealm.command.restricted"},
   immediate = true
)
public class GetSecurityRealm extends Command {
    // Command name used to tag BizException failures; it matches the registered "name" property.
    public static final String GET_SECURITY_REALM = "getSecurityRealm"; //$NON-NLS-1$


    @Override
    @Activate
    protected void activate(Map<String, Object> props) throws InitializationException {
        super.activate(props);
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }


    /**
     * Get the class name that should be used to store the inputs of this command.
     *
     * @return String
     */
    @Override
    protected String getCommandBeanClassName() {
        return GetSecurityRealmBean.class.getName();
    }


    /**
     * @return the return type for the command.
     */
    @Override
    public Class<?> getReturnType() {
        return IThingID.class;
    }


    /* (non-Javadoc)
     * @see com.talrero.portal.bizPolicy.command.impl.Command#handle(IContext, ICommandBean)
     */
    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException {
        GetSecurityRealmBean getPolicyBean = (GetSecurityRealmBean)commandBean;
        return getSecurityRealm(context, getPolicyBean.getThingID());
    }

    public IThingID getSecurityRealm(IContext context, IThingID itemID) throws BizException {
        try {
            IBasicMechanics basicMechanics = (IBasicMechanics) getMechanics(itemID);

            // The view-authentication check runs before the realm is read, so a denied caller
            // never gets the realm ID.
            checkAccess(context, itemID, basicMechanics);

            return basicMechanics.getSecurityRealm(itemID);
        }
        catch(PortalException e) {
            throw new BizException(e, GET_SECURITY_REALM);
        }
    }


    /**
     * Checks if a user has a right(s) over an object.
     * @param context
     * @param thingID Thing ID
     * @param basicMechanics
     * @throws PortalException
     * @throws PortalAccessException
     */
    protected void checkAccess(IContext context, IThingID thingID, IBasicMechanics basicMechanics) throws PortalException, PortalAccessException {
        ITraits traits = context.getTraits();
        if (traits.hasAccess()) {
                // Uses the same view-authentication check as GetAuthScheme, against attribute set
                // 0, and only when traits enable access.
                basicMechanics.checkViewAuthentication(thingID, context.getUserID(), context.getAttributes(IContext.SCOPE_REQUEST));
        }
    }

}
