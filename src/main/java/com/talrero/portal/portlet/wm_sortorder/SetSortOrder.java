/*
 * Registers a command that gives each child of a folder a new sort position. handle turns the
 * bean's order string into a list and passes it, with the bean's resource ID as the folder, to
 * setSortOrder. setSortOrder walks the list, resolves each entry to a thing ID, checks update
 * access on it, and sets its sort ID from its position. It then fires one update event on the
 * folder whose status tells success apart from an access failure or another portal failure. Access
 * checks and events each run only when the context's traits enable them.
 */
package com.talrero.portal.portlet.wm_sortorder;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.framework.propertyeditor.impl.ListTools;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.List;
import java.util.Map;

/**
 * Publishes the class as an ICommand service under the name and category below, activated as soon
 * as its dependencies are met rather than on first use.
 */
@org.osgi.service.component.annotations.Component(
    service =  {
        com.talrero.portal.bizPolicy.command.ICommand.class },
    property =  {
        "name:String=SetSortOrder",
        "category:String=wm_sortorder",
        "securityRealm:String=securityrealm.command.restricted",
        "axsrft:Boolean=true" },
    immediate = true)
public class SetSortOrder extends Command {
    // Used by SortOrder to look the command up through ICommandManager, and passed as the command
    // name to every BizException this class creates.
    public static final String COMMAND_NAME = "SetSortOrder";

    public static final String PROPERTY_SORT_ORDER = "sortID";

    @org.osgi.service.component.annotations.Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }

    @org.osgi.service.component.annotations.Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    // Names the nested bean class, whose resource URI and order string handle reads after casting.
    protected String getCommandBeanClassName() {
        return SetSortOrderCommandBean.class.getName();
    }

    // The command yields no value, matching handle's null return.
    public Class<?> getReturnType() {
        return Void.class;
    }

    @Override
    public Object handle(IContext context, ICommandBean bean) throws BizException {
        SetSortOrderCommandBean b = (SetSortOrderCommandBean) bean;
        
        // The order arrives as one string and is split into a list here, so its entries are
        // usually not IThingID objects yet and get resolved in setSortOrder.
        List<?> order = ListTools.stringToList(b.getOrder());
        setSortOrder(context, b.getResourceURI(), order);
            
        return null;
    }
    
    /**
     *  setSortOrder(IContext context, IThingID folderId, List order)
     *
     *  Set sort order for children of given folder 
     *
     *  @param context - context
     *  @param folderId - folderId to set sort order for
     *  @param order - desired sort order
     *
     **/
    public void setSortOrder(IContext context, IThingID folderId, List<?> order) throws BizException {
        try {
            // Position i becomes sort ID i+1. For example, the order [a, b, c] gives a 1, b 2 and
            // c 3, so sort IDs start at 1.
            for( int i=0; i<order.size(); i++ ) {
                Object o = order.get(i);

                IThingID id = null;
                // An entry that is already an IThingID is used as it is; any other non-null entry
                // is resolved as a URI from its toString form.
                if( o instanceof IThingID ) {
                    id = (IThingID)o;

                } else if( o!=null ) {
                    id = (IThingID)PortalSystem.getPortalSystem().acquireURI(o.toString());

                }

                // Each item is checked just before it is changed, so a denied item keeps its old
                // sort ID. Items earlier in the list have already been changed by then and stay
                // changed.
                checkAccess(context, id);
                id.getThing().setSortID(i+1);

            }

        } catch( BizException e ) {
            // A BizException passes through as it is, with no folder event.
            throw e;

        } catch( PortalAccessException e ) {
            // The folder event fires before the wrap. If fireEvents itself fails, its own
            // BizException is thrown instead of this one.
            fireEvents(context, folderId, 1024);
            throw new BizException(e, COMMAND_NAME);

        } catch( PortalException e ) {
            // Other portal failures fire the folder event with their own status, one that differs
            // from the access-failure status above.
            fireEvents(context, folderId, 1280);

            throw new BizException(e, COMMAND_NAME);

        }
        
        // Reached only when every entry was updated, so the success status fires once for the
        // whole list.
        fireEvents(context, folderId, 512);
        
    }
    
    /**
     *  checkAccess(IContext context, IThingID itemId)
     *
     *  Check update access for given item
     *
     *  @param context - context
     *  @param itemId - item to check update access for
     *
     *  @throws PortalException on failure
     *  @throws PortalAccessException on failure
     *
     **/
    protected void checkAccess(IContext context, IThingID itemId) throws PortalException, PortalAccessException {
        // When the traits do not ask for access checks, the method does nothing and every item may
        // be updated.
        if( context.getTraits().hasAccess() ) {
            IBasicMechanics bm = (IBasicMechanics)getMechanics(itemId);
            bm.checkUpdateProperties(itemId, context.getUserID());
        }
    }
    
    /**
     *  fireEvents(IContext context, IThingID folderId, int status)
     *
     *  Fire update events for given container id
     *
     *  @param context - context
     *  @param folderId - container id to fire events for
     *  @param status - event status
     *
     **/
    protected void fireEvents(IContext context, IThingID folderId, int status) throws BizException {
        try {
            if( context.getTraits().hasEvents() ) {
                IBasicMechanics bm = (IBasicMechanics)getMechanics(folderId);
                // The last argument is passed as null and the status comes from the caller, so one
                // call covers success and both failure cases.
                bm.fireUpdateContentEvent(folderId, context.getUserID(), status, null);
            }

        } catch( PortalException e ) {
            // Wraps failures of event firing under this command's name, so callers only ever see a
            // BizException.
            throw new BizException(e, COMMAND_NAME);

        }
        
    }
    
   /**
    *  SetSortOrder command bean
    *
    **/
    public static class SetSortOrderCommandBean extends CommandBean {
        /**
         *
         * Default serializable UID
         *
         *
         */
        private static final long serialVersionUID = 5174676822693572347L;
        /**
         * Folder whose children get reordered; handle passes it to setSortOrder as the folder.
         */
        protected IThingID m_resourceURI = null;
        /**
         * Order as one string, later split by ListTools.stringToList.
         */
        protected String m_order = null;

        /**
         *  Release internal resources. State is invalid after this
         *  method is called.
         *
         */
        public void release() {
            // Fields are cleared before the base release, leaving the bean empty.
            m_resourceURI = null;
            m_order = null;
            super.release();
        }
        
        public IThingID getResourceURI() {
            return m_resourceURI;
        }
        public void setResourceURI(IThingID resourceURI) {
            m_resourceURI = resourceURI;
        }
    
        public String getOrder() {
            return m_order;
        }
        public void setOrder(String order) {
            m_order = order;
        }

    }

}
