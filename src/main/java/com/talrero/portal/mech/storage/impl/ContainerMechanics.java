package com.talrero.portal.mech.storage.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.event.add.IAddReferenceEvent;
import com.talrero.portal.event.add.ICreateEvent;
import com.talrero.portal.event.add.impl.AddReferenceEvent;
import com.talrero.portal.event.add.impl.CreateEvent;
import com.talrero.portal.event.remove.IRemoveReferenceEvent;
import com.talrero.portal.event.remove.impl.RemoveReferenceEvent;
import com.talrero.portal.event.transfer.ICopyEvent;
import com.talrero.portal.event.transfer.ICopyReferenceEvent;
import com.talrero.portal.event.transfer.IMoveEvent;
import com.talrero.portal.event.transfer.IMoveReferenceEvent;
import com.talrero.portal.event.transfer.impl.CopyEvent;
import com.talrero.portal.event.transfer.impl.CopyReferenceEvent;
import com.talrero.portal.event.transfer.impl.MoveEvent;
import com.talrero.portal.event.transfer.impl.MoveReferenceEvent;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.dir.IUserMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerContentConstraintMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.mech.view.IViewableContainerMechanics;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.query.IThingContainerQuery;
import com.talrero.portal.service.meta2.query.IThingDescQuery;
import com.talrero.portal.service.meta2.query.IThingFinder;
import com.talrero.portal.service.meta2.query.IThingRegion;
import com.talrero.portal.service.meta2.storage.IContainer;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingChildEntry;
import com.talrero.portal.service.meta2.thing.IThingChildList;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.IThingNameInfo;
import com.talrero.portal.service.meta2.thing.impl.ThingChildEntry;
import com.talrero.portal.service.meta2.thing.impl.ThingChildList;
import com.talrero.portal.service.meta2.thing.impl.ThingNameInfo;
import com.talrero.portal.service.meta2.type.IXType;
import com.talrero.portal.service.meta2.view.IThingListView;
import com.talrero.portal.service.meta2.view.IThingView;
import com.talrero.portal.service.meta2.view.impl.ThingListView;
import com.talrero.portal.service.meta2.view.impl.ThingView;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.ISelectedListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.service.view.impl.SelectedListView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.obj.IPortalFileBean;
import com.talrero.rtl.util.obj.impl.PortalFileBean;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * the implementation of interface {@link IContainerMechanics}
 * 
 * <p>
 * <strong>NOTE: </strong> the constant 
 * {@link com.talrero.portal.mech.storage.impl.ContainerMechanics#MAX_DEPTH
 *        MAX_DEPTH} defines the maximum tree depth walked when listing descendants
 *        without an explicit depth.
 */
public class ContainerMechanics extends VersionableMechanics implements IContainerMechanics,IContainerContentConstraintMechanics, IViewableContainerMechanics
{
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Upper bound in characters that makeUniqueName keeps when it appends a numeric postfix.
     */
    public static final int MAX_NAME_LENGTH = 100;
    public static final int MAX_DEPTH = 100; // see note above in javadoc comments

    protected static final int SORT_ID_UNKNOWN = 0;
    protected static final int SORT_ID_ITEMNAME = 2;
    protected static final int SORT_ID_MODIFIED = 3;
    protected static final int SORT_ID_TYPE = 4;
    protected static final int SORT_ID_SORTID = 5;

    /**
     * Boxed grouping keys for the comparator. Type ID 2 gets ONE and every other type TWO, so type
     * ID 2 entries sort first in ascending order.
     */
    private static final Integer ONE = new Integer(1);
    private static final Integer TWO = new Integer(2);

    /**
     * @see com.talrero.portal.mech.storage.IBasicMechanics#createPagingCookie(com.talrero.portal.system.IURI, com.talrero.portal.service.meta2.thing.IThingID, java.lang.String, int, int, java.lang.String, java.lang.String)
     */
    @Override
    public IPagingCookie createPagingCookie(IURI itemId, IThingID userId, String view, int start, int pageSize, String sort, String order)  throws PortalException
    {
        IPagingCookie cookie = null;

        // Only thing ids get a cookie. Any other IURI yields null.
        if (itemId instanceof IThingID) {
            IThingID thingId = (IThingID)itemId;
            cookie = createPagingCookie(thingId);
            cookie.setResourceID(itemId);
            cookie.setView(view);
            cookie.setUserID(userId);

            // Start is 1-based, so 0 means the first item.
            if (start == 0) {
                start = 1;
            }
            // A page size of 0 falls back to the user's own setting, then to 10. Negative values
            // pass through unchanged.
            if (pageSize == 0) {
                IUserMechanics user = (IUserMechanics) getManager().getMechanics(userId);
                pageSize = user.getPageSize(userId);

                if (pageSize == 0) {
                    pageSize = 10;
                }
            }
            // Missing sort and order default to name ascending, which getSortID maps to
            // SORT_ID_ITEMNAME.
            if (sort == null) {
                sort = "name";
            }
            if (order == null) {
                order = "ascending";
            }

            cookie.setStart(start);
            cookie.setPageSize(pageSize);
            cookie.setSort(sort);
            cookie.setOrder(order);
        }

        return cookie;
    }

    /**
     * @see com.talrero.portal.mech.storage.impl.VersionableMechanics#createPagingCookie(com.talrero.portal.service.meta2.thing.IThingID)
     */
    @Override
    protected IPagingCookie createPagingCookie(IThingID thingId) throws PortalException
    {
        return thingId.getMetaContext().getViewService().createCookie();
    }

    /** 
     * @see com.talrero.portal.mech.storage.IContainerContentConstraintMechanics#getAllowedChildFileExtensions(com.talrero.portal.service.meta2.thing.IThingID, com.talrero.portal.service.meta2.thing.IThingID)
     */
    public String getAllowedChildFileExtensions(IThingID containerId, IThingID userId) {
        // The system property is read on every call, so a change takes effect on the next check.
        // The value is a comma-separated list; the default "*" allows any extension.
        return System.getProperty("publish.allowed.file.extensions", "*");
    }

    /** 
     * @see com.talrero.portal.mech.storage.IContainerContentConstraintMechanics#canAddChildFile(com.talrero.portal.service.meta2.thing.IThingID, com.talrero.portal.service.meta2.thing.IThingID, java.util.Map)
     */
    public boolean canAddChildFile(IThingID containerId, IThingID userId, Map<String, ? extends Object> properties)  throws PortalException {
        // Every property value that is an IPortalFileBean is checked, whatever its key. An empty
        // map, or one without file values, allows the add.
        List<PortalFileBean> portalFileBeanList = null;
        Iterator<String> it = properties.keySet().iterator();
        
        while (it.hasNext()) {
            String key = it.next();
            Object value = properties.get(key);
            if (value instanceof IPortalFileBean) {
                if (portalFileBeanList == null) {
                    portalFileBeanList = new ArrayList<PortalFileBean>();
                }
                portalFileBeanList.add((PortalFileBean) value);
            }
        }
        
        if (portalFileBeanList != null) {
            for (IPortalFileBean portalFileBean: portalFileBeanList) {
                String fileName = portalFileBean.getOrigFilename();
                // The extension is the text after the last dot of the original file name.
                // List.contains uses equals, so the match is case-sensitive: "PDF" does not match
                // "pdf". A list containing "*" allows every extension.
                String fileExtension = StringTools.getLastSegment(fileName, ".", false);
                List<String> listFromCsv = StringTools.getListFromCsv(getAllowedChildFileExtensions(containerId, userId));
                if ( ! listFromCsv.contains("*") && ! listFromCsv.contains(fileExtension)) { 
                    // One disallowed file rejects the whole request.
                    return false;
                }
            }
        }
        return true;
    }

    /** 
     * @see com.talrero.portal.mech.storage.IContainerContentConstraintMechanics#checkAddChildFile(com.talrero.portal.service.meta2.thing.IThingID, com.talrero.portal.service.meta2.thing.IThingID, java.util.Map)
     */
    @Override
    public void checkAddChildFile(IThingID containerId, IThingID userId, Map<String, ? extends Object> properties)  throws PortalException, PortalAccessException {
        if ( ! canAddChildFile(containerId, userId, properties)) {
            // The allowed extension list is passed as the message argument.
            throw new PortalException(Mech.class, "POP.003.0171", new Object[] {getAllowedChildFileExtensions(containerId, userId)});
        }
    }

    /**
     * @see com.talrero.portal.mech.IMechanics#getLink(com.talrero.portal.system.IURI, java.lang.String)
     */
    @Override
    public String getLink(IURI thingId, String layout) throws PortalException
    {
        // Only these two layouts add a layout parameter. The separator depends on whether the base
        // link already has a query: "/x" becomes "/x?layout=details" and "/x?a=1" becomes
        // "/x?a=1&layout=details". Other layouts get the base link unchanged.
        if( "details".equals(layout) || "thumbnails".equals(layout) )
        {
            StringBuffer link = new StringBuffer(256);
            link.append( super.getLink(thingId, layout) );
            link.append( (link.indexOf("?")==-1) ? '?' : '&' );
            link.append("layout").append('=').append(layout);
            return link.toString();
        }
        return super.getLink(thingId, layout);
    }

    @Override
    public boolean isContainer(IThingID itemId)
    {
        // Every id handled by this mechanics counts as a container, whatever its type.
        return true;
    }

    // common access rights checks

    /**
     * checks if the current user is allowed to perform the list children operation on this container 
     * (by default, since list children doesn't need anything specific, a simple list access
     * rights check is performed on the container to make sure).<br>
     * The client SHOULD perform the list children query using methods which make sure the query 
     * returns all the contents the user should be allowed to view/use instead of 
     * &#39;silently&#39; filtering the results. In any case, the client MAY also check the access
     * rights on each of the results to exclude unauthorized resources (but that should not be
     * necessary in most cases, and can lead to performance problems with large query results)
     * 
     * @param containerId  the container id to perform query on
     * @param userId       the user id asking for the query
     * @param capabilities (optional)extra-capabilities to considers (for instance list children within an internal search manager flag) 
     * 
     * @throws PortalException internal error
     * @return <code>true</code> if the user is allowed to list children in this container, <code>false</code> otherwise
     * @see #checkListChildren(IThingID, IThingID, Map)
     */
    public boolean canListChildren(IThingID containerId, IThingID userId, Map<?, ?> capabilities) throws PortalException
    {
        // The capabilities map is not read here; only right 0 on the container decides.
        IRightSet rights = getAccessMechanics().getAccessEx(containerId, userId);
        return rights.hasRight(0);
    }
    
    /**
     * checks if the current user may perform the list children operation on this container 
     * (by default, since list children doesn't assume anything specific, a list 
     * access rights check is performed on the container creation to make sure).<br>
     * The client SHOULD perform the list children query using methods which make sure the query 
     * returns all the contents the user should be allowed to view/use instead of 
     * &#39;silently&#39; filtering the results. In any case, the client MAY also check the access
     * rights on each of the results to exclude unauthorized resources (but that should not be
     * necessary in most cases, and can lead to performance problems with large query results)
     * 
     * @param containerId  the container id to perform query on
     * @param userId       the user id asking for the query
     * @param capabilities (optional)extra-capabilities to considers (for instance list children within an internal search manager flag) 
     * 
     * @throws PortalException internal error
     * @throws PortalAccessException user do not have list access on folder
     */
    @Override
    public void checkListChildren(IThingID containerId, IThingID userId, Map<?, ?> capabilities) throws PortalException, PortalAccessException
    {
    
        if ( ! canListChildren(containerId, userId, capabilities)) {
            throw new PortalAccessException(Mech.class, "POP.003.0082", userId, containerId);
        }
        
    }

    
    /**
     * checks if the current user is allowed to create sub-containers (e.g. folders) in this container
     * (by default, an access check is performed on the container to make sure).<br>
     * 
     * <b>NOTE: </b> the right checked depends on the base thing type of the xtype
     * 
     * @param containerId  the container id where the sub-container should be created
     * @param userId       the user id asking for the creation
     * @param xtype        the sub-container type being created
     * 
     * @throws PortalException internal error
     * @return <code>true</code> if the user is allowed to create this sub-container in this container, <code>false</code> otherwise
     * @see #checkAddChild(IThingID, IThingID, int)
     */
    @Override
    public boolean canAddChild(IThingID containerId, IThingID userId, int xtype) throws PortalException
    {
        IRightSet rights = getAccessMechanics().getAccessEx(containerId, userId);

        // The right checked depends on the base thing type of the xtype. Base types 2 and 3 need
        // right 1; all others need right 2.
        int baseType = (containerId.getMetaContext().getXTypeService().getXType(xtype)).getBaseThingType();
        int toCheck = (baseType == 2 || baseType == 3)?
                                    1 : 2;
        return rights.hasRight(toCheck);
    }

    /**
     * checks if the current user may create this sub-container in this container 
     * (by default, an access check is performed on the container to make sure).<br>
     * 
     * <b>NOTE: </b> the right checked depends on the base thing type of the xtype
     * 
     * @param containerId  the container id where the sub-container should be created
     * @param userId       the user id asking for the creation
     * @param xtype        the sub-container type being created
     * 
     * @throws PortalException internal error
     * @throws PortalAccessException if user can not call AddChild(containerId, userId) on this folder
     */
    @Override
    public void checkAddChild(IThingID containerId, IThingID userId, int xtype) throws PortalException, PortalAccessException
    {

        if ( ! canAddChild(containerId, userId, xtype)) {
            // The message shows the xtype's portlet title, or the numeric xtype when the type is
            // unknown.
            String title = String.valueOf(xtype);
            IXType x = containerId.getMetaContext().getXTypeService().getXType(xtype);
            if (x != null) {
                IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
                IPortletInfo info = pp.getPortletInfo(x.getThingID());
                title = info.getTitle();
            }
            throw new PortalAccessException(Mech.class, "POP.003.0153", userId, containerId, new Object[] {title});
        }
        
    }

    /**
     * checks if the current user is allowed to add a shortcut (a link back to an existing resource) in this container
     * (by default, an access check is performed on the container to make sure).<br>
     * 
     * @param containerId  the container id where the reference should be added
     * @param userId       the user id asking for the reference creation
     * @param xtype        the reference type being created (shortcut/file link/portlet link/etc)
     * 
     * @throws PortalException internal error
     * @return <code>true</code> if the user is allowed to create this shortcut in this container, <code>false</code> otherwise
     * @see #checkAddReference(IThingID, IThingID, int)
     */
    public boolean canAddReference(IThingID containerId, IThingID userId, int xtype) throws PortalException
    {
        IRightSet rights = getAccessMechanics().getAccessEx(containerId, userId);
        return rights.hasRight(3);
    }

    /**
     * checks if the current user may add a shortcut (a link back to an existing resource) in this container
     * (by default, an access check is performed on the container to make sure).<br>
     * 
     * @param containerId  the container id where the reference should be added
     * @param userId       the user id asking for the reference creation
     * @param xtype        the reference type being created (shortcut/file link/portlet link/etc)
     * 
     * @throws PortalException internal error
     * @throws PortalAccessException if user can not call AddReference(containerId, userId) on this folder
     */
    @Override
    public void checkAddReference(IThingID containerId, IThingID userId, int xtype) throws PortalException, PortalAccessException
    {
        if ( ! canAddReference(containerId, userId, xtype)) {
            throw new PortalAccessException(Mech.class, "POP.003.0084", userId, containerId);
        }
    }

    /**
     * checks if the current user is allowed to remove sub-containers (e.g. folders) in this container
     * (by default, removal is always allowed).<br>
     * 
     * @param containerId  the container id where the sub-container should be removed
     * @param userId       the user id asking for the sub-container removal
     * @param xtype        the sub-container type being removed
     * 
     * @throws PortalException internal error
     * @return <code>true</code> if the user is allowed to remove this sub-container in this container, <code>false</code> otherwise
     * @see #checkRemoveChild(IThingID, IThingID, int)
     */
    public boolean canRemoveChild(IThingID containerId, IThingID userId, int xtype) throws PortalException
    {
        // NOTE: no access check is done here; removal is always allowed
        return true;
    }

    /**
     * checks if the current user may remove this sub-container in this container 
     * (by default, removal is always allowed).<br>
     * 
     * @param containerId  the container id where the sub-container should be removed
     * @param userId       the user id asking for the sub-container removal
     * @param xtype        the sub-container type being removed
     * 
     * @throws PortalException internal error
     * @throws PortalAccessException if user can not call RemoveChild(containerId, userId) on this folder
     */
    @Override
    public void checkRemoveChild(IThingID containerId, IThingID userId, int xtype) throws PortalException, PortalAccessException
    {
        if ( ! canRemoveChild(containerId, userId, xtype)) {
            String title = String.valueOf(xtype);
            IXType x = containerId.getMetaContext().getXTypeService().getXType(xtype);
            if (x != null) {
                IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
                IPortletInfo info = pp.getPortletInfo(x.getThingID());
                title = info.getTitle();
            }
            throw new PortalAccessException(Mech.class, "POP.003.0154", userId, containerId, new Object[] {title});
        }
    }

    /**
     * checks if the current user is allowed to remove a shortcut (a link back to an existing resource) in this container
     * (by default, an access check is performed on the container to make sure).<br>
     * 
     * @param containerId  the container id where the reference should be removed
     * @param userId       the user id asking for the reference removal
     * @param xtype        the reference type being removed (shortcut/file link/portlet link/etc)
     * 
     * @throws PortalException internal error
     * @return <code>true</code> if the user is allowed to remove this shortcut in this container, <code>false</code> otherwise
     * @see #checkRemoveReference(IThingID, IThingID, int)
     */
    @Override
    public boolean canRemoveReference(IThingID containerId, IThingID userId, int xtype) throws PortalException
    {
        // Removing a reference checks right 8 on the container, while adding one checks right 3.
        IRightSet rights = getAccessMechanics().getAccessEx(containerId, userId);
        return rights.hasRight(8);
    }

    /**
     * checks if the current user may remove a shortcut (a link back to an existing resource) in this container
     * (by default, an access check is performed on the container to make sure).<br>
     * 
     * @param containerId  the container id where the reference should be removed
     * @param userId       the user id asking for the reference removal
     * @param xtype        the reference type being removed (shortcut/file link/portlet link/etc)
     * 
     * @throws PortalException internal error
     * @throws PortalAccessException if user can not call RemoveReference(containerId, userId) on this folder
     */
    @Override
    public void checkRemoveReference(IThingID containerId, IThingID userId, int xtype) throws PortalException, PortalAccessException
    {
        if ( ! canRemoveReference(containerId, userId, xtype)) {
            throw new PortalAccessException(Mech.class, "POP.003.0086", userId, containerId);
        }
    }

    // event firing

    /**
     * fires an event indicating that the user listed children under a container

     * @param containerId  the container id from which children have been listed (or queried)
     * @param userId       the user id asking for the query
     * @param status       the status of the operation
     */
    public void fireListChildrenEvent(IThingID containerId, IThingID userId, int status) throws PortalException
    {
        // NOTE: no event is raised by default
    }

    /**
     * fires an event indicating that a new sub-container / resource has been created
     * 
     * @param containerId   the container id where the creation happened
     * @param userId        the user id who requested the creation
     * @param status        the status of the operation
     * @param childId       the id of the resource being created
     */
    @Override
    public void fireAddChildEvent(IThingID containerId, IThingID userId, int status, IThingID childId) throws PortalException
    {
        ICreateEvent createEvent = new CreateEvent(containerId, userId, status, childId);
        createEvent.raise();
    }

    /**
     * fires an event indicating that a shortcut has been added
     * 
     * @param containerId  the container id where the shortcut should be added
     * @param userId       the user id asking for the reference creation
     * @param status       the status of the operation
     * @param referenceId  the shortcut id to add in this container
     */
    @Override
    public void fireAddReferenceEvent(IThingID containerId, IThingID userId, int status, IThingID referenceId) throws PortalException
    {
        IAddReferenceEvent addReferenceEvent = new AddReferenceEvent(containerId, userId, status, referenceId);
        addReferenceEvent.raise();
    }

    /**
     * fires an event indicating that a new sub-container / resource has been copied
     * 
     * @param dstContainerId the destination container id where the copy should be made
     * @param userId         the user id asking for the copy
     * @param status         the status of the operation
     * @param dstChildId     the target set id being created by the copy
     * @param srcContainerId the source container id from where the resource is being copied
     * @param srcChildId     the source set id being copied
     */
    @Override
    public void fireCopyChildEvent(IThingID dstContainerId, IThingID userId, int status, IThingID dstChildId, IThingID srcContainerId, IThingID srcChildId) throws PortalException
    {
        ICopyEvent copyEvent = new CopyEvent(userId, status, dstContainerId, dstChildId, srcContainerId, srcChildId);
        copyEvent.raise();
    }

    /**
     * fires an event indicating that a shortcut has been copied
     * 
     * @param dstContainerId the destination container id where the shortcut should be copied
     * @param userId         the user id asking for the reference creation
     * @param status         the status of the operation
     * @param referenceId    the shortcut id being copied
     * @param srcContainerId the source container id where the shortcut is being copied from
     */
    public void fireCopyReferenceEvent(IThingID dstContainerId, IThingID userId, int status, IThingID referenceId, IThingID srcContainerId) throws PortalException
    {
        ICopyReferenceEvent copyReferenceEvent = new CopyReferenceEvent(userId, status, dstContainerId, referenceId, srcContainerId);
        copyReferenceEvent.raise();
    }

    /**
     * fires an event indicating that a resource has been moved
     * 
     * @param dstContainerID the destination container id where the resource should be moved to
     * @param userID         the user id asking for the move
     * @param status         the status of the operation
     * @param childID        the id of the resource being moved
     * @param srcContainerID the source container id where the resource is being moved from
     */
    @Override
    public void fireMoveChildEvent(IThingID dstContainerID, IThingID userID, int status, IThingID childID, IThingID srcContainerID) throws PortalException
    {
        // The source name is read at call time. After a rename, use the overload that takes
        // srcName to report the former name.
        fireMoveChildEvent (dstContainerID, userID, status, childID, srcContainerID, childID.getThing().getName());
    }

    /**
     * fires an event indicating that a resource has been moved including old name
     * 
     * @param dstContainerID the destination container id where the resource should be moved to
     * @param userID         the user id asking for the move
     * @param status         the status of the operation
     * @param childID        the id of the resource being moved
     * @param srcContainerID the source container id where the resource is being moved from
     * @param srcName        the former name of the resource before a possible name change
     */
    @Override
    public void fireMoveChildEvent(IThingID dstContainerID, IThingID userID, int status, IThingID childID, IThingID srcContainerID, String srcName) throws PortalException {
    	
    	IMoveEvent moveEvent = new MoveEvent(userID, status, dstContainerID, childID, srcContainerID, srcName);
    	moveEvent.raise();
    
    }
    
    /**
     * fires an event indicating that a shortcut has been moved
     * 
     * @param dstContainerId the destination container id where the shortcut should be moved to
     * @param userId         the user id asking for the reference creation
     * @param status         the status of the operation
     * @param referenceId    the shortcut id being moved
     * @param srcContainerId the source container id where the shortcut is being moved from
     */
    public void fireMoveReferenceEvent(IThingID dstContainerId, IThingID userId, int status, IThingID referenceId, IThingID srcContainerId) throws PortalException
    {
        IMoveReferenceEvent moveReferenceEvent = new MoveReferenceEvent(userId, status, dstContainerId, referenceId, srcContainerId);
        moveReferenceEvent.raise();
    }

    /**
     * fires an event indicating that a shortcut has/is being removed
     * 
     * @param containerId    the container id where the shortcut is removed from
     * @param userId         the user id asking for the reference removal
     * @param status         the status of the operation
     * @param referenceId    the shortcut id being deleted
     */
    @Override
    public void fireRemoveReferenceEvent(IThingID containerId, IThingID userId, int status, IThingID referenceId) throws PortalException
    {
        IRemoveReferenceEvent removeReferenceEvent = new RemoveReferenceEvent(containerId, userId, status, referenceId);
        removeReferenceEvent.raise();
    }

    // checking containers / resource items

    /**
     * checks if itemId is a descendent of rootId, or 
     * if they're the same
     * 
     * @param rootId  the root container id of the path to consider (to avoid circular references)
     * @param itemId  the source container, typically checked to make sure it isn't a parent of the rootId container
     */
    public boolean isDescendantOrSelf(IThingID rootId, IThingID itemId) throws PortalException
    {
        // Equal ids count as descendant-or-self without a query.
        if( rootId.equals(itemId) ) {
            return true;
        }
        // The relation follows the root's type ID, the same choice getPrimaryChild makes.
        int relType = (rootId.getTypeID()==3) 
                    ? 6 : 5;

        return rootId.getMetaContext().getQueryService().getDescQuery()
                .isDescendent(itemId, rootId, relType);
    }

    public void checkIsDescendantOrSelf(IThingID rootId, IThingID itemId, boolean copyMode) throws PortalException
    {
        if( isDescendantOrSelf(rootId, itemId) ) {
            // Copy and move report the same condition under different message codes.
            throw new PortalException(Mech.class, (copyMode)?"POP.003.0087":"POP.003.0088");
        }
    }

    /**
     * makes a name unique within its siblings
     * <p>
     * NOTE: while it doesn't completely guarantees there will be no loose ends 
     *       (3 clients adding &quot;test&quot; at exactly the same time), most of
     *       the time this solution is good enough.
     *       
     * @param containerId  the container id where a child named name should be 'added' (other calls should follow through)
     * @param name         the default name of the item considered
     * @return the suggested (unqiue) name that should be used for this item
     */
    @Override
    public String makeUniqueName(IThingID containerId, String name) throws PortalException
    {
        if( name == null )
            return null;

        String originalName = name;
        // Stripping needs a trailing "]" and cuts at the last " [", whatever the brackets hold.
        // "Plan [draft]" gives base "Plan", and "A [1] [2]" gives base "A [1]". The stripped base
        // is only used for retries; a name that is already free is returned exactly as given.
        if( name.length() > 0  &&  name.charAt(name.length()-1) == ']' ) {

            int startPostfix = name.lastIndexOf(" [");

            if( startPostfix != -1 ) {
                originalName = name.substring(0, startPostfix);
            }
        }

        String postfix;
        int originalNameLength = originalName.length();
        int number = 0;
        int postfixLength = 0;

        // Each retry rebuilds the candidate from originalName, so postfixes never stack. The
        // unsuffixed base is never offered as a retry. If "Report [1]" is taken, the input "Report
        // [1]" is first retried as "Report [1]" again and then as "Report [2]". It never becomes
        // "Report [1] [1]".
        while( hasPrimaryChild(containerId, name) ) {
            name = originalName;
            postfix = " [" + (++number) + "]";
            postfixLength = postfix.length();
            // Truncation keeps the result within MAX_NAME_LENGTH. A 98-character base plus " [1]"
            // (4 characters) would be 102, so the base is cut to 96 characters and the result is
            // exactly 100. The substring cannot run past the base, because this branch only runs
            // when the base is longer than 100 minus the postfix length. A name already over 100
            // characters that has no clash is returned untouched.
            if( (originalNameLength + postfixLength) > MAX_NAME_LENGTH ) {
                name = name.substring(0, MAX_NAME_LENGTH - postfixLength);
            }
            name += postfix;
        }
        return name;
    }

    /**
     * finds or is able to find a primary child / resource item within 
     * this container.
     * 
     * @param containerID the container id where a child named name should be looked for
     * @param name        the primary name of the child item to find
     * @return the id of the resource, or <code>null</code> if none is found
     */
    @Override
    public IThingID getPrimaryChild(IThingID containerID, String name) throws PortalException
    {
        // Primary children use relation 6 under type ID 3 containers and 5 otherwise. References
        // use 8 and 7 (see getReference), so a reference and a primary child are looked up
        // separately even when their names are the same.
        int relation = containerID.getTypeID()==3 ? 6 : 5;
        return getNamedChildByRelation(containerID, name, relation);
    }

    /**
     * finds or is able to find a primary child / resource item within 
     * this container and does this without workspace caching.
     * 
     * @param containerID the container id where a child named name should be looked for
     * @param name        the primary name of the child item to find
     * @return the id of the resource, or <code>null</code> if none is found
     */
    @Override
    public IThingID getPrimaryChildNoCache(IThingID containerID, String name) throws PortalException
    {
        // Queries the container directly instead of going through getThingChildList. A cached
        // child list is neither consulted nor filled. Only the first match is returned.
        int relation = containerID.getTypeID()==3 ? 6 : 5;
        IThingContainerQuery cq = containerID.getMetaContext().getQueryService().getContainerQuery();
        IThingIDList list = cq.getChildrenByName(containerID, name, relation, 0, 0, -1);
        if ( list.size() > 0 ) return list.getThingID(0);
        return null;
    }

    /**
     * checks if the container has a primary child with a specified name
     * 
     * @param containerId  the container id where a child named name should be looked for
     * @param name         the primary name of the child item to find
     */
    @Override
    public boolean hasPrimaryChild(IThingID containerId, String name) throws PortalException
    {
        int relation = containerId.getTypeID()==3 
                ? 6 : 5;
        IThingID child = getNamedChildByRelation(containerId, name, relation);

        return (child!=null);
    }

    /**
     * gets a reference named name in this folder
     */
    public IThingID getReference(IThingID containerID, String name) throws PortalException
    {
        int relation = (containerID.getTypeID()==3) 
                 ? 8 : 7;

        return getNamedChildByRelation(containerID, name, relation);
    }

    /**
     * checks if the container has a reference with a specified name
     */
    @Override
    public boolean hasReference(IThingID containerId, String name) throws PortalException
    {
        int relation = containerId.getTypeID() == 3 
               ? 8 : 7;

        IThingID child = getNamedChildByRelation(containerId, name, relation);

        return (child!=null);
    }

    /**
     * gets an item named name with the given relation in this folder
     */
    protected IThingID getNamedChildByRelation(IThingID containerID, String name, int relation) throws PortalException
    {
        // Relation 0 matches children of any relation. Names are compared ignoring case, across
        // every language the child has a name in. The first match in child-list order wins.
        IThingChildList children = getThingChildList(containerID);
        int size = children.size();
        
        for( int i=0; i<size; i++ ) {
            IThingChildEntry childEntry = children.get(i);

            if( relation == 0  ||  relation == childEntry.getRelationID() ) {
                IThingID itemID = childEntry.getItemID();
                IThing item = itemID.getThing();
                if( thingNameEquals(item, name, true) ) {
                    return itemID;
                }
            }
        }
        return null;
    }

    /**
     * @see com.talrero.portal.mech.storage.IContainerMechanics#checkHasPrimaryChild(com.talrero.portal.service.meta2.thing.IThingID, java.lang.String)
     */
    @Override
    public void checkHasPrimaryChild(IThingID containerId, String name) throws PortalException
    {

        // Throws when the name is already taken, naming the container in the message. Passes when
        // the name is free.
        if ( hasPrimaryChild(containerId, name) ) {
            throw new PortalException(Mech.class, "POP.003.0090", new Object[] {containerId.getThing().getName()});
        }
        
    }

    /**
     * views an item named name in this folder
     */
    public IView viewPrimaryChild(IThingID containerId, String name) throws PortalException
    {
        IView view = null;
        // Returns null when no primary child has that name.
        IThingID childId = getPrimaryChild(containerId, name);
        
        if (childId != null)
        {
            IBasicMechanics basic = (IBasicMechanics) getManager().getMechanics(childId);
            view = basic.view(childId);
        }
        
        return view;
    }

    /**
     * lists the child named name in this folder
     */
    @Override
    public IThingIDList listChildren(IThingID containerId, String name) throws PortalException
    {
        return listChildren(containerId, name, true);
    }

    /**
     * @see com.talrero.portal.mech.storage.IContainerMechanics#listChildren(com.talrero.portal.service.meta2.thing.IThingID, java.lang.String, boolean)
     */
    @Override
    public IThingIDList listChildren(IThingID containerID, String name, boolean ignoreCase) throws PortalException
    {
        IThingIDList result = containerID.getMetaContext().getThingIDService().createThingIDList();
        IThingChildList children = getThingChildList(containerID);
        int size = children.size();
        
        for( int i=0; i<size; i++ ) {
            IThingChildEntry childEntry = children.get(i);
            IThing item = childEntry.getItemID().getThing();
        
            // Unlike the named lookups, this accepts every relation and returns all matches, in
            // child-list order.
            if( thingNameEquals(item, name, ignoreCase) ) {
                result.add(childEntry.getItemID());
            }
        }
        return result;
    }

    /**
     * lists the children of this folder as TIDList, all children
     * 
     * @param containerId
     * @return the list of children from this container
     * @throws PortalException
     * @see #listChildren(IThingID, IThingID, int, int)
     * 
     */
    @Override
    public IThingIDList listChildren(IThingID containerId) throws PortalException
    {
        // Runs the access filter as the admin user id from the user service, over the whole list
        // (0 to -1).
        IThingID userID = containerId.getMetaContext().getUserService().getAdminUserID();

        return listChildren(containerId, userID, 0, -1);
    }

    /**
     * lists the children of this folder as TIDList
     * 
     * @param containerId
     * @param userId
     * @param start from 0 as inclusive index for result
     * @param end   -1 for no end offset
     * @return the sub list of children the user may list
     * @throws PortalException
     * @see #listChildren(IThingID, IThingID, int, int, int)
     */
    @Override
    public IThingIDList listChildren(IThingID containerId, IThingID userId, int start, int end) throws PortalException
    {
        return listChildren(containerId, userId, start, end, 0);
    }

    /**
     * lists the children of this folder as TIDList
     * 
     * @param containerId
     * @param userId
     * @param start from 0 as inclusive index for result
     * @param end   -1 for no end offset
     * @param relType the relation type to filter.
     * @return the sub list of children the user may list
     * @throws PortalException
     */
    public IThingIDList listChildren(IThingID containerId, IThingID userId, int start, int end, int relType) throws PortalException{
        IThingChildList childList = getThingChildList(containerId);

        // Relation 0 means no filtering. Otherwise a new list holding only that relation is built,
        // and the list from getThingChildList is left as it was.
        if (relType != 0){
            ThingChildList tempList = new ThingChildList(childList.getContainerID());
            int size = childList.size();
            for(int i = 0 ; i < size ; i++){
                IThingChildEntry childEntry = childList.get(i);
                if (childEntry.getRelationID() == relType){
                    tempList.add(childEntry.getItemID(), childEntry.getRelationID());
                }
            }
            childList = (IThingChildList)tempList;
        }

        return filterChildList(childList, userId, start, end);
    }

    /**
     * lists the children of this folder (without cache copy)
     * 
     * @param containerId  the container to read content from
     * @param cookie       the paging cookie describing the search constraints/navigation
     * @param action       (optional) an action to perform in the search (next page, previous page, refresh)
     * @param rights       the expected access rights on the items
     * @return a view of the items found
     * @deprecated please use {@link #listChildren(IThingID, IPagingCookie, int, IRightSet)}
     */
    @Deprecated
    public IListView<? extends IView> listChildren(IThingID containerId, IPagingCookie cookie, int action, int rights) throws PortalException
    {
        IThingID userID = containerId.getMetaContext().getUserService().getAdminUserID();
        return listChildren(containerId, userID, cookie, action, rights);
    }

    /**
     * lists the children of this folder (without cache copy)
     * 
     * @param containerId  the container to read content from
     * @param cookie       the paging cookie describing the search constraints/navigation
     * @param action       (optional) an action to perform in the search (next page, previous page, refresh)
     * @param rights       the expected access rights on the items (an empty set means no filtering)
     * @throws PortalException internal error
     * @return a view of the items found
     */
    @Override
    public IListView<? extends IView> listChildren(IThingID containerId, IPagingCookie cookie, int action, IRightSet rights) throws PortalException
    {
        // Lists as the admin user id from the user service. An empty rights set applies no access
        // filter at all.
        IThingID userID = containerId.getMetaContext().getUserService().getAdminUserID();
        return listChildren(containerId, userID, cookie, action, rights);
    }

    /**
     * lists the children of this folder (without cache copy)
     * 
     * @param containerId  the container to read content from
     * @param userId       the user viewing the container
     * @param cookie       the paging cookie describing the search constraints/navigation
     * @param action       (optional) an action to perform in the search (next page, previous page, refresh)
     * @param rights       the expected access rights on the items
     * @throws PortalException internal error
     * @return a view of the items found
     * @deprecated please use {@link #listChildren(IThingID, IThingID, IPagingCookie, int, IRightSet)}
     */
    @Deprecated
    public IListView<? extends IView> listChildren(IThingID containerId, IThingID userId, IPagingCookie cookie, int action, int rights) throws PortalException
    {
        return listChildren(containerId, userId, cookie, action, new RightSet(rights));
    }

    /**
     * lists the chilren of this folder (without cache copy)
     * 
     * @param containerId  the container to read content from
     * @param userId       the user viewing the container
     * @param cookie       the paging cookie describing the search constraints/navigation
     * @param action       (optional) an action to perform in the search (next page, previous page, refresh)
     * @param rights       the expected access rights on the items (an empty set means no filtering)
     * @throws PortalException internal error
     * @return a view of the items found

     */
    @Override
    public IListView<? extends IView> listChildren(IThingID containerId, IThingID userId, IPagingCookie cookie, int action, IRightSet rights) throws PortalException
    {
        setupCookie(action, cookie);
        cookie.setResourceID(containerId);
        cookie.setUserID(userId);

        // The cookie start is 1-based. It is shifted to a 0-based index and clamped at 0, so
        // paging back past the first page reads from the first item. The cookie end is then used
        // as is, as an exclusive bound.
        int startIndex = cookie.getStart()-1;
        if (startIndex < 0) {
            startIndex = 0;
        }
        int endIndex = cookie.getEnd();
        int sortID = getSortID(cookie.getSort());
        boolean ascending = cookie.getOrderAtoZ();

        List<IThingView> list = listChildrenImpl(containerId, userId, sortID, ascending, rights, true/*include items*/);

        return pageList(list, cookie, endIndex, containerId, startIndex);
    }

    /**
     * lists the children of this folder, whose names match a regular expression
     * 
     * @param containerId the container who's children are to be searched
     * @param regEx the regular expression to match children names against
     * @param locale the locale used for the names
     * @throws PortalException internal error
     * @return the list of resource ids that match
     * @see #listChildren(IThingID, String, boolean)
     */
    @Override
    public IThingIDList matchChildren(IThingID containerId, String regEx, Locale locale) throws PortalException
    {
        IThingID userID = containerId.getMetaContext().getUserService().getAdminUserID();

        return matchChildren(containerId, regEx, locale, userID, 0, -1);
    }

    /**
     * lists the children of this folder, whose names match a regular expression,
     * that the user has read access to.
     * 
     * @param containerId the container who's children are to be searched
     * @param regEx the regular expression to match children names against
     * @param locale the locale used for the names
     * @param userId the user id requesting the search
     * @param start from 0 as inclusive index for result
     * @param end   -1 for no end offset
     * @return the sub list of result that matches the regEx, after filtering out
     *         ones that don't have View Access.
     * @throws PortalException
     */
    public IThingIDList matchChildren(IThingID containerId, String regEx, Locale locale,
            IThingID userId, int start, int end) throws PortalException
    {
        IThingChildList childList = getThingChildList(containerId);

        childList = filterListByRegEx(childList, regEx, locale);

        return filterChildList(childList, userId, start, end);
    }

    /**
     * lists the children of this folder, that match the key-words, without cache copy
     * @deprecated please use {@link #matchChildren(IThingID, String, Locale, IPagingCookie, int, IRightSet)}
     */
    @Deprecated
    public IListView<? extends IView> matchChildren(IThingID containerId, String regEx, Locale locale, IPagingCookie cookie, int action, int rights) throws PortalException
    {
        IThingID userID = containerId.getMetaContext().getUserService().getAdminUserID();

        return matchChildren(containerId, regEx, locale, userID, cookie, action, rights);
    }
    
    /**
     * lists the children of this folder, that match the key-words, without cache copy
     */
    @Override
    public IListView<? extends IView> matchChildren(IThingID containerId, String regEx, Locale locale, IPagingCookie cookie, int action, IRightSet rights) throws PortalException
    {
        IThingID userID = containerId.getMetaContext().getUserService().getAdminUserID();

        return matchChildren(containerId, regEx, locale, userID, cookie, action, rights);
    }

    /**
     * lists the children of this folder, that match the key-words, without cache copy
     * @deprecated please use {@link #matchChildren(IThingID, String, Locale, IThingID, IPagingCookie, int, IRightSet)}
     */
    @Deprecated
    public IListView<? extends IView> matchChildren(IThingID containerId, String regEx, Locale locale, IThingID userId, IPagingCookie cookie, int action, int rights) throws PortalException
    {
        return matchChildren(containerId, regEx, locale, userId, cookie, action, new RightSet(rights));
    }

    /**
     * lists the children of this folder, that match the key-words, without cache copy
     */
    @Override
    public IListView<? extends IView> matchChildren(IThingID containerId, String regEx, Locale locale, IThingID userId, IPagingCookie cookie, int action, IRightSet rights) throws PortalException
    {
        setupCookie(action, cookie);
        cookie.setResourceID(containerId);
        cookie.setUserID(userId);

        int startIndex = cookie.getStart()-1;
        if( startIndex < 0 ) {
            startIndex = 0;
        }
        int endIndex = cookie.getEnd();
        int sortID = getSortID(cookie.getSort());
        boolean ascending = cookie.getOrderAtoZ();

        // The expression is applied after sorting and access filtering, so the total counts
        // visible matches only.
        List<IThingView> list = listChildrenImpl(containerId, userId, sortID, ascending, rights, true/*include items*/);

        list = filterListByRegEx(list, regEx, locale);

        cookie.setTotal(list.size());

        return pageList(list, cookie, endIndex, containerId, startIndex);
    }

    /**
     * Copies the slice [startIndex, endIndex) of an already sorted and filtered list into a view.
     * A negative endIndex means up to the end of the list. The end is clamped to the list size and
     * written back, so the cookie shows the last position actually returned. The total is the size
     * before paging. A start at or past the end gives an empty page, not an error.
     */
    protected IListView<? extends IView> pageList(List<IThingView> list, IPagingCookie cookie, int endIndex, IThingID containerId, int startIndex)
    {
        int fullcount = list.size();

        cookie.setTotal(fullcount);
        endIndex = (endIndex<0) ? fullcount : Math.min(endIndex, fullcount);

        ThingListView listView = new ThingListView();
        listView.setResourceID(containerId);
        listView.setRootID(containerId);
        listView.setCookie(cookie);
        cookie.setEnd(endIndex);

        for( int i=startIndex; i<endIndex; i++ ) {
            IThingView thingView = list.get(i);
            listView.add(thingView);
        }

        return listView;
    }

    /**
     * Returns a sub list of the children, that the user may read.
     * 
     * @param containerId
     * @param userId
     * @param start from 0 as inclusive index for result
     * @param end   -1 for no end offset
     * @return the sub list ThingIDList
     * 
     * @throws PortalException
     */
    protected IThingIDList filterChildList(IThingChildList childList,
            IThingID userId, int start, int end) throws PortalException {
        
        IMechanicsManager mechManager = getManager();
        IThingIDList tempList = childList.getThingIDList();
        List<IThingID> list = tempList.getList();
        // Access filtering only runs when there is a list, a mechanics manager and a user;
        // otherwise every child is returned. A child needs right 0 to stay. Children whose
        // mechanics do not implement IAccessMechanics are kept.
        if (list != null && mechManager != null && userId != null){
            Iterator<IThingID> it = list.iterator();
            while(it.hasNext()){
                IThingID itemID = it.next();
                IMechanics mechanics = mechManager.getMechanics(itemID);
                if (mechanics instanceof IAccessMechanics){
                    IRightSet access = ((IAccessMechanics)mechanics).getAccessEx(itemID, userId);
                    if(!access.hasRight(0)){
                        it.remove();
                    }
                }
            }
        }

        // The range is applied after filtering, so it counts visible children only. start is
        // 0-based and inclusive; an end of -1 means no end.
        return tempList.subList(start, end);
    }

    /**
     * filters a list by a regular expression, returning a new child list object
     */
    protected IThingChildList filterListByRegEx(IThingChildList list, String regEx, Locale locale) throws PortalException
    {
        // Null or empty input is returned as the same object. The pattern is compiled only after
        // this check, so an invalid expression raises no error when the list is empty.
        if( list==null || list.size()<1 ) {
            return list;
        }
        
        IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
        // The language key includes the country here. The view-list overload uses the bare
        // language code instead.
        String language =  gp.getLocaleLanguageWithCountry(locale);
        ThingChildList result = new ThingChildList(list.getContainerID());

        int index;
        int length = list.size();
        boolean match;
        String itemName;
        int flags = java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.DOTALL | java.util.regex.Pattern.UNICODE_CASE | java.util.regex.Pattern.CANON_EQ;
        // matches() below needs the whole name to match, not just part of it: "rep.*" matches
        // "Report Q1" but not "Old Report". Matching ignores case with Unicode case folding, lets
        // dot match line breaks, and treats canonically equivalent characters as equal. An invalid
        // expression throws PatternSyntaxException.
        Pattern p = java.util.regex.Pattern.compile(regEx, flags);
        for( index=0; index<length; index++ ) {
            ThingChildEntry childEntry = (ThingChildEntry)list.get(index);
            IThingID itemID = childEntry.getItemID();

            itemName = itemID.getThing().getName(language);
            if (itemName == null) { // required name is absent for the default language, take the bestLanguage's one
                itemName = itemID.getThing().getName();
            }
            match = p.matcher(itemName).matches();

            if( match ) {
                result.add(itemID, childEntry.getRelationID());
            }
        }
        return result;
    }

    /**
     * filters a list by a regular expression, returning a new item list object
     */
    protected List<IThingView> filterListByRegEx(List<IThingView> list, String regEx, Locale locale) throws PortalException
    {
        if( list==null || list.size()<1 ) {
            return list;
        }

        // Only the locale's language code is used here. The child-list overload asks the global
        // provider for language with country.
        String language = locale.getLanguage();
        List<IThingView> result = new ArrayList<IThingView>();

        int index;
        int length = list.size();
        boolean match;
        IThingView view;
        IThingID tid;
        IThing thing;
        String name;
        for( index=0; index<length; index++ ) {
            view = list.get(index);
            tid = view.getThingID();
            thing = tid.getThing();

            name = thing.getName(language);
            if (name == null) { // required name is absent for the default language, take the default one
                name = thing.getName();
            }

            // A thing with no name, neither in this language nor by default, never matches.
            match = (name != null) && java.util.regex.Pattern.compile(regEx, java.util.regex.Pattern.CASE_INSENSITIVE
                  | Pattern.DOTALL | Pattern.UNICODE_CASE | Pattern.CANON_EQ).matcher(name).matches();

            if( match ) {
                result.add(view);
            }
        }
        return result;
    }

    /**
     * lists all items in this container and it's sub folders
     * 
     * @deprecated please use {@link #listDescendants(IThingID, IPagingCookie, int, IRightSet, int, boolean)}
     */
    @Deprecated
    public IListView<? extends IView> listDescendants(IThingID containerId, IPagingCookie cookie, int action, int rights, int depth, boolean includeItems) throws PortalException
    {
        IThingID userId = containerId.getMetaContext().getUserService().getAdminUserID();
        return listDescendants(containerId, userId, cookie, action, rights, depth, includeItems);
    }

    /**
     * lists all items in this container and it's sub folders
     * 
     */
    @Override
    public IListView<? extends IView> listDescendants(IThingID containerId, IPagingCookie cookie, int action, IRightSet rights, int depth, boolean includeItems) throws PortalException
    {
        IThingID userId = containerId.getMetaContext().getUserService().getAdminUserID();
        return listDescendants(containerId, userId, cookie, action, rights, depth, includeItems);
    }

    /**
     * lists all items in this container and it's sub folders
     * @deprecated please use {@link #listDescendants(IThingID, IThingID, IPagingCookie, int, IRightSet, int, boolean)}
     */
    @Deprecated
    public IListView<? extends IView> listDescendants(IThingID containerId, IThingID userId, IPagingCookie cookie, int action, int rights, int depth, boolean includeItems) throws PortalException
    {
        return listDescendants(containerId, userId, cookie, action, new RightSet(rights), depth, includeItems);
    }

    /**
     * lists all items in this container and it's sub folders
     */
    @Override
    public IListView<? extends IView> listDescendants(IThingID containerId, IThingID userId, IPagingCookie cookie, int action, IRightSet rights, int depth, boolean includeItems) throws PortalException
    {
        setupCookie(action, cookie);
        cookie.setResourceID(containerId);
        cookie.setUserID(userId);

        int startIndex = cookie.getStart()-1;
        if( startIndex < 0 ) {
            startIndex = 0;
        }
        int endIndex = cookie.getEnd();
        int sortID = getSortID(cookie.getSort());
        boolean ascending = cookie.getOrderAtoZ();

        IContainer container = (IContainer)containerId.getThing();

        // MAX_DEPTH is used as an absolute depth, not relative to this container. A container at
        // depth 99 or deeper therefore lists only its direct children when no positive depth is
        // given.
        int startDepth = container.getDepth();

        // positive depths are relative to the container; others mean all descendants
        if( depth > 0 ) {
            // A positive depth is relative to the container. It is turned into an absolute depth
            // so it can be compared with the depths set during the walk.
            depth += startDepth;
        } else {
            depth = MAX_DEPTH; // caps the recursion depth
        }

        // The whole subtree is built, sorted and access-filtered before paging. The cost follows
        // the subtree size, not the page size.
        List<TreeViewEntry> descList = listDescendentsImpl(containerId, userId, sortID, ascending, rights, startDepth, depth, includeItems);
        IListView<IThingView> treeList = flattenTree(descList);
        int fullCount = treeList.size();
        endIndex = (endIndex < 0) ? fullCount : Math.min(endIndex, fullCount);

        cookie.setTotal(fullCount);
        cookie.setEnd(endIndex);

        ThingListView listView = new ThingListView();
        listView.setResourceID(containerId);
        listView.setRootID(containerId);
        listView.setCookie(cookie);

        for( int i=startIndex; i<endIndex; i++ ) {
            IThingView thingView =  treeList.get(i);
            listView.add(thingView);
        }

        return listView;
    }

    /**
     * @see #getSelectedListView(IThingID, IThingID, IThingID, int, boolean)
     */
    public ISelectedListView getSelectedListView(IThingID rootID, IThingID resourceID, IThingID userID, int depth) throws PortalException
    {
    	return getSelectedListView(rootID, resourceID, userID, depth, true);
    }

    /**
     * @see com.talrero.portal.mech.view.IViewableContainerMechanics#getSelectedListView(com.talrero.portal.service.meta2.thing.IThingID, com.talrero.portal.service.meta2.thing.IThingID, com.talrero.portal.service.meta2.thing.IThingID, int, boolean)
     */
    @Override
    public ISelectedListView getSelectedListView(IThingID rootID, IThingID resourceID, IThingID userID, int depth, boolean includeItems) throws PortalException
    {
        if (rootID == null || resourceID == null)
        {
            throw new NullPointerException();
        }
        IThingIDList thingIDList = null;
        IThingDescQuery thingDescQuery = rootID.getMetaContext().getQueryService().getDescQuery();
        // The path always ends with the resource itself. For type IDs other than 2 it is the
        // parent's ancestors plus the resource; for type ID 2, getAncestors already includes it.
        // The index arithmetic below treats the list as running from the top of the tree down to
        // the resource.
        if (resourceID.getTypeID() != 2)
        {
            thingIDList = thingDescQuery.getAncestors(resourceID.getThing().getParentID());
            thingIDList.add(resourceID);
        }
        else
        {   // list includes the node within itself
            thingIDList = thingDescQuery.getAncestors(resourceID);
        }
        int indexOfRootInAncestorList = -1;
        for (int index = 0; index < thingIDList.size(); index++)
        {   // to find out where it is
            if (rootID.equals(thingIDList.getThingID(index)))
            {
                indexOfRootInAncestorList = index;
                break;
            }
        }
        // A root that is not on the resource's path is logged and answered with an empty view, not
        // an error.
        if (indexOfRootInAncestorList == -1)
        {
            this.logger.warn(
                    PortalSystem.localizeMessage(Mech.class, "POP.003.0149", 
                            new Object[]{rootID.getThing().getName(), 
                                    resourceID.getThing().getName()}, true));
            return new SelectedListView();
        }
        // The selected entry lies depth steps below the root on the path, and its parent is the
        // container whose children are listed. With path A, B, C, D, root B and depth 1, B's
        // children are listed with C selected. With depth 3, D's children are listed and nothing
        // is selected, because the path ends at D.
        int selectedIndex = indexOfRootInAncestorList + depth;
        int parentIndex = selectedIndex - 1;
        // Two or more steps past the end of the path leaves no container to list, so an empty view
        // is returned.
        if (parentIndex >= thingIDList.size())
        {   // maybe out of the rootID
            // view is for non-existence root node
            return new SelectedListView();
        }
        IThingID containerID = thingIDList.getThingID(parentIndex);
        IThingID selectedID = null;
        if (selectedIndex >= 0 && selectedIndex < thingIDList.size())
        {
            selectedID = thingIDList.getThingID(selectedIndex);
        }
        // Siblings are always listed in ascending sortid order, and only where the user holds
        // right 0.
        List<IThingView> list = listChildrenImpl(containerID, userID, SORT_ID_SORTID, true, 
                    new RightSet(new int[] {0}), includeItems);
        IThingView selectedView = null;
        // If the selected child is removed by the access check, the list is still returned with
        // nothing selected.
        if (selectedID != null)
        {   // trying to find out view for selectedID
            Iterator<IThingView> it = list.iterator();
            while (it.hasNext())
            {
                IThingView thingView = it.next();
                if (selectedID.equals(thingView.getThingID()))
                {
                    selectedView = thingView;
                    break;
                }
            }
        }
        return new SelectedListView(selectedView, list, containerID);
    }

    // just lists the items without paging
    protected List<IThingView> listChildrenImpl(IThingID containerID, IThingID userID, int sortID, boolean ascending, IRightSet expectedRights, boolean includeItems) throws PortalException
    {
        IThingChildList childList = getThingChildList(containerID);
        int size = childList.size();
        List<IThingView> tempList = new ArrayList<IThingView>(size);

        for( int i=0; i<size; i++ ) {
            IThingChildEntry childEntry = childList.get(i);
            IThingID childID = childEntry.getItemID();
            // With includeItems false only children of type ID 2 are kept, before sorting and
            // access checks.
            if( includeItems  ||  childID.getTypeID() == 2 )
            {
                ThingView thingView = new ThingView(childID, 0, 1, false, null, childEntry.getRelationID(), userID);
                tempList.add(thingView);
            }
        }

        // sort the list
        size = tempList.size();
        Locale locale = getGlobalProvider().getDefaultLocale();
        Comparator<IThingView> c = new ThingListViewComparator(sortID, ascending, locale);
        // Sorting comes before access filtering. The filter only drops entries, so the result
        // keeps the sorted order.
        Collections.sort(tempList, c);

        // An empty expected right set skips every access check and returns all children. In that
        // case no access rights are stored on the views here.
        if (expectedRights.size() == 0) {
            return tempList;
        }

        // filter
        List<IThingView> tempList2 = new ArrayList<IThingView>(size); 
        ThingView thingView;
        IThingID thingID;
        IAccessMechanics accessMech;
        IRightSet accessRights;
        IMechanics mech;

        for( int i=0; i<size; i++ ) {
            thingView = (ThingView)tempList.get(i);
            thingID = thingView.getThingID();
            try {
                // filter out unauthorized resources (children without any access will not
                // be listed in the resources). 

                mech = getManager().getMechanics(thingID);
                // Children whose mechanics do not implement IAccessMechanics are always kept. For
                // the others every expected right must be present, and the user's full right set
                // is then stored on the view.
                if (mech instanceof IAccessMechanics) {
                    accessMech = (IAccessMechanics)(getManager().getMechanics(thingID));
                    accessRights = accessMech.getAccessEx( thingID, userID);
                    if( accessRights.hasAllRights(expectedRights) ) {
                        thingView.setAccessRights(accessRights.toInt());
                        tempList2.add(thingView);
                    }
                } else {
                    tempList2.add(thingView);
                }

            } catch( Exception ex ) {
            	// A failure on one child drops only that child. It is logged and the rest of the
            	// list is still returned.
            	this.logger.warn(PortalSystem.localizeMessage(Mech.class, "POP.003.017", new Object[] {containerID, thingID, ex}, true) );
                continue;
            }
        }

        return tempList2;
    }

    protected List<TreeViewEntry> listDescendentsImpl(IThingID containerID, IThingID userID, int sortID, boolean ascending, IRightSet expectedRights, int depth, int maxDepth, boolean includeItems) throws PortalException
    {
        List<IThingView> list = listChildrenImpl(containerID, userID, sortID, ascending, expectedRights, includeItems);
        int size = list.size();
        List<TreeViewEntry> result = new ArrayList<TreeViewEntry>(size);

        // Depth is raised before it is stored, so direct children get the container's depth plus
        // one.
        depth = depth+1;
        for( int i=0; i<size; i++ ) {
            ThingView thingView = (ThingView)list.get(i);
            thingView.setDepth(depth);

            // Stays null for an entry that is not expanded. An expanded entry with no visible
            // children gets an empty list. flattenTreeImpl accepts both.
            List<TreeViewEntry> childs = null;
            IThingID thingID = thingView.getThingID();

            // Recursion only enters type ID 2 children while their depth is below maxDepth.
            // Example: container at depth 3, requested depth 2, so maxDepth is 5. Children get
            // depth 4 and are expanded; grandchildren get depth 5 and are not. Two levels are
            // listed.
            if( thingID.getTypeID()==2  &&  depth<maxDepth ) {
                childs = listDescendentsImpl(thingID, userID, sortID, ascending, expectedRights, depth, maxDepth, includeItems);
            }

            TreeViewEntry treeEntry = new TreeViewEntry(thingView, childs);
            result.add(treeEntry);
        }
        return result;
    }


    // creating
    
    /**
     * @see com.talrero.portal.mech.storage.IContainerMechanics#createChild(com.talrero.portal.service.meta2.thing.IThingID, com.talrero.portal.service.meta2.thing.IThingID, int, java.util.Map, java.util.Locale)
     */
    @Override
    public IThingID createChild(IThingID containerId, IThingID userId, int xtype, Map<String, ?> properties, Locale locale) throws PortalException
    {
        IXType xType = containerId.getMetaContext().getXTypeService().getXType(xtype);

        if ( xType == null ) {
            throw new PortalException(Mech.class, "POP.003.0137", new Object[] {String.valueOf(xtype)});
        }
        IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
        // The mechanics is chosen by the xtype's name in the portal system locale. The locale
        // argument does not affect this choice; it is only passed on to create.
        String xtypeName = xType.getName(gp.getPortalSystemLocale().getLanguage());
        
        if (xtypeName == null)
        {
            throw new PortalException(Mech.class, "POP.003.0091", new Object[] {String.valueOf(xtype)});
        }
        
        IBasicMechanics basic = (IBasicMechanics) getManager().getMechanics(xtypeName);
        IThingID childId = basic.create(containerId, userId, xtype, properties, locale); 

        // The container's cached child list is dropped after creation, so the next lookup reloads
        // it with the new child.
        invalidateContainerCache(containerId);

        return childId;
    }
    
    /**
     * @see com.talrero.portal.mech.storage.IContainerMechanics#createChild(com.talrero.portal.service.meta2.thing.IThingID, com.talrero.portal.service.meta2.thing.IThingID, int, java.util.Map)
     */
    @Override
    public IThingID createChild(IThingID containerId, IThingID userId, int xtype, Map<String, ?> properties) throws PortalException
    {
        // A null locale is passed on unchanged.
        return createChild(containerId, userId, xtype, properties, null);
    }

    /**
     * copies a child to this folder (with no rename -> see copyChild(container, user, child, newName)
     */
    public IThingID copyChild(IThingID containerId, IThingID userId, IThingID childId) throws PortalException
    {
        return copyChild (containerId, userId, childId, null); // -> no rename
    }

    /**
     * @see com.talrero.portal.mech.storage.IContainerMechanics#copyChild(com.talrero.portal.service.meta2.thing.IThingID, com.talrero.portal.service.meta2.thing.IThingID, com.talrero.portal.service.meta2.thing.IThingID, java.lang.String)
     */
    @Override
    public IThingID copyChild(IThingID containerId, IThingID userId, IThingID childId, String newName) throws PortalException
    {
        // This check runs before any naming or copying, so a refused copy leaves nothing behind.
        checkIsDescendantOrSelf(containerId, childId, true);
        IBasicMechanics basic = (IBasicMechanics) getManager().getMechanics(childId);

        String childName =  newName;
        if (childName == null) {
            IThing thing = childId.getThing();
            IView view = basic.view(childId);
            // The name comes from the caller, else from the "name" list property of the source's
            // view, else from the thing's default name. It is made unique in the destination
            // before copying.
            childName =  basic.getListProperty(view, "name");
            if (childName == null) {
                childName =  thing.getName();
            }
        }
        childName =  makeUniqueName(containerId, childName);

        IThingID newChildId = basic.copy(containerId, userId, childId);

        // let's remove all extraneous names and names in secondary languages
        // before attempting to rename!!
        if ((childName != null) && !(childName.equals(newChildId.getThing().getName())))
        {
            // The languages are copied first, so clearing names does not alter the collection
            // being iterated.
            List <String> langsCopy =  new ArrayList<String>();
            Collection<?> langs =  newChildId.getThing().getAllLanguages();
            Iterator<?> itr =  langs.iterator();
            while (itr.hasNext())
            {
                String lang =  (String) itr.next();
                langsCopy.add(lang);
            }
            itr =  langsCopy.iterator();
            while (itr.hasNext())
            {
                String lang =  (String) itr.next();
                if ( ! lang.equals(ThingNameInfo.getSystemLocale())) {
                    newChildId.getThing().setNameDesc (null, null, lang);
                }
            }
            newChildId.getThing().setName (childName, ThingNameInfo.getSystemLocale());
        }

        return newChildId;
    }

    /**
     * moves a child to this folder (with no rename -> see moveChild(container, child, newName)
     */
    @Override
    public void moveChild(IThingID containerId, IThingID childId) throws PortalException
    {
        moveChild (containerId, childId, null); // -> no rename
    }

    /**
     * @see com.talrero.portal.mech.storage.IContainerMechanics#moveChild(com.talrero.portal.service.meta2.thing.IThingID, com.talrero.portal.service.meta2.thing.IThingID, java.lang.String)
     */
    @Override
    public void moveChild(IThingID containerId, IThingID childId, String newName) throws PortalException
    {
        IThingID parentID = childId.getThing().getParentID();

        // A move into the current parent without a rename does nothing and skips all checks.
        if( newName == null && containerId.equals(parentID)) {
            return;
        }

        checkIsDescendantOrSelf(containerId, childId, false);

        String childName =  newName;

        // Without a rename, a name clash in the target throws instead of renaming. With a new
        // name, that name is made unique, so the moved item may end up as "name [1]".
        if (childName == null) {
            checkHasPrimaryChild(containerId, childId.getThing().getName());
        }
        else {
            childName =  makeUniqueName (containerId, newName);
        }

        IBasicMechanics basic = (IBasicMechanics) getManager().getMechanics(childId);

        basic.move (containerId, childId, childName);
    }

    /**
     * adds a reference (a link) to a child within this folder
     * 
     * @see com.talrero.portal.mech.storage.IContainerMechanics#addReferenceToChild(com.talrero.portal.service.meta2.thing.IThingID, com.talrero.portal.service.meta2.thing.IThingID)
     */
    @Override
    public void addReferenceToChild(IThingID containerId, IThingID childId) throws PortalException
    {
        IBasicMechanics basic = (IBasicMechanics) getManager().getMechanics(childId);
        basic.addReference(containerId, childId);
    }

    /**
     * removes a reference (a link) to a child within this folder
     * 
     * @see com.talrero.portal.mech.storage.IContainerMechanics#removeReferenceToChild(com.talrero.portal.service.meta2.thing.IThingID, com.talrero.portal.service.meta2.thing.IThingID)
     */
    @Override
    public void removeReferenceToChild(IThingID containerId, IThingID childId) throws PortalException
    {
        IBasicMechanics basic = (IBasicMechanics) getManager().getMechanics(childId);
        basic.removeReference(containerId, childId);
    }
    
    // dependencies
    
    /**
     * @see com.talrero.portal.mech.storage.IBasicMechanics#getDependencyList(com.talrero.portal.service.meta2.thing.IThingID, com.talrero.portal.service.meta2.thing.IThingIDList)
     */
    @Override
    public IThingIDList getDependencyList(IThingID thingID, IThingIDList mergeList) throws PortalException
    {
        // firstly check if it already contained by merge list
        if (null != mergeList && mergeList.contains(thingID)) {
            // it's already contained, in merge list, no need to check again.
            return mergeList;
        }

        // add the container itself into merge list firstly
        mergeList = super.getDependencyList(thingID, mergeList);

        // get all children of this container.
        IThingFinder thingFinder = thingID.getMetaContext().getQueryService().getThingFinder();
        IThingRegion thingRegion = null;
        // Children are found through the relation that matches this container's type ID. Any entry
        // for the container itself is removed below, so it is not merged a second time.
        thingRegion = thingFinder.findRelated(thingID, (thingID.getTypeID()==3) ? 6 : 5,
                32766, 0, false);
        if (thingRegion != null && thingRegion.getThings() != null && thingRegion.getThings().size() > 0) {

            IThingIDList childIDList = thingRegion.getThings();

            // remove self.
            childIDList.remove(thingID);

            mergeChildren(childIDList, mergeList);
        }

        return mergeList;
    }

    /**
     * merges the given children, and the dependencies of the non-container ones, into the merge list
     */
    protected IThingIDList mergeChildren(IThingIDList childIDList, IThingIDList mergeList) throws PortalException {

        if (childIDList == null) {
            return mergeList;
        }

        List<IThingID> childList = childIDList.getList();
        if (childList == null) {
            return mergeList;
        }

        IThingID childID;
        IBasicMechanics basicMechanics;
        Iterator<IThingID> it = childList.iterator();
        int typeID;
        while (it.hasNext()) {
            childID = it.next();

            if (!childID.isValid()) {
                // may dead link, should skip them
                continue;
            }
            
            if (!mergeList.contains(childID)) {
                // not contained, should be added.
                mergeList.add(childID);
            }
            
            typeID = childID.getTypeID();
            // Children of type ID 2 or 3 are added without consulting their mechanics. Every other
            // child extends the merge list with its own dependency list, and the list is passed
            // along so entries already present are kept.
            if (3 != typeID && 2 != typeID) {
                // get the mechanics and ask it to get its dependency list, if it's not a container.
                basicMechanics = (IBasicMechanics) getManager().getMechanics(childID);
                mergeList = basicMechanics.getDependencyList(childID, mergeList);
            }
        }

        return mergeList;
    }
    
    // helper routines

    protected IThingChildList getThingChildList(IThingID containerID) throws PortalException
    {
        // Locks on the id object. Check, load and cache store therefore happen once for callers
        // sharing that instance. Callers holding a different but equal id instance are not
        // serialized with them.
        synchronized(containerID)
        {
            // check cached content
            IThingChildList childList = (IThingChildList)getFromContainerCache(containerID);

            if( childList == null ) {
                IThingContainerQuery containerQuery = containerID.getMetaContext().getQueryService().getContainerQuery();
                childList = containerQuery.listChilds(containerID);
                putToContainerCache(containerID, childList);
            }
            return childList;
        }
    }

    /**
     * checks if a Thing name equals name
     */
    protected static boolean thingNameEquals(IThing thing, String name, boolean ignoreCase) throws PortalException
    {
        if( thing==null )
            return false;

        Collection<IThingNameInfo.INameAtom> names = null;
        // Names are copied while holding the collection's own lock and iterated outside it. Code
        // that changes the names under that same lock cannot disturb the loop.
        synchronized(thing.getNames()) {
            names = new ArrayList<IThingNameInfo.INameAtom>(thing.getNames());
        }
        String checkName;
        boolean found;
        for( Iterator<IThingNameInfo.INameAtom> it=names.iterator(); it.hasNext(); ) {
            IThingNameInfo.INameAtom nameAtom = it.next();
            checkName = nameAtom.getName();

            // A name in any language can match. A null name matches only a name atom whose name is
            // null. A null thing never matches.
            found = false;
            if( name!=null ) {
                found = (ignoreCase) 
                     ? name.equalsIgnoreCase(checkName) 
                     : name.equals(checkName);
            } else if( name==null && checkName==null ) {
                found = true;
            }

            if( found ) {
                return true;
            }
        }
        return false;
    }

    /**
     * sets up a paging cookie depending on an action (typically START, 
     * NEXT, PREV or REFRESH)
     */
    protected static void setupCookie(int action, IPagingCookie pagingCookie)
    {
        // Action 1 moves forward one page and 2 moves back one page. Any other action keeps the
        // start and only recomputes the end, as for a first load or a refresh.
        switch( action ) {
        case 1: // move ahead
            pagingCookie.setStart(pagingCookie.getStart() + pagingCookie.getPageSize());
            break;
        case 2: // go back
            pagingCookie.setStart(pagingCookie.getStart() - pagingCookie.getPageSize());
            break;
        default:
            break;
        }
        // End is 1-based and inclusive. Start 11 with page size 10 gives end 20. The list methods
        // turn this into the 0-based half-open range 10 to 20, which again holds 10 items.
        pagingCookie.setEnd(pagingCookie.getStart() + pagingCookie.getPageSize() - 1);
    }

    /**
     * gets an integer sort id from the sort string
     */
    protected static int getSortID(String sort)
    {
        // Matching is exact and case-sensitive. Null or any other string gives SORT_ID_UNKNOWN,
        // which leaves only the grouping and DB id keys active in the comparator.
        if( "name".equals(sort) )
            return SORT_ID_ITEMNAME;
        else if( "modified".equals(sort) )
            return SORT_ID_MODIFIED;
        else if( "sortid".equals(sort) )
            return SORT_ID_SORTID;
        else if( "type".equals(sort) )
            return SORT_ID_TYPE;

        return SORT_ID_UNKNOWN;
    }

    /**
     * Flattens the tree depth-first, each entry before its children. Depth is rewritten as 1 for
     * direct children, 2 for grandchildren and so on, replacing the absolute depths set in
     * listDescendentsImpl.
     */
    protected static IListView<IThingView> flattenTree(List<TreeViewEntry> list)
    {
        IThingListView result = new ThingListView();
        for( int i=0; i<list.size(); i++ ) {
            TreeViewEntry childEntry = list.get(i);
            flattenTreeImpl(childEntry, 1, (IListView)result);
        }
        return (IListView)result;
    }

    protected static void flattenTreeImpl(TreeViewEntry treeviewEntry, int depth, IListView<IThingView> result)
    {
        ThingView thingView = treeviewEntry.getThingView(); 
        thingView.setDepth(depth);
        result.add(thingView);
        List<TreeViewEntry> list = treeviewEntry.getChilds();

        if( list != null ) {
            depth = depth + 1;
            for( int i=0; i<list.size(); i++ ) {
                TreeViewEntry childEntry = list.get(i);
                flattenTreeImpl(childEntry, depth, result);
            }
        }
    }

    // ----------------------------------------------------------------------------
    // helper classes
    // ----------------------------------------------------------------------------

    /**
     * a tree view entry for listDescendants
     */
    static class TreeViewEntry
    {
        ThingView m_thingView = null;
        List<TreeViewEntry> m_childs = null;
        public TreeViewEntry(ThingView thingView, List<TreeViewEntry> childs)
        {
            m_thingView = thingView;
            m_childs = childs;
        }
        public ThingView getThingView()
        {
            return m_thingView;
        }
        public List<TreeViewEntry> getChilds()
        {
            return m_childs;
        }
    }

    /**
     * a comparator for Thing list views
     */
    static class ThingListViewComparator implements Comparator<IThingView>
    {
        private Logger logger = LoggerFactory.getLogger(getClass());

        int m_sortID = 0;
        boolean m_ascending;
        Map<IThingView, Object[]> m_sortKeys = null;
        Collator m_collator = null;

        public ThingListViewComparator(int sortID, boolean ascending, Locale locale)
        {
            m_sortID = sortID;
            m_ascending = ascending;
            m_sortKeys = new IdentityHashMap<IThingView, Object[]>();
            m_collator = Collator.getInstance(locale);
        }

        /*
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        @Override
        public int compare(IThingView o1, IThingView o2)
        {
            try {

                Object[] sortValues1 = getSortKeys(o1);
                Object[] sortValues2 = getSortKeys(o2);

                for( int i=0; i<sortValues1.length; i++ ) {
                    Object value1 = sortValues1[i];
                    Object value2 = sortValues2[i];
                    int result = 0;
                    // Strings go through the locale Collator rather than String.compareTo, so
                    // names follow the default locale's collation rules, not raw character codes.
                    if( value1 instanceof String  &&  value2 instanceof String ) {
                        result = m_collator.compare(value1, value2);
                    } else {
                        result = compareObjects(value1, value2);
                    }
                    if( result != 0 ) {
                        // Descending negates the whole comparison, grouping key included. Type ID
                        // 2 entries then come after all other entries, not before them.
                        return (m_ascending) ? result : (-result);
                    }
                }
                return 0;

            } catch( MetaException e ) {
                // A failed key lookup is logged and the pair counts as equal, so the sort still
                // completes.
                logger.error(e.getMessage(), e);
            }
            return 0;
        }

        Object[] getSortKeys(IThingView view) throws MetaException
        {
            // Keys are computed once per view and kept for the life of this comparator, so a sort
            // loads each thing once rather than on every comparison. The map compares by identity,
            // so two distinct view objects for the same thing get separate entries.
            // listChildrenImpl creates a new comparator for each sort, so the cached keys never
            // outlive one sort.
            Object[] result = m_sortKeys.get(view);
            if( result == null ) {
                IThingID thingID = view.getThingID();
                IThing thing = thingID.getThing();

                result = new Object[8];

                // When the thing cannot be loaded every key stays null. Null sorts before any
                // value, so such entries come first in ascending order.
                if( thing != null ) {
                    result[0] = (m_sortID==SORT_ID_SORTID) ? new Integer(thing.getSortID()) : null;
                    // Key order sets precedence. First comes the sort id (sortid mode only). Next
                    // a grouping key puts type ID 2 ahead of all other types. Then come the name,
                    // the modified date, or type, xtype and name (type mode). The DB id is the
                    // last tie-breaker. Keys the chosen sort does not use stay null and compare
                    // equal, so an unknown sort orders by grouping and DB id only.
                    result[1] = (thingID.getTypeID()==2) ? ONE : TWO;
                    result[2] = (m_sortID==SORT_ID_ITEMNAME) ? thing.getName() : null;
                    result[3] = (m_sortID==SORT_ID_MODIFIED) ? thing.getLastModifiedDate() : null;
                    result[4] = (m_sortID==SORT_ID_TYPE) ? new Integer(thingID.getTypeID()) : null;
                    result[5] = (m_sortID==SORT_ID_TYPE) ? new Integer(thingID.getXTypeID()) : null;
                    result[6] = (m_sortID==SORT_ID_TYPE) ? thing.getName() : null;
                    result[7] = thingID.getDbID();
                }

                m_sortKeys.put(view, result);
            }
            return result;
        }

        /**
         * Null sorts before any non-null value. Non-null values must be mutually Comparable; a key
         * position holding unrelated types throws ClassCastException.
         */
        static int compareObjects(Object o1, Object o2)
        {
            if( o1==null  &&  o2==null ) {
                return 0;
            }
            if( o1!=null  &&  o2==null ) {
                return 1;
            }
            if( o1==null  &&  o2!=null ) {
                return -1;
            }

            Comparable c1 = (Comparable)o1;
            Comparable c2 = (Comparable)o2;

            return c1.compareTo(c2);
        }

    } // end-of-static class ThingListViewComparator

}
