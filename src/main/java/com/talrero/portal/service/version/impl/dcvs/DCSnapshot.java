/*
 * Snapshot over a thing whose parent thing is its branch; getBranch, getRootVersions and
 * hasResource work, and the other members throw not-implemented. getRootVersions takes the IDs
 * related to this snapshot thing under the latest-version relation, treats each as a resource and
 * wraps that resource's latest version. hasResource applies the same state and parent test as
 * DCSandbox.hasResource.
 */
package com.talrero.portal.service.version.impl.dcvs;

import com.talrero.portal.service.meta2.IRelationService;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.version.IBranch;
import com.talrero.portal.service.version.IResource;
import com.talrero.portal.service.version.ISnapshot;
import com.talrero.portal.service.version.ISync;
import com.talrero.portal.service.version.IVersion;
import com.talrero.portal.service.version.VersionException;
import com.talrero.portal.system.PortalRuntimeException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ISnapshot implementation.
 */
public class DCSnapshot extends DCVersionBaseObject implements ISnapshot {

	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
    public DCSnapshot(DCVersionSession session, IThingID thingId) throws VersionException {
        super(session, thingId);
    }

    /**
     * {@inheritDoc}
     */
    public long getIndex() throws VersionException {
        throw PortalRuntimeException.notImplemented("getIndex");
    }

    /**
     * {@inheritDoc}
     */
    public ISnapshot getNext() throws VersionException {
        throw PortalRuntimeException.notImplemented("getNext");
    }

    /**
     * {@inheritDoc}
     */
    public ISnapshot getPrev() throws VersionException {
        throw PortalRuntimeException.notImplemented("getPrev");
    }

    /**
     * {@inheritDoc}
     */
    public IBranch getBranch() throws VersionException {
        try {
            // The snapshot thing's parent is taken as its branch; any exception is wrapped as a
            // VersionException.
            return new DCBranch(m_session, getThing().getParentID());
        } catch (Exception ex) {
            throw new VersionException(ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    public List<ISync> getSourceSyncs(int begin, int end) throws VersionException {
        throw PortalRuntimeException.notImplemented("getSourceSyncs");
    }

    /**
     * {@inheritDoc}
     */
    public List<ISync> getVersions(int begin, int end) throws VersionException {
        throw PortalRuntimeException.notImplemented("getVersions");
    }

    /**
     * {@inheritDoc}
     */
    public List<IVersion> getVersions(int originKind, String ofClass, int begin, int end) throws VersionException {
        throw PortalRuntimeException.notImplemented("getVersions");
    }

    /**
     * {@inheritDoc}
     */
    public List<IVersion> getRootVersions(int begin, int end) throws VersionException {
		try {
			// Returns an empty list when no IDs are related, since the loop is skipped for a null
			// list or null ID list.
			List<IVersion> versionList = new ArrayList<IVersion>();
			// get relation
			IRelationService relationService = m_metaContext
					.getRelationService();
			// The related IDs are requested with the range 0 to -1, the same arguments
			// DCSandbox.saveToBranch uses.
			IThingIDList listThingIDs = relationService.getRelatedIDs(
					m_thingID, m_service.RELATION_RESOURCE_LASTESTVERSION, 0,
					-1);
			if (listThingIDs != null && listThingIDs.getList() != null) {
				for (Iterator<IThingID> it = listThingIDs.getList().iterator(); it
						.hasNext();) {
					IThingID resourceID = it.next();
					IThing resourceThing = resourceID.getThing();
					DCResource dcresource = new DCResource(m_session,
							resourceThing.getThingID());
					IThing versionThing = dcresource
							.getRelatedObject(dcresource.m_thingID,
									m_service.RELATION_RESOURCE_LASTESTVERSION);
					// Type ID 4 becomes DCVersionedStorage and every other type
					// DCVersionedContainer, so no entry is dropped by type.
					if (versionThing
							.getTypeID() == 4) {
						IVersion storageVersion = new DCVersionedStorage(
								m_session, versionThing.getThingID());
						versionList.add(storageVersion);
					} else {
						IVersion containerVersion = new DCVersionedContainer(
								m_session, versionThing.getThingID());
						versionList.add(containerVersion);
					}	
				}
			}
			return versionList;
		} catch (MetaException ex) {
			logger.error("could not get root versions", ex);
			throw new VersionException(ex);
		}
    }

    /**
     * {@inheritDoc}
     */
	public boolean hasResource(IResource resource) throws VersionException {
		// Same test as DCSandbox.hasResource, except that it compares the parent thing's own ID
		// with the branch ID and rethrows without logging.
		if (resource == null)
			return false;
		IThingID resourceThing;
		try {
			resourceThing = ((DCResource) resource).m_thingID;
			if (resourceThing != null && resourceThing.getThing().
					getState() == 1) {
				IThingID parentID = resourceThing.getThing().getParentID();
				IThing parentThing = parentID.getThing();
				if (parentThing == null)
					return false;
				else if (parentThing.getThingID().equals(((DCBranch) getBranch()).m_thingID))
					return true;
			}
		} catch (MetaException ex) {
			throw new VersionException(ex);
		}
		return false;
	}

    /**
     * {@inheritDoc}
     */
    public IVersion getVersionFor(IResource resource) throws VersionException {
        throw PortalRuntimeException.notImplemented("getVersionsFor");
    }
}
