/*
 * Registers the getAclView command, which returns an item's access control list as a list view of
 * IAceView entries. handle casts the bean and passes its item ID to getAclView. That method picks
 * the access mechanics for the item and runs checkAccess before reading the list, so a failed
 * check stops the read. Any PortalException along the way is wrapped in a BizException tagged with
 * the command name.
 */
package com.talrero.portal.bizPolicy.command.access;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.service.meta2.access.IAceView;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
   service = ICommand.class,
   property = {"name:String=getAclView", "category:String=access", "securityRealm:String=securityrealm.command.restricted"},
   immediate = true
)
public class GetAclView extends Command {
    // Matches the name property on the component and tags every BizException this command throws.
    public static final String GET_ACL_VIEW = "getAclView"; //$NON-NLS-1$


    @Override
    @Activate
    protected void activate(Map<String,Object> props) throws InitializationException {
        super.activate(props);
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }


    /**
     * Get the class name that should be used to store the inputs of this command.
     * @return String
     */
    @Override
    protected String getCommandBeanClassName() {
        return GetAclViewBean.class.getName();
    }

    @Override
    public Class<?> getReturnType() {
        return IListView.class;
    }

    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException {
        // The cast holds only for a GetAclViewBean, the class named by getCommandBeanClassName;
        // any other bean type throws ClassCastException.
        GetAclViewBean bean = (GetAclViewBean)commandBean;

        return getAclView(context, bean.getItemID());
    }

    public IListView<IAceView> getAclView(IContext context, IThingID itemID) throws BizException {
        try {
            // The mechanics are chosen by the item ID, and this one instance does both the check
            // and the read.
            IAccessMechanics accessMechanics = (IAccessMechanics)getMechanics(itemID);

            // Must run before getAclView is called on the mechanics, so that a thrown check leaves
            // the list unread.
            checkAccess(context, itemID, accessMechanics);

            IListView<IAceView> listView = accessMechanics.getAclView(itemID);

            return listView;
        }
        catch(PortalException e) {
            throw new BizException(e, GET_ACL_VIEW);
        }
    }

    /**
     * Checks if a user has a right(s) over an object.
     * @param context
     * @param itemID Thing ID
     * @param accessMechanics
     * @throws PortalException
     * @throws PortalAccessException
     */
    protected void checkAccess(IContext context, IThingID itemID, IAccessMechanics accessMechanics) throws PortalException, PortalAccessException {
        ITraits traits = context.getTraits();
        // When the context's traits report no access checking, the check is skipped and the list
        // goes back to any caller.
        if (traits.hasAccess()) {
            // The right set holds the single value 0 and is checked for the context's user on this
            // item.
            RightSet rightSet = new RightSet(new int[] {0});
            accessMechanics.checkAccessEx(itemID, context.getUserID(), rightSet);
        }
    }

}
