/*
 * Applies versioning rules and operations to portal things by pairing permission checks with calls
 * into the version service. Most can* methods test the thing's versioned flag, a right from the
 * access mechanics and the user lock held in its IVersionInfo, recording a detail message when
 * they refuse; the matching check* method turns a false result into a PortalAccessException
 * carrying the user and item IDs. The operations get an admin IVersionSession from the mechanics
 * registered as "versioning", then read or change branches, sandboxes and resources. Afterwards
 * they write the resulting branch, version and resource IDs back into the thing. Most fire*
 * methods raise an UpdateEvent with a code that differs per operation.
 */
package com.talrero.portal.mech.storage.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.event.impl.PortalEvent;
import com.talrero.portal.event.modify.IUpdateEvent;
import com.talrero.portal.event.modify.impl.UpdateEvent;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IVersionableMechanics;
import com.talrero.portal.mech.version.IVersionServiceMechanics;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IThingService;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IVersionInfo;
import com.talrero.portal.service.version.IBranch;
import com.talrero.portal.service.version.IResource;
import com.talrero.portal.service.version.ISandbox;
import com.talrero.portal.service.version.IVersion;
import com.talrero.portal.service.version.IVersionService;
import com.talrero.portal.service.version.IVersionSession;
import com.talrero.portal.service.version.IVersionedContainer;
import com.talrero.portal.service.version.impl.dcvs.DCVersionService;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.service.view.impl.SimpleListView;
import com.talrero.portal.service.view.version.impl.ViewableVersion;
import com.talrero.portal.system.PortalSystem;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Versionable mech: adds versionable things to versioning through the
 * IVersionService APIs
 */
public class VersionableMechanics extends BasicMechanics implements
        IVersionableMechanics
{
    /**
     * Named after the runtime class, so a subclass logs under its own name rather than this one.
     */
    private Logger logger = LoggerFactory.getLogger(getClass());

    protected static final String LOG_CATEGORY_NAME = "version";

    public static final String DEFAULT_COMMENT = "";

    /**
     * The base class rules must pass first. A versioned item is then refused while any user holds
     * its lock, including the user asking, so even the lock holder cannot delete it.
     */
    @Override
    public boolean canDelete(IThingID itemId, IThingID userId) throws PortalException
    {
        if (!super.canDelete(itemId, userId))
        {
            return false;
        }
        // a versioned thing that is checked out by anybody cannot be deleted
        if (isVersioned(itemId) && getCheckedOutBy(itemId) != null)
        {
            setDetailsMessageInfo("POP.003.0044", itemId);
            return false;
        }
        return true;
    }

    @Override
    public void destroy(IThingID itemID) throws PortalException {
    	// Versioning is removed before super.destroy so the thing and its version info can still
    	// be read to find the resource to delete. The null user only feeds the error arguments of
    	// removeFromVersioning, which are not reached because isVersioned was checked just above.
    	if(isVersioned(itemID)) {
    		removeFromVersioning(itemID, null);
    	}
    	super.destroy(itemID);
    }

    /**
     * Three gates in order: the item must be versioned, the user must hold right 0, and the
     * requested version must resolve and belong to the item's own resource. Example: if version v9
     * belongs to resource R2 while the item's version info names R1, the result is false even with
     * full rights. Only the not-versioned case records a detail message.
     */
    public boolean canViewVersion(IThingID itemId, IThingID userId,
            Map<?, ?> capabilities, String version) throws PortalException
    {
        // return false if not versioned (cannot view versions of unversioned
        // things)
        if (!isVersioned(itemId))
        {
            setDetailsMessageInfo("POP.003.0045", itemId);
            return false;
        }

        // return true if the user has read-access, else false
        IAccessMechanics access = getAccessMechanics();
        IRightSet rights = access.getAccessEx(itemId, userId);
        if (!rights.hasRight(0))
        {
            return false;
        }

        // the requested version must belong to this item's resource
        IVersion ver = getVersion(itemId, version);
        IVersionInfo vi = itemId.getThing().getVersionInfo();
        // Each null check short-circuits before the next getter, so a missing version, version
        // info or resource yields false instead of throwing.
        return ver != null && vi != null && ver.getResource() != null
                && ver.getResource().getId().equals(vi.getResourceID());
    }

    @Override
    public void checkViewVersion(IThingID itemId, IThingID userId,
            Map<?, ?> capabilities, String version) throws PortalException,
            PortalAccessException
    {
        if (!canViewVersion(itemId, userId, capabilities, version))
        {
            throw new PortalAccessException(Mech.class, "POP.003.0046",
                    userId, itemId);
        }
    }

    /**
     * Same gates as canViewVersion without the per-version resource match: the item must be
     * versioned, then right 0 decides.
     */
    @Override
    public boolean canListVersions(IThingID itemId, IThingID userId,
            Map<?, ?> capabilities) throws PortalException
    {
        // return false if not versioned (cannot view versions of unversioned
        // things)
        if (!isVersioned(itemId))
        {
            setDetailsMessageInfo("POP.003.0045", itemId);
            return false;
        }

        // return true if the user has read-access, else false
        IAccessMechanics access = getAccessMechanics();
        IRightSet rights = access.getAccessEx(itemId, userId);
        return rights.hasRight(0);
    }

    public void checkListVersions(IThingID itemId, IThingID userId,
            Map<?, ?> capabilities) throws PortalException,
            PortalAccessException
    {
        if (!canListVersions(itemId, userId, capabilities))
        {
            throw new PortalAccessException(Mech.class, "POP.003.0047",
                    userId, itemId);
        }
    }

    /**
     * The reverse of the other gates: an item that is already versioned is refused, otherwise
     * right 4 decides. addToVersioning does not call this method itself and also accepts items
     * that are already versioned.
     */
    @Override
    public boolean canAddToVersioning(IThingID itemId, IThingID userId)
            throws PortalException
    {
        // return false if already versioned, else require WRITE access
        if (isVersioned(itemId))
        {
            setDetailsMessageInfo("POP.003.0045", itemId);
            return false;
        }

        // return true if the user has write-access, else false
        IAccessMechanics access = getAccessMechanics();
        IRightSet rights = access.getAccessEx(itemId, userId);
        return rights.hasRight(4);
    }

    @Override
    public void checkAddToVersioning(IThingID itemId, IThingID userId)
            throws PortalException, PortalAccessException
    {
        if (!canAddToVersioning(itemId, userId))
        {
            throw new PortalAccessException(Mech.class, "POP.003.0048",
                    userId, itemId);
        }
    }

    /**
     * Requires the item to be versioned and the user to hold right 7. Unlike canDelete, it does
     * not look at any current lock.
     */
    public boolean canRemoveFromVersioning(IThingID itemId, IThingID userId)
            throws PortalException
    {

        // return false if NOT versioned, else require DELETE access
        if (!isVersioned(itemId))
        {
            setDetailsMessageInfo("POP.003.0045", itemId);
            return false;
        }

        // return true if the user has delete-access, else false
        IAccessMechanics access = getAccessMechanics();
        IRightSet rights = access.getAccessEx(itemId, userId);
        return rights.hasRight(7);
    }

    public void checkRemoveFromVersioning(IThingID itemId, IThingID userId)
            throws PortalException, PortalAccessException
    {
        if (!canRemoveFromVersioning(itemId, userId))
        {
            throw new PortalAccessException(Mech.class, "POP.003.0049",
                    userId, itemId);
        }
    }

    /**
     * Requires versioned status and right 4, then passes only when the item is unlocked or locked
     * by this same user. For example, if user A holds the lock, user B is refused even with right
     * 4, while A, or anyone on an unlocked item, passes.
     */
    public boolean canSetCurrentVersion(IThingID itemId, IThingID userId,
            String sVersionId) throws PortalException
    {
        // return false if not versioned, else require WRITE access
        if (!isVersioned(itemId))
        {
            setDetailsMessageInfo("POP.003.0045", itemId);
            return false;
        }

        // return true if the user has write-access, else false
        IAccessMechanics access = getAccessMechanics();
        IRightSet rights = access.getAccessEx(itemId, userId);
        if (!rights.hasRight(4))
        {
            return false;
        }

        // return true if the user ID is the same as the user who has this
        // content item checked out; else false

        IThingID holdingUserId = getCheckedOutBy(itemId);
        if (holdingUserId != null && !holdingUserId.equals(userId))
        {
            setDetailsMessageInfo("POP.003.0050", itemId, userId);
            return false;
        }

        return true;
    }

    @Override
    public void checkSetCurrentVersion(IThingID itemId, IThingID userId,
            String sVersionId) throws PortalException, PortalAccessException
    {
        if (!canSetCurrentVersion(itemId, userId, sVersionId))
        {
            throw new PortalAccessException(Mech.class, "POP.003.0051",
                    userId, itemId);
        }
    }

    public boolean canPublishVersion(IThingID itemId, IThingID userId)
            throws PortalException
    {
        // always allowed
        return true;
    }

    /**
     * As long as canPublishVersion is not overridden it returns true, so this check does not
     * throw.
     */
    public void checkPublishVersion(IThingID itemId, IThingID userId)
            throws PortalException, PortalAccessException
    {
        if (!canPublishVersion(itemId, userId))
        {
            throw new PortalAccessException(Mech.class, "POP.003.0052",
                    userId, itemId);
        }
    }

    /**
     * Same rules as canSetCurrentVersion: versioned, right 4, and no lock held by another user.
     * Checking out an item the user already holds is therefore allowed.
     */
    public boolean canCheckOut(IThingID itemId, IThingID userId)
            throws PortalException
    {
        // return false if not versioned or not write access, else return
        // true if NOT locked or locked by this user, else false
        if (!isVersioned(itemId))
        {
            setDetailsMessageInfo("POP.003.0045", userId);
            return false;
        }

        IAccessMechanics access = getAccessMechanics();
        IRightSet rights = access.getAccessEx(itemId, userId);
        if (!rights.hasRight(4))
        {
            return false;
        }

        // return true if the user ID is the same as the user who has this
        // content item checked out; else false
        IThingID holdingUserId = getCheckedOutBy(itemId);
        if (holdingUserId != null && !holdingUserId.equals(userId))
        {
            setDetailsMessageInfo("POP.003.0050", userId);
            return false;
        }
        return true;
    }

    @Override
    public void checkCheckOut(IThingID itemId, IThingID userId)
            throws PortalException, PortalAccessException
    {
        if (!canCheckOut(itemId, userId))
        {
            throw new PortalAccessException(Mech.class, "POP.003.0053",
                    userId, itemId);
        }
    }

    /**
     * No access right is looked up here; the lock alone decides. An unlocked item is refused, and
     * a lock held by anyone other than userId is refused.
     */
    public boolean canCheckIn(IThingID itemId, IThingID userId)
            throws PortalException
    {
        // return false if not versioned, else return true if locked by this
        // user; else false
        if (!isVersioned(itemId))
        {
            setDetailsMessageInfo("POP.003.0045", userId);
            return false;
        }

        IThingID holdingUserId = getCheckedOutBy(itemId);
        if (holdingUserId == null)
        {
            // item not checked out, so should not be able checked in
            setDetailsMessageInfo("POP.003.0054", itemId);
            return false;
        }

        if (!userId.equals(holdingUserId))
        {
            setDetailsMessageInfo("POP.003.0050", itemId, userId);
            return false;
        }

        return true;
    }

    @Override
    public void checkCheckIn(IThingID itemId, IThingID userId)
            throws PortalException, PortalAccessException
    {
        if (!canCheckIn(itemId, userId))
        {
            throw new PortalAccessException(Mech.class, "POP.003.0055",
                    userId, itemId);
        }
    }

    /**
     * Reads the lock straight from the version info rather than through getCheckedOutBy. An
     * unlocked item is refused before the admin test, so even an admin cannot undo a checkout that
     * does not exist; after that test, an admin session skips the owner match.
     */
    public boolean canUndoCheckOut(IThingID itemId, IThingID userId)
            throws PortalException
    {
        // return false if not versioned, else return true if locked by this
        // user; else false
        if (!isVersioned(itemId))
        {
            setDetailsMessageInfo("POP.003.0045", userId);
            return false;
        }

        IThingID lockedById = itemId.getThing().getVersionInfo().getUserLockID();
        if (lockedById == null)
        {
            // item not checked out, so should not be able undo checked out
            setDetailsMessageInfo("POP.003.0054", itemId);
            return false;
        }

        // admin can always undo a checkout regardless of lockedBy value
        IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
        // Only the first context found for the user is consulted. A null or empty result treats
        // the user as a non-admin, who must then own the lock.
        IContext[] contexts = cp.lookupContext(userId);
        if (contexts != null && contexts.length > 0
                && (contexts[0]).isAdminSession())
        {
            return true;
        }

        if (!lockedById.equals(userId))
        {
            setDetailsMessageInfo("POP.003.0050", userId);
            return false;
        }

        return true;
    }

    @Override
    public void checkUndoCheckOut(IThingID itemId, IThingID userId)
            throws PortalException, PortalAccessException
    {
        if (!canUndoCheckOut(itemId, userId))
        {
            throw new PortalAccessException(Mech.class, "POP.003.0056",
                    userId, itemId);
        }
    }

    @Override
    public void fireViewVersionEvent(IThingID itemId, IThingID userId,
            int status, String version) throws PortalException
    {
        // do nothing
    }

    @Override
    public void fireListVersionsEvent(IThingID itemId, IThingID userId,
            int status) throws PortalException
    {
        // do nothing
    }

    /**
     * The last constructor argument is the update code for the operation. The events raised here
     * use 4, 7, 6, 2, 3 and 5 for add, remove, set-current, check-out, check-in and undo-check-out
     * respectively.
     */
    @Override
    public void fireAddToVersioningEvent(IThingID itemId, IThingID userId,
            int status) throws PortalException
    {
        IUpdateEvent updateEvent = new UpdateEvent(itemId, userId, status,
                null, 4);
        updateEvent.raise();
    }

    public void fireRemoveFromVersioningEvent(IThingID itemId,
            IThingID userId, int status) throws PortalException
    {
        IUpdateEvent updateEvent = new UpdateEvent(itemId, userId, status,
                null, 7);
        updateEvent.raise();
    }

    @Override
    public void fireSetCurrentVersionEvent(IThingID itemId, IThingID userId,
            int status, String version) throws PortalException
    {
        IUpdateEvent updateEvent = new UpdateEvent(itemId, userId, status,
                null, 6);
        updateEvent.raise();
    }

    /**
     * Reported as a property update on the destination item through fireUpdatePropertiesEvent
     * rather than as an UpdateEvent with its own code.
     */
    public void firePublishVersionEvent(IThingID srcItemId, IThingID userId,
            int status, int version, IThingID dstContainerId, IThingID dstItemId)
            throws PortalException
    {
        fireUpdatePropertiesEvent(dstItemId, userId, status, null);
    }

    @Override
    public void fireCheckOutEvent(IThingID itemId, IThingID userId, int status)
            throws PortalException
    {
        // setDeliverable is not part of IUpdateEvent, hence the cast to the concrete PortalEvent
        // type before raising.
        IUpdateEvent updateEvent = new UpdateEvent(itemId, userId, status,
                null, 2);
        // the check-out event is raised as not deliverable
        ((PortalEvent) updateEvent).setDeliverable(false);
        updateEvent.raise();
    }

    @Override
    public void fireCheckInEvent(IThingID itemId, IThingID userId, int status)
            throws PortalException
    {
        IUpdateEvent updateEvent = new UpdateEvent(itemId, userId, status,
                null, 3);
        updateEvent.raise();
    }

    @Override
    public void fireUndoCheckOutEvent(IThingID itemId, IThingID userId,
            int status) throws PortalException
    {
        IUpdateEvent updateEvent = new UpdateEvent(itemId, userId, status,
                null, 5);
        updateEvent.raise();
    }

    /**
     * Reads the flag from the thing itself. Every check and operation in this class starts from
     * this value, so overriding it changes all of them.
     */
    @Override
    public boolean isVersioned(IThingID itemId) throws PortalException
    {
        return itemId.getThing().getIsVersioned();
    }

    /**
     * False for unversioned items and for versioned items with no version info, so a lock is never
     * reported on an unversioned thing.
     */
    @Override
    public boolean isCheckedOut(IThingID itemId) throws PortalException
    {
        if (isVersioned(itemId))
        {
            IVersionInfo vInfo = itemId.getThing().getVersionInfo();
            if (vInfo != null)
            {
                return vInfo.getUserLockID() != null;
            }
        }
        return false;
    }

    /**
     * Null when the item is unversioned, has no version info or is unlocked. canDelete,
     * canSetCurrentVersion, canCheckOut and canCheckIn all compare against this value.
     */
    @Override
    public IThingID getCheckedOutBy(IThingID itemId) throws PortalException
    {
        if (isVersioned(itemId))
        {
            IVersionInfo vInfo = itemId.getThing().getVersionInfo();
            if (vInfo != null)
            {
                return vInfo.getUserLockID();
            }
        }
        return null;
    }

    /**
     * A null itemId skips the versioned test and asks an admin session built with a null meta
     * context, while a non-null unversioned item returns null. The lookup is by version ID alone
     * and can return a version of another resource, which is why canViewVersion compares resource
     * IDs afterwards.
     */
    public IVersion getVersion(IThingID itemId, String sVersionId)
            throws PortalException
    {
        if (itemId != null && !isVersioned(itemId))
        {
            return null;
        }

        // The version service mechanics are looked up by the registry key "versioning" and cast;
        // the admin session is scoped to the item's meta context. The same lookup is repeated in
        // each method below that needs a session.
        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IVersionServiceMechanics vsm = (IVersionServiceMechanics) mm.getMechanics("versioning");
        IVersionSession verSession = vsm.getAdminSession(itemId == null ? null
                : itemId.getMetaContext());
        return verSession.getVersionById(sVersionId);
    }

    /**
     * Resolves the version as getVersion does and wraps it in a ViewableVersion bound to the
     * session's version service. Unversioned items and unknown version IDs both give null.
     */
    @Override
    public IView viewVersion(IThingID itemId, String sVersionId)
            throws PortalException
    {
        if (!isVersioned(itemId))
        {
            return null;
        }

        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IVersionServiceMechanics vsm = (IVersionServiceMechanics) mm.getMechanics("versioning");
        IVersionSession verSession = vsm.getAdminSession(itemId == null ? null
                : itemId.getMetaContext());

        IVersion version = verSession.getVersionById(sVersionId);
        if (version != null)
        {
            return new ViewableVersion(verSession.getVersionService(), version);
        }
        else
        {
            return null;
        }
    }

    /**
     * The branch comes from the version info's update ID and the resource from the item's current
     * version. The result therefore holds versions of that one resource on that one branch, in the
     * order the branch returns them.
     */
    @Override
    public IListView<IView> listVersions(IThingID itemId) throws PortalException
    {
        if (!isVersioned(itemId))
        {
            return null;
        }

        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IVersionServiceMechanics vsm = (IVersionServiceMechanics) mm.getMechanics("versioning");
        IVersionSession verSession = vsm.getAdminSession(itemId == null ? null
                : itemId.getMetaContext());
        IThing item = itemId.getThing();
        IVersionInfo vi = item.getVersionInfo();
        IBranch verBranch = verSession.getBranchById(vi.getUpdateID());
        IVersion verVersion = verSession.getVersionById(vi.getVersionID());
        List<IVersion> versionsList = verBranch.getAllVersionsFor(
                verVersion.getResource(), 0, -1);
        // Each IVersion is wrapped in a ViewableVersion bound to the same version service as the
        // session.
        SimpleListView<IView> lv = new SimpleListView<IView>();
        for (Iterator<IVersion> it = versionsList.iterator(); it.hasNext();)
        {
            IVersion version = it.next();
            lv.add(new ViewableVersion(verSession.getVersionService(), version));
        }
        return lv;
    }

    /**
     * Two paths: an unversioned item either joins its versioned parent's branch or gets a new
     * primary branch through addThingToVersioning. An already versioned item instead has its
     * resource tree moved to the branch it should now live on. The item ID is returned for a move
     * or a no-op, and the newly created versioned thing ID otherwise.
     */
    @Override
    public IThingID addToVersioning(IThingID itemId, IThingID userId)
            throws PortalException
    {
        // we can only add versionable items to versioning
        if (!isVersionable(itemId))
        {
            throw new PortalException(Mech.class, "POP.003.0048", new Object[] {
                    userId, itemId });
        }

        // get the version session
        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IVersionServiceMechanics vsm = (IVersionServiceMechanics) mm.getMechanics("versioning");
        IVersionSession verSession = vsm.getAdminSession(itemId.getMetaContext());
        IThingID returnThingId = null;
        if (isVersioned(itemId))
        {
            IThing item = itemId.getThing();
            // since we have a sandbox hierarchy, in order to move the resources
            // for this item to the destination branch, we will follow these
            // steps:
            // 1. Snapshot current branch's default version;
            // 2. Set moved version to be the latest version on the destination
            // branch -- this way, we can guarantee that the resources and their
            // latest versions are moved as needed
            // 3. Update item version info accordingly.

            // (1) get the item's resource on the source branch
            String sSrcBranchId = item.getVersionInfo().getUpdateID();
            IBranch srcVerBranch = verSession.getBranchById(sSrcBranchId);
            // A missing source branch aborts before anything is moved or created.
            if (srcVerBranch == null)
            {
                throw new PortalException(Mech.class, "POP.003.0057",
                        new Object[] { itemId.toString() });
            }
            String sSrcResourceId = item.getVersionInfo().getResourceID();
            IResource srcResource = verSession.getResourceById(sSrcResourceId);
            // find the destination branch
            IThingID parentId = itemId.getThing().getParentID();
            IBranch destVerBranch = null;
            // The destination is the parent's branch when the parent is versioned. Otherwise a new
            // primary branch is created whose ID is the item ID followed by the current time in
            // milliseconds; for example, item "x" at time 42 gives "x42".
            if (isVersioned(parentId))
            {
                // (1) the parent is versioned, so we simply attach to the
                // parent's branch
                IThing parent = parentId.getThing();
                String sParentBranchId = parent.getVersionInfo().getUpdateID();
                destVerBranch = verSession.getBranchById(sParentBranchId);
            }
            else
            {
                // (2) the parent is not versioned, so we create a new primary
                // branch
                destVerBranch = verSession.createPrimaryBranch(itemId.toString()
                        + String.valueOf(System.currentTimeMillis()),
                        "Default Branch for: " + itemId.getThing().getName());
            }
            if (destVerBranch == null)
            {
                throw new PortalException(Mech.class, "POP.003.0058",
                        new Object[] { itemId.toString() });
            }
            if (srcVerBranch.getId().equals(destVerBranch.getId()))
            {
                // if source == dest, then the item is already in versioning, so
                // we don't do anything
                return itemId;
            }
            // (2) get a list of resources that are this resource and all its
            // descendants
            List<IResource> resources = lookForDescendantResources(srcResource);
            // (3) move these resources from the source branch to the
            // destination branch
            destVerBranch.getSandbox().moveVersion(
                    srcVerBranch.getDefaultSnapshot(), resources);
            // (4) update the version info for the item accordingly
            IVersionInfo vi = item.getVersionInfo();
            // The destination branch ID goes into the slot that getUpdateID reads. Version ID,
            // update type and service ID are written back unchanged, so the item keeps pointing at
            // the same version, now on the destination branch.
            item.getVersionInfo().updateVersion(vi.getVersionID(),
                    vi.getUpdateType(), destVerBranch.getId(),
                    vi.getServiceID());
            returnThingId = itemId;
        }
        else
        {
            // item is not versioned, so add it to versioning
            if (logger.isInfoEnabled())
            {
                logger.info("VersionableMechanics.addToVersioning() : trying to add content item to versioning :\n\turi -> "
                        + itemId.toString());
            }
            // This path creates a new versioned thing, and its ID rather than itemId is returned.
            returnThingId = addThingToVersioning(itemId, userId, verSession);
        }

        return returnThingId;
    }

    /**
     * Breadth-first walk in which the list doubles as the work queue. Only resources whose latest
     * version is an IVersionedContainer contribute children, and duplicates are not filtered out.
     * Example: R with children A and B, where A contains C, yields [R, A, B, C].
     */
    protected List<IResource> lookForDescendantResources(IResource resource)
            throws PortalException
    {
        List<IResource> resources = new ArrayList<IResource>();
        resources.add(resource);
        // size() is read again on every pass, which is what lets the loop reach the children
        // appended during earlier passes.
        for (int i = 0; i < resources.size(); i++)
        {
            IResource res = resources.get(i);
            IVersion latestVersion = res.getLatestVersion();
            if (latestVersion != null
                    && latestVersion instanceof IVersionedContainer)
            {
                List<IResource> children = ((IVersionedContainer) latestVersion).listResources(
                        0, -1);
                if (children != null)
                {
                    resources.addAll(children);
                }
            }
        }
        return resources;
    }

    /**
     * Remove an object from the Version manager.
     */
    public void removeFromVersioning(IThingID itemId, IThingID userId)
            throws PortalException
    {
        // if not in the version manager, throw an exception
        if (!isVersioned(itemId))
        {
            throw new PortalException(Mech.class, "POP.003.0049", new Object[] {
                    userId, itemId });
        }

        // get the version session
        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IVersionServiceMechanics vsm = (IVersionServiceMechanics) mm.getMechanics("versioning");
        IVersionSession verSession = vsm.getAdminSession(itemId.getMetaContext());

        // Only the item's own resource is deleted through the admin session; the thing's versioned
        // flag and version info are not changed here. Missing version info, an empty resource ID
        // or an unknown resource all end without an error.
        IThing item = itemId.getThing();
        IVersionInfo vi = item.getVersionInfo();
        if (vi != null)
        {
            String sResourceId = vi.getResourceID();
            if (!StringTools.isEmpty(sResourceId))
            {
                // get the resource for this item and delete it
                IResource resource = verSession.getResourceById(sResourceId);
                if (resource != null)
                {
                    verSession.deleteResource(resource);
                }
            }
        }
    }

    @Override
    public void setCurrentVersion(IThingID itemId, IThingID userId,
            String sVersionId) throws PortalException
    {
        // TODO: not yet implemented
    }

    public IThingID publishVersion(IThingID containerId, IThingID userId,
            IThingID itemId, String sVersionId) throws PortalException
    {
        // TODO: not yet implemented
        return null;
    }

    @Override
    public void checkOut(IThingID itemId, IThingID userId)
            throws PortalException
    {
        // TODO: not yet implemented
    }

    @Override
    public void checkIn(IThingID itemId, IThingID userId,
            Object dataToBeCheckedIn, String sComment, String encoding)
            throws PortalException
    {
        // TODO: not yet implemented
    }

    @Override
    public void undoCheckOut(IThingID itemId, IThingID userId)
            throws PortalException
    {
        // TODO: not yet implemented
    }

    /**
     * Steps: pick the branch (the parent's, or a new primary one), make a new version effective in
     * that branch's sandbox, and link it into the versioned parent folder if there is one. It then
     * saves the sandbox and creates the versioned thing from the IDs the save actually produced.
     * The item's parent must resolve to a thing, otherwise POP.003.0059 is thrown with the item
     * name.
     */
    protected IThingID addThingToVersioning(IThingID itemId, IThingID userId,
            IVersionSession verSession) throws PortalException
    {
        // get the parent to see if this is a versioned container
        IBranch verBranch = null;

        IVersionInfo parentVersionInfo = null;
        IThing parentThing = itemId.getThing().getParentID().getThing();

        if (parentThing == null)
        {
            throw new PortalException(Mech.class, "POP.003.0059",
                    new Object[] { itemId.getThing().getName() });
        }
        boolean isParentVersioned = parentThing.getIsVersioned();
        // get parent's version branch
        IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);

        // The name is taken in the portal system locale's language and used only for log lines and
        // the new branch's description.
        String sItemName = itemId.getThing().getName(
                gp.getPortalSystemLocale().getLanguage());

        if (isParentVersioned)
        {
            // use the branch of the versioned parent container
            parentVersionInfo = parentThing.getVersionInfo();
            verBranch = verSession.getBranchById(parentVersionInfo.getUpdateID());
        }
        else
        {
            if (logger.isInfoEnabled())
            {
                logger.info("VersionableMechanics.addThingToVersioning() : creating branch for item being versioned:\n\titem uri -> "
                        + itemId.toString() + "\n\titem name -> " + sItemName);
            }
            // create new branch 
            verBranch = verSession.createPrimaryBranch(
                    itemId.toString() + String.valueOf(System.currentTimeMillis()),
                    "Default Branch for: " + sItemName);
            // make sure we invalidate containers' cache
            IVersionService versionService = verSession.getVersionService();
            // Only when the service is a DCVersionService is the container cache of its version
            // root folder invalidated after the branch is created; other services skip this step.
            if(versionService instanceof DCVersionService)
            {
                IThingID versionRootFolderID = ((DCVersionService)versionService).getVersionRootFolderID();
                invalidateContainerCache(versionRootFolderID);
            }
        }
        // get the sandbox for the default branch
        ISandbox verSandbox = verBranch.getSandbox();
        // create a simple IVersion
        IVersion version = createVersion(itemId, userId, verSession, verBranch);

        // add this version to the sandbox
        verSandbox.setAsEffectiveVersion(version);

        if (logger.isInfoEnabled())
        {
            logger.info("VersionableMechanics.addThingToVersioning(): adding item to versioning:\n\titem uri -> "
                    + itemId.toString() + "\n\titem name -> " + sItemName
                    + "\n\tversion id -> " + version.getId());
        }

        if (isParentVersioned)
        {
            // override parent's folder within the sandbox
            IVersionedContainer parentFolder = (IVersionedContainer) verSession.getVersionById(parentVersionInfo.getVersionID());
            // The parent folder version is copied into the sandbox through modifyVersion, the new
            // resource is added to that copy, and the copy is made effective. Because this runs
            // before saveToBranch, the new version and the updated parent listing are saved
            // together.
            IVersionedContainer modFolder = (IVersionedContainer) verSandbox.modifyVersion(parentFolder);
            modFolder.addResource(version.getResource());
            verSandbox.setAsEffectiveVersion(modFolder);
            
            if (logger.isInfoEnabled())
            {
                logger.info("VersionableMechanics.addThingToVersioning(): parent container is versioned, adding item to parent:"
                        + "\n\titem uri -> "
                        + itemId.toString()
                        + "\n\titem name -> "
                        + sItemName
                        + "\n\tparent container uri -> "
                        + parentThing.getThingID().toString()
                        + "\n\tparent container name -> "
                        + parentThing.getName());
            }
        }

        // finally, save the branch
        verSandbox.saveToBranch();

        // replace versionID and resourceID in thing's version: one of the
        // versions/resources might have failed because of name conflict
        Map<String, String> resultOfChange = verSandbox.getResultOfChange();
        // The map is keyed by the old ID. Example: if version "v1" was stored as "v1b", versionId
        // becomes "v1b"; with no entry, the original ID is kept. The resource ID is resolved the
        // same way.
        String versionId = resultOfChange.get(version.getId());
        versionId = versionId != null ? versionId : version.getId();
        String resourceId = resultOfChange.get(version.getResource().getId());
        resourceId = resourceId != null ? resourceId
                : version.getResource().getId();

        IMetaContext metaContext = itemId.getMetaContext();
        IThingService thingService = metaContext.getThingService();
        // The thing service creates the versioned thing from the original item and the final IDs,
        // together with the branch ID and the version service ID. The returned ID, not itemId, is
        // what the caller receives.
        IThingID newId = thingService.createVersionedThing(itemId, resourceId,
                versionId, 1003,
                verBranch.getId(), verSession.getVersionService().getServiceID());
        IThing newThing = newId.getThing();
        // The new thing starts unlocked and is marked as modified by the adding user.
        setUserLock(newId, null, false, null);
        newThing.setModified(userId);

        return newId;
    }

    /**
     * Protected hook that addThingToVersioning calls to build the item's first version on
     * verBranch; the version it returns is made effective in that branch's sandbox.
     */
    protected IVersion createVersion(IThingID itemId, IThingID userId,
            IVersionSession verSession, IBranch verBranch) throws PortalException
    {
        throw PortalException.notImplemented("createVersion");
    }

    /**
     * Locking stores userId together with an optional expiry, converted to java.sql.Time from the
     * same epoch milliseconds, or a null time when expire is null. Unlocking clears both holder
     * and time whatever userId and expire are.
     */
    protected void setUserLock(IThingID itemId, IThingID userId, boolean bLock,
            Date expire) throws MetaException
    {
        if (bLock)
        {
            Time time = null;
            if (expire != null)
            {
                time = new java.sql.Time(expire.getTime());
            }
            itemId.getThing().getVersionInfo().setUserLock(userId, time);
        }
        else
        {
            itemId.getThing().getVersionInfo().setUserLock(null, null);
        }
    }
}
