/*
 * Keeps resources in a working sandbox and promotes them into its branch, all stored as meta
 * things joined by typed relations. Each resource is a thing whose parent is a branch. It links to
 * its working copy through the sandbox-version relation and to its committed copy through the
 * latest-version relation. syncFrom and moveVersion bring resources in from elsewhere and record
 * old-to-new ID strings in m_resultOfChange, which getResultOfChange exposes until the next call
 * clears it. saveToBranch then runs submitResource over every resource related to this sandbox,
 * turning each working copy into the numbered latest version. modifyVersion and
 * setAsEffectiveVersion swap the sandbox-version relation over to a freshly created thing.
 */
package com.talrero.portal.service.version.impl.dcvs;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.IRelationService;
import com.talrero.portal.service.meta2.IThingService;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.IFolder;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.version.IBranch;
import com.talrero.portal.service.version.IResource;
import com.talrero.portal.service.version.ISandbox;
import com.talrero.portal.service.version.ISnapshot;
import com.talrero.portal.service.version.ISync;
import com.talrero.portal.service.version.IVersion;
import com.talrero.portal.service.version.VersionException;
import com.talrero.portal.system.PortalRuntimeException;
import com.talrero.portal.system.PortalSystem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ISandbox implementation.
 */
public class DCSandbox extends DCVersionBaseObject implements ISandbox {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Maps source thing ID strings to the ID strings produced by the most recent syncFrom or
	 * moveVersion, holding one entry per resource plus, in syncFrom, one per copied version;
	 * getResultOfChange hands out this same map rather than a snapshot of it.
	 */
	private HashMap<String, String> m_resultOfChange = new HashMap<String, String>();

    public DCSandbox(DCVersionSession session, IThingID thingId) throws VersionException {
        super(session, thingId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IVersion modifyVersion(IVersion version) throws VersionException {
		// Builds a new thing of the same type and parent as the given version, copies its name,
		// description and info, and makes it the resource's sandbox version; the old version thing
		// is only unlinked from the resource, not deleted.
		try {
			IRelationService relationService = m_metaContext
					.getRelationService();
			IThingService thingService = m_metaContext.getThingService();
			DCVersion dcversion = (DCVersion) version;
			// The resource comes from DCVersion.getResource, which is the parent of the version
			// thing, so the relation is changed on the resource that owns the version.
			IThingID resourceID = ((DCResource) version.getResource()).m_thingID;
			// delete relation
			relationService.unrelate(resourceID, dcversion.m_thingID,
					m_service.RELATION_RESOURCE_SANDBOXVERSION);
			// create thing
			IThingID newVersionID = thingService.createThing(
					dcversion.m_thingID.getXTypeID(), dcversion.getThing()
							.getParentID(), m_session.m_userID);
			IThing newVersionThing = newVersionID.getThing();
			newVersionThing.setName(dcversion.getName());
			newVersionThing.setDescription(dcversion.getDescription());
			newVersionThing.setInfo(dcversion.getThing().getInfo());
			relationService.relate(resourceID, newVersionID,
					m_service.RELATION_RESOURCE_SANDBOXVERSION);
			// Type ID 4 is wrapped as DCVersionedStorage and every other type as
			// DCVersionedContainer, whereas getVersionFor returns null for types other than 2 and
			// 4.
			if (newVersionThing.getTypeID() == 4)
				return new DCVersionedStorage(m_session, newVersionID);
			else
				return new DCVersionedContainer(m_session, newVersionID);
        } catch (MetaException ex) {
        	logger.error("could not modify a version", ex);
            throw new VersionException(ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void deleteResource(IResource resource) throws VersionException {
        try {
        	// The delete happens only when hasResource accepts the resource (active state and
        	// parented by this sandbox's branch); any other resource is ignored without error.
        	if(hasResource(resource))
        	{
        		((DCResource)resource).getThing().delete(0, m_metaContext.getUserService().getAdminUserID());
        		((DCResource)resource).m_thingID = null;
        	}
        } catch (MetaException ex) {
        	logger.error("could not delete a resource", ex);
            throw new VersionException(ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    public List<IVersion> getEffectiveVersions(int begin, int end) throws VersionException {
        throw PortalRuntimeException.notImplemented("getEffectiveVersions");
    }

    /**
     * {@inheritDoc}
     */
    public List<IResource> getDeletedResources(int begin, int end) throws VersionException {
        throw PortalRuntimeException.notImplemented("getDeletedResources");
    }

    /**
     * {@inheritDoc}
     */
    public void syncFrom(ISnapshot snapshot, List<IResource> resourceList, List<IVersion> effectiveVersionList, String message) throws VersionException {
        // Per resource, the sync relation decides the path: with a related target, only the latest
        // version is copied under that target and made its sandbox version; without one, both the
        // resource and its latest version are copied into this sandbox's branch and linked to the
        // sandbox and the branch's default snapshot. Resources with no latest version are skipped
        // in both paths.
        try {
			IRelationService relationService = m_metaContext
					.getRelationService();
			// get all resource . and get the version of the newest from branch
			// and sandbox
			Iterator<IResource> it = resourceList.iterator();
			// Cleared before the loop, so the map describes only this call; if a MetaException
			// stops the loop, it keeps the entries for resources already processed.
			m_resultOfChange.clear();
			while (it.hasNext()) {
				DCResource resource = (DCResource) (it.next());
				// get the resource which is as a merge object
				IThing targetResourceThing = resource.getRelatedObject(
						resource.m_thingID,
						m_service.RELATION_SYNC_RESOURCE);
				// get version of branch
				IThing latestVersionThing = resource
						.getRelatedObject(resource.m_thingID,
								m_service.RELATION_RESOURCE_LASTESTVERSION);
				if (targetResourceThing != null) {
					// if the target resource existed.
					if (latestVersionThing != null) {
						// if current version is not null, then
						// delete the old relation and build a new relation to the new version
						IThingID newVersionID = latestVersionThing.copy(
								targetResourceThing.getThingID(), m_session.m_userID,
								targetResourceThing.getThingID().getMetaContext());
						IThing newVersionThing = newVersionID.getThing();
						if (newVersionThing != null) {
							// Looks up the target's current sandbox version so it can be replaced
							// by the new copy; the old one stays as a thing, only its relation is
							// removed.
							IThing latestTargetThing = getRelatedObject(
									targetResourceThing.getThingID(),
									m_service.RELATION_RESOURCE_SANDBOXVERSION);
							relationService.unrelate(
									targetResourceThing.getThingID(),
									latestTargetThing.getThingID(),
									m_service.RELATION_RESOURCE_SANDBOXVERSION);
							relationService.relate(targetResourceThing.getThingID(),
									newVersionID,
									m_service.RELATION_RESOURCE_SANDBOXVERSION);
							// Two entries per resource, for example source resource R1 to target
							// R2, and source latest version V1 to its copy V2.
							m_resultOfChange.put(resource.m_thingID.toString(),
									targetResourceThing.getThingID().toString());
							m_resultOfChange.put(
									latestVersionThing.getThingID().toString(),
									newVersionID.toString());
							// create version of changes
							DCVersion dcVersion = new DCVersion(m_session,
									newVersionID);
							// This flag makes the next submitResource give the version a minor
							// number, such as "3" becoming "3.1", instead of the next whole
							// number.
							dcVersion.setVarByName("merge", "true");

						}
					}
				} else if (latestVersionThing != null) {

					// create resource to target branch
					IThingID newResourceID = resource.m_thingID.getThing().copy(
							((DCBranch) getBranch()).m_thingID, m_session.m_userID, m_metaContext);
					// create version to resource
					IThingID newVersionID = latestVersionThing.copy(newResourceID, m_session.m_userID, m_metaContext);
					// relate to sandbox and snapshot
					relationService.relate(m_thingID, newResourceID,
							m_service.RELATION_SANDBOX_RESOURCE);
					// The new resource is tied to the branch's default snapshot, not to the
					// snapshot argument.
					DCSnapshot dcsnap = (DCSnapshot) getBranch()
							.getDefaultSnapshot();
					relationService.relate(dcsnap.m_thingID, newResourceID,
							m_service.RELATION_SNAPSHOT_RESOURCE);
					relationService.relate(newResourceID, newVersionID,
							m_service.RELATION_RESOURCE_SANDBOXVERSION);
					m_resultOfChange.put(resource.m_thingID.toString(),
							newResourceID.toString());
					m_resultOfChange.put(latestVersionThing.getThingID()
							.toString(), newVersionID.toString());
					// Ties the new resource to its source under the sync relation, the same
					// relation queried at the top of the loop.
					relationService.relate(newResourceID, resource.m_thingID,
							m_service.RELATION_SYNC_RESOURCE);
				}
			}
        } catch (MetaException ex) {
        	logger.error("could not sync versions", ex);
            throw new VersionException(ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void moveVersion(ISnapshot snapshot, List<IResource> resourceList) throws VersionException {
        // Moves each resource by re-parenting its existing thing rather than copying it, then
        // moves its links from the source branch's sandbox and the given snapshot to this sandbox
        // and this branch's default snapshot.
        try {
			IRelationService relationService = m_metaContext
					.getRelationService();
			// get all resource. and get the version of the newest from branch
			// and sandbox
			Iterator<IResource> it = resourceList.iterator();
			m_resultOfChange.clear();
			while (it.hasNext()) {
				DCResource resource = (DCResource) (it.next());
				DCSnapshot dcsnapshot = (DCSnapshot) snapshot;
				// move thing to other parent which is from target branch
				IThing targetResourceThing = resource.m_thingID.getThing();
				IThingID taregetBranch = ((DCBranch) getBranch()).m_thingID;
				targetResourceThing.setParentID(taregetBranch);
				// The ID is read back from the re-parented thing, and the map entry below pairs it
				// with the resource's ID.
				IThingID newResourceID = targetResourceThing.getThingID();

				// move relation to sandbox and snapshot
				relationService.unrelate(
						((DCSandbox) dcsnapshot.getBranch().getSandbox()).m_thingID,
						newResourceID, m_service.RELATION_SANDBOX_RESOURCE);
				relationService.relate(m_thingID, newResourceID,
						m_service.RELATION_SANDBOX_RESOURCE);
				relationService.unrelate(dcsnapshot.m_thingID, newResourceID,
						m_service.RELATION_SNAPSHOT_RESOURCE);
				relationService.relate(
						((DCSnapshot) getBranch().getDefaultSnapshot()).m_thingID, newResourceID,
						m_service.RELATION_SNAPSHOT_RESOURCE);
				m_resultOfChange.put(resource.m_thingID.toString(),
						newResourceID.toString());
			}

        } catch (MetaException ex) {
        	logger.error("could not move version", ex);
            throw new VersionException(ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void updateSandbox(ISnapshot snapshot, List<IVersion> effectiveVersionList) throws VersionException {
        PortalRuntimeException.notImplemented("updateSandbox");
    }

    /**
     * {@inheritDoc}
     */
    public void unSyncFrom(ISnapshot snapshot) throws VersionException {
        PortalRuntimeException.notImplemented("unSyncFrom");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAsEffectiveVersion(IVersion version) throws VersionException {
        // Returns without change when the resource has no latest version, or when the given
        // version already is the latest or the current sandbox version; IDs are compared as
        // strings.
        try {
			IRelationService relationService = m_metaContext
					.getRelationService();
			IThingID resourceThingId = ((DCResource) version.getResource()).m_thingID;
			IThing latestThing = getRelatedObject(resourceThingId,
					m_service.RELATION_RESOURCE_LASTESTVERSION);
			if (latestThing == null)
				return;
			String sVersionUri = ((DCVersion) version).m_thingID.toString();
			String sLatestVersionUri = latestThing.getThingID().toString();
			if (sLatestVersionUri.compareTo(sVersionUri) == 0)
				return;

			IThing sandboxversionThing = getRelatedObject(resourceThingId,
					m_service.RELATION_RESOURCE_SANDBOXVERSION);
			String sSandboxversionUri = sandboxversionThing.getThingID()
					.toString();
			if (sSandboxversionUri.compareTo(sVersionUri) == 0)
				return;
			// The version is copied under the resource and the copy becomes the sandbox version;
			// the new relation is added before the old one is removed.
			IThingID newVersionID = ((DCVersion) version).getThing().copy(
					resourceThingId, m_session.m_userID,
					resourceThingId.getMetaContext());
			IThing newVersionThing = newVersionID.getThing();
			newVersionThing.setModified();
			relationService.relate(resourceThingId, newVersionID,
					m_service.RELATION_RESOURCE_SANDBOXVERSION);
			relationService.unrelate(resourceThingId,
					sandboxversionThing.getThingID(),
					m_service.RELATION_RESOURCE_SANDBOXVERSION);
			// set version object's version thing id as a new one
			((DCVersion) version).m_thingID = newVersionThing.getThingID();

        } catch (MetaException ex) {
        	logger.error("could set a version as an effective one", ex);
            throw new VersionException(ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void removeEffectiveVersion(IVersion version) throws VersionException {
        PortalRuntimeException.notImplemented("removeEffectiveVersion");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ISnapshot saveToBranch() throws VersionException {
        // Submits every resource related to this sandbox, then returns the branch's existing
        // default snapshot; no new snapshot is created here. A MetaException stops the loop,
        // leaving earlier resources already submitted.
        try {
			IRelationService relationService = m_metaContext.getRelationService();
			IThingIDList resources = relationService.getRelatedIDs(
										m_thingID, m_service.RELATION_SANDBOX_RESOURCE, 0, -1);

			// update the version of all resource to latest versions.
			if (resources != null && resources.getList() != null) {
				for (Iterator<IThingID> it = resources.getList().iterator(); it.hasNext();) {
					IThingID resourceID = it.next();
					submitResource(resourceID);
				}
			}
			return getBranch().getDefaultSnapshot();
        } catch (MetaException ex) {
        	logger.error("could save to branch", ex);
            throw new VersionException(ex);
        }
    }

	/**
	 * Makes the sandbox version of the given resource its latest version and
	 * assigns it the next version number.
	 */
	private void submitResource(IThingID resourceID)
			throws VersionException, MetaException {
		IRelationService relationService = m_metaContext.getRelationService();
		IFolder resourceThing = (IFolder) resourceID.getThing();
		IThing sandboxversionThing = getRelatedObject(resourceThing.getThingID(),
		m_service.RELATION_RESOURCE_SANDBOXVERSION);
		if (sandboxversionThing == null){
			logger.warn("Resource doesn't have sandbox version : resource uri -> " + resourceID.toString());
			return;
		}
		IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
		// Version numbers are read and written as the thing's name in the portal system locale's
		// language, so both reads and writes use the same localized name.
		String systemLanguage = gp.getLocaleLanguageWithCountry(gp.getPortalSystemLocale());
		IThingID newversionID = sandboxversionThing.getThingID();

		String sVersionNumber = null;
		// remove old relation of last version
		IThing latestversionThing = getRelatedObject(resourceThing.getThingID(),
		m_service.RELATION_RESOURCE_LASTESTVERSION);
		// A resource whose sandbox version already is its latest version, for example after an
		// earlier save with no change since, is left as it is and keeps its number.
		if (latestversionThing != null && latestversionThing.equals(sandboxversionThing))
			return;
		if (latestversionThing != null) {
			// delete relation
			relationService.unrelate(resourceID, latestversionThing.getThingID(),
			m_service.RELATION_RESOURCE_LASTESTVERSION);
			// set version number
			DCVersion dcversion = new DCVersion(m_session, sandboxversionThing.getThingID());
			// The latest name is read as a decimal number, so a name like "2.1" from an earlier
			// merge is accepted.
			BigDecimal latestNumber = new BigDecimal(latestversionThing.getName(systemLanguage));
			// The merge flag is set by syncFrom; further examples: merge submit of "3.1" gives
			// "3.2" and of "3.9" gives "4.0", and a normal submit of "4.0" gives "5".
			if (StringTools.isEmpty(dcversion.getVarByName("merge"))) {
				// Normal submit: "3" or "3.1" becomes "4".
				sVersionNumber = latestNumber.setScale(0, RoundingMode.DOWN).add(BigDecimal.ONE).toPlainString();
			} else {
				// Merge submit: "3" becomes "3.1", formatted through decimal addition.
				sVersionNumber = latestNumber.add(new BigDecimal("0.1")).toPlainString();
			}
		} else {
			// A resource with no latest version yet is on its first submit and starts at "1".
			sVersionNumber = "1";
		}
		IThing newversionThing = newversionID.getThing();
		// The old latest version lost only its latest-version relation above, so it stays in the
		// all-versions relation while the newly numbered one is added to both.
		newversionThing.setName(sVersionNumber, systemLanguage);
		relationService.relate(resourceID, newversionID,
		m_service.RELATION_RESOURCE_LASTESTVERSION);
		// Add relation to all version
		relationService.relate(resourceID, newversionID,
		m_service.RELATION_RESOURCE_ALLVERSION);
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public Map<String, String> getResultOfChange() throws VersionException {
		// Returns the live map, so a caller holding it sees it cleared and refilled by the next
		// syncFrom or moveVersion on this sandbox.
		return m_resultOfChange;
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
            // The sandbox thing's parent is taken as its branch; any exception, runtime ones
            // included, is wrapped as a VersionException.
            return new DCBranch(m_session, getThing().getParentID());
        } catch (Exception e) {
            throw new VersionException(e);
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
        throw PortalRuntimeException.notImplemented("getRootVersions");
    }

    /**
     * {@inheritDoc}
     */
	public boolean hasResource(IResource resource) throws VersionException {
		if (resource == null)
			return false;
		try {
			IThingID resourceThing = ((DCResource) resource).m_thingID;
			// True only when the resource's thing has state 1 and its parent ID equals the thing
			// ID of this sandbox's branch; a null resource, a nulled ID or a missing parent give
			// false.
			if (resourceThing != null && resourceThing.getThing().getState() == 1) {
				IThingID parentID = resourceThing.getThing().getParentID();
				IThing parentThing = parentID.getThing();
				if (parentThing == null)
					return false;
				else if (parentID.equals(((DCBranch) getBranch()).m_thingID))
					return true;
			}
		} catch (MetaException ex) {
			logger.error("hasResource() failed", ex);
			throw new VersionException(ex);
		}
		return false;
	}

    /**
     * {@inheritDoc}
     */
    public IVersion getVersionFor(IResource resource) throws VersionException {
        try {
            // Any exception, including a failed cast to IFolder or a null resource, is wrapped as
            // a VersionException.
            IFolder resourceThing = (IFolder)((DCResource)resource).m_thingID.getThing();

            IThing sandboxVersion = getRelatedObject(resourceThing.getThingID(),
                        m_service.RELATION_RESOURCE_SANDBOXVERSION);

            if (sandboxVersion == null) {
            	logger.warn("Sandbox version not found for resource: " + resource.getId());
                return null;
            }

            // Type ID 2 is wrapped as a container and 4 as storage; any other type, like a missing
            // sandbox version, yields null.
            if(sandboxVersion.getTypeID() == 2) {
                return new DCVersionedContainer(m_session, sandboxVersion.getThingID());
            }
            if(sandboxVersion.getTypeID() == 4) {
                return new DCVersionedStorage(m_session, sandboxVersion.getThingID());
            }
            return null;

        } catch (Exception e) {
            throw new VersionException(e);
        }
    }
}
