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

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
   service = ICommand.class,
   property = {"name:String=getAccessEx", "category:String=access", "securityRealm:String=securityrealm.command.restricted"},
   immediate = true
)
public class GetAccessEx extends Command {
    // Command name used to tag BizException failures; it matches the registered "name" property.
    public static final String GET_ACCESS_EX = "getAccessEx"; //$NON-NLS-1$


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


    /**
     * @return the return type for the command.
     */
    @Override
    public Class<?> getReturnType() {
        // Declared as a raw Collection; getAccessEx fills it with one Integer per right found.
        return Collection.class;
    }


    /* (non-Javadoc)
     * @see com.talrero.portal.bizPolicy.command.impl.Command#handle(IContext, ICommandBean)
     */
    @Override
    public Object handle(IContext context, ICommandBean commandBean)
       throws BizException {
        GetAccessBean bean = (GetAccessBean)commandBean;

        // Returns the collection unwrapped, unlike GetAccess which boxes a single int.
        return getAccessEx(context, bean.getItemID(), bean.getUserID());
    }


    /**
     * Get the Access object for the given itemID and principal user.
     *
     * @param context
     * @param itemID
     * @param userURI
     * @return Collection of Integer Objects, one for each right that was found.
     * @throws BizException
     */
    public Collection<Integer> getAccessEx(IContext context, IThingID itemID, IURI userURI) throws BizException {
        // Stays null when the caller passed a thing ID, so the directory lookup happens only when
        // it is needed.
        IDirPrincipal dirPrincipal = null;

        try {
            IThingID principalID = null;
            // There are a number of instances where we only have the freetext info of a user, so lookup the Directory Entry
            if (userURI instanceof IThingID) {
                // A URI that is already a thing ID is used directly and no directory lookup is
                // done.
                principalID = (IThingID)userURI;
            }
            else {
                // lookup the Principal Object within the Directory Service.  Makes sure user is in the Directory Service.
                // lookup should handle Users and Groups in that this will add in all indirect Groups for this user.
                IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
                // The lookup also confirms the principal is in the directory; a null result would
                // fail on the next line.
                dirPrincipal = (IDirPrincipal)dirSystem.lookup(userURI);
                principalID = dirPrincipal.getDirectoryPrincipalID();
            }

            // If the user does not have a Personal Folder defined, then we need to initialize them.
            IThing thing = principalID.getThing();
            // Only users get folder initialization; groups go straight to the access check.
            if (thing instanceof IUser) {
                IUser user = (IUser)thing;
                // A null owned folder means the user's personal folders do not exist yet and must
                // be created first.
                IThingID rootUserFolderID = user.getOwnedFolderID(1);
                if (rootUserFolderID == null) {
                    if (dirPrincipal == null) {
                        // lookup the Principal Object within the Directory Service.  Makes sure user is in the Directory Service.
                        // lookup should handle Users and Groups in that this will add in all indirect Groups for this user.
                        IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
                        // Needed only on the thing-ID path, since initialization takes the
                        // principal's directory URI.
                        dirPrincipal = (IDirPrincipal)dirSystem.lookup(userURI);
                    }

                    // this will set up all the required folders and items for a user
                    ICommandManager commandManager = (ICommandManager)getComponentProvider();
                    InitializePrincipal initializePrincipal = (InitializePrincipal)commandManager.getCommand(context, "initializePrincipal");
                    // Runs in a newly acquired empty context rather than the caller's.
                    initializePrincipal.initializePrincipal(ContextFactory.acquireContext(new HashMap<String, Object>()), dirPrincipal.getDirectoryURI());
                }
            }

            //call the mechanic for get access.
            IAccessMechanics accessMechanics = (IAccessMechanics)getMechanics(itemID);

            // The mechanics' rights result is converted to a collection of Integer rights for
            // callers.
            return accessMechanics.getAccessEx(itemID, principalID).toCollection();
        }
        catch(PortalException e) {
            // Failures from lookup, initialization or the access read are all reported under this
            // command's name.
            throw new BizException(e, GET_ACCESS_EX);
        }
    }
 }
