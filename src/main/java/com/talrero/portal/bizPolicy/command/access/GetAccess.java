package com.talrero.portal.bizPolicy.command.access;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.dir.InitializePrincipal;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.directory.IUser;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.HashMap;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * @deprecated
 * @see com.talrero.portal.bizPolicy.command.access.GetAccessEx
 */
@Deprecated
@Component(
   service = ICommand.class,
   property = {"name:String=getAccess", "category:String=access", "securityRealm:String=securityrealm.command.restricted"},
   immediate = true
)
public class GetAccess extends Command {
    // Command name passed to BizException so failures can be traced to this command; it matches
    // the "name" property in the component registration.
    public static final String GET_ACCESS = "getAccess"; //$NON-NLS-1$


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
     * @return String
     */
    @Override
    protected String getCommandBeanClassName() {
        return GetAccessBean.class.getName();
    }

    @Override
    public Class<?> getReturnType() {
        return Integer.class;
    }

    /* (non-Javadoc)
    * @see com.talrero.portal.bizPolicy.command.impl.Command#handle(IContext, ICommandBean)
    */
    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException {
        GetAccessBean bean = (GetAccessBean)commandBean;
        // The bean carries both inputs; a null item or user ID is passed straight through to
        // getAccess without checks here.
        return new Integer(getAccess(context, bean.getItemID(), bean.getUserID()));
    }

    /**
     * Checks if a user has a right(s) over an item
     * @param context {@link IContext}
     * @param itemID the {@link IThingID} representing the item to check access for
     * @param userURI the URI of the {@link IDirPrincipal} to check rights of
     *
     * @return access rights code for the user on itemID
     */

    public int getAccess(IContext context, IThingID itemID, IURI userURI) throws BizException	{

        // Stays null when the caller already passed a thing ID, so the directory lookup runs at
        // most once and only when needed.
        IDirPrincipal dirPrincipal = null;

        try {
            IThingID principalID = null;
            // There are a number of instances where we only have the free info of a user, so lookup the Directory Entry
            if (userURI instanceof IThingID) {
                // A URI that is already a thing ID is used as is, skipping the directory lookup
                // entirely.
                principalID = (IThingID)userURI;
            }
            else {
                // lookup the Principal Object within the Directory Service.  Makes sure user is in the Directory Service.
                // lookup should handle Users and Groups in that this will add in all indirect Groups for this user.
                IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
                // Looking up a non-ID URI also confirms the principal exists in the directory; a
                // null result would fail on the next line.
                dirPrincipal = (IDirPrincipal)dirSystem.lookup(userURI);

                principalID = dirPrincipal.getDirectoryPrincipalID();
            }

            // If the user does not have a Personal Folder defined, then we need to initialize them.
            IThing thing = principalID.getThing();
            // Groups and other non-user principals skip folder initialization and go straight to
            // the access check.
            if (thing instanceof IUser) {
                IUser user = (IUser)thing;
                // A null owned folder marks a user whose personal folders were never created, so
                // they are built before access is read.
                IThingID rootUserFolderID = user.getOwnedFolderID(1);
                if (rootUserFolderID == null) {
                    // Only reached when the thing-ID branch was taken, since initializePrincipal
                    // needs the directory URI from a looked-up principal.
                    if (dirPrincipal == null) {
                        // lookup the Principal Object within the Directory Service.  Makes sure user is in the Directory Service.
                        // lookup should handle Users and Groups in that this will add in all indirect Groups for this user.
                        IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
                        dirPrincipal = (IDirPrincipal)dirSystem.lookup(userURI);
                    }

                    // this will set up all the required folders and items for a user
                    ICommandManager commandManager = (ICommandManager)getComponentProvider();
                    InitializePrincipal initializePrincipal = (InitializePrincipal)commandManager.getCommand(context, "initializePrincipal");
                    // Initialization runs in a freshly acquired context with empty properties, not
                    // in the caller's context.
                    initializePrincipal.initializePrincipal(ContextFactory.acquireContext(new HashMap<>()), dirPrincipal.getDirectoryURI());

                }
            }

            //call the mechanic for get access.
            IAccessMechanics accessMechanics = (IAccessMechanics)getMechanics(itemID);
            // The third argument is passed as null; the int result is boxed by handle into the
            // Integer declared by getReturnType.
            return accessMechanics.getAccess(itemID, principalID, null);

        } catch(PortalException e) {
            // Any portal failure, including from directory lookup or initialization, is rethrown
            // tagged with this command's name.
            throw new BizException(e, GET_ACCESS);
        }

    }


}
