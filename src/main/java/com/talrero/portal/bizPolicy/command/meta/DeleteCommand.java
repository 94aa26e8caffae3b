/*
 * Deletes a thing together with the region of related things found for it, as an OSGi command
 * registered under the name "delete". delete(IContext, IURI) first captures the region and, when
 * events are on, the parent of each thing in it. It then checks access over the whole region, runs
 * the deleteWorkflow hook, prepares every thing and issues one delete on the original thing. Last,
 * it fires delete and remove-reference events. DeletionInfo carries the region and parent pairs
 * from the lookup step to the event step, and any PortalException along the way is rethrown as a
 * BizException tagged with DELETE_COMMAND.
 */
package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IReportSummaryBean;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.impl.ReportSummaryBean;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.query.IThingFinder;
import com.talrero.portal.service.meta2.query.IThingRegion;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.impl.ThingIDList;
import com.talrero.portal.service.meta2.util.ThingHelper;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.debug.DebugException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The name property matches DELETE_COMMAND, which also tags every BizException this command
 * throws.
 */
@Component(service = ICommand.class, property = { "name:String=delete",
		"category:String=basic", "securityRealm:String=securityrealm.command.restricted",
		"axsrft:Boolean=true" }, immediate = true)

public class DeleteCommand extends Command {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	public static final String DELETE_COMMAND = "delete";

	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}

	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

	// handle casts its bean to DeleteCommandBean, so this class name and that cast must stay in
	// step.
	protected String getCommandBeanClassName() {
		return DeleteCommandBean.class.getName();
	}

	// Void.TYPE fits because handle returns null after a successful delete; failures surface only
	// as BizException.
	public Class<?> getReturnType() {
		return Void.TYPE;
	}

	// The bean's resource URI is passed on unchecked; delete rejects anything that is not an
	// IThingID.
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		DeleteCommandBean bean = (DeleteCommandBean) commandBean;
		delete(context, bean.getResourceURI());
		return null;
	}

	// Only thing IDs can be deleted; any other URI is rejected before any lookup.
	public void delete(IContext context, IURI uri) throws BizException {
		if (!(uri instanceof IThingID)) {
			throw new BizException(BizPolicy.class, "POP.002.0046", new Object[] { uri }, DELETE_COMMAND);
		}
		IThingID thingID = (IThingID) uri;
		try {
			IBasicMechanics basicMechanics = (IBasicMechanics) getMechanics(thingID);
			// The region, and the parent of each thing in it, are captured before deletion because
			// neither can be looked up once the things are gone.
			DeletionInfo deletionInfo = getDeletionInfo(context, thingID);
			IThingIDList thingsToDelete = deletionInfo.getThingRegion().getThings();

			// Every thing in the region must pass access checks before anything is deleted; a
			// single failure aborts the whole delete.
			checkAccess(context, thingID, thingsToDelete);
			deleteWorkflow(context, thingID, basicMechanics);
			delete(context, thingID, thingsToDelete, basicMechanics);
			fireEvents(context, thingID, deletionInfo, basicMechanics);
		} catch (PortalException e) {
			throw new BizException(e, DELETE_COMMAND);
		}
	}

	// findRelated is called with fixed arguments, and only the relation type varies. The region it
	// returns supplies both the things to delete and, through getRelated, the references that get
	// events after deletion.
	protected DeletionInfo getDeletionInfo(IContext context, IThingID thingID) throws PortalException {
		IThingFinder thingFinder = thingID.getMetaContext().getQueryService().getThingFinder();
		// things of type 3 match a wider relation set
		int matchRelationType = 5;
		if (thingID.getTypeID() == 3) {
			matchRelationType = 6;
		}
		IThingRegion thingRegion = thingFinder.findRelated(thingID, matchRelationType, 32766,
			8, false);
		return new DeletionInfo(context, thingRegion);
	}

	// For example, with three things where results.get(1) lacks right 7, failedIDList becomes
	// [thing 1]. The canDelete loop is then skipped, and PortalAccessException is thrown with
	// nothing deleted. With the access trait off, neither rights nor canDelete are checked.
	protected void checkAccess(IContext context, IThingID originalThingToDeleteID, IThingIDList deletedThingList)
			throws PortalException, PortalAccessException {
		ITraits traits = context.getTraits();
		if (traits.hasAccess()) {
			IAccessMechanics accessMechanics = (IAccessMechanics) getMechanics("access");
			List<IRightSet> results = accessMechanics.getAccessListEx(deletedThingList, context.getUserID());
			// Results are matched to things by index, so a size mismatch would blame the wrong
			// things and is treated as an internal error.
			if (results.size() != deletedThingList.size()) {
				String msg = "The results from the access filter is a different size then expected";
				logger.error(msg);
				throw new DebugException(msg);
			}
			// A null failedIDList means nothing has failed so far; it is created lazily on the
			// first failure and tested for null afterwards.
			IThingIDList failedIDList = null;
			for (int index = 0; index < results.size(); ++index) {
				if (!results.get(index).hasRight(7)) {
					if (failedIDList == null) {
						failedIDList = new ThingIDList();
					}
					failedIDList.add(deletedThingList.getThingID(index));
				}
			}

			// Per-thing canDelete runs only when every rights check passed, so the failure report
			// holds either rights failures or canDelete failures, never both.
			if (failedIDList == null) {
				IThingID userID = context.getUserID();
				for (IThingID thingID : deletedThingList.getList()) {
					// Mechanics are looked up per thing, since things in one region may belong to
					// different mechanics than the original thing.
					IBasicMechanics basicMechanics = (IBasicMechanics) getMechanics(thingID);
					if (!basicMechanics.canDelete(thingID, userID)) {
						if (failedIDList == null) {
							failedIDList = new ThingIDList();
						}
						failedIDList.add(thingID);
					}
				}
			}
			if (failedIDList != null) {
				IReportSummaryBean reportSummaryBean = ReportSummaryBean.getReportSummaryBean(context);
				reportSummaryBean.setOriginalURI(originalThingToDeleteID);
				reportSummaryBean.setFailedThingIDList(failedIDList);
				// Failed IDs are left in the report summary bean so the caller can list them.
				throw new PortalAccessException(BizPolicy.class, "POP.002.0048", context.getUserID());
			}
		}
	}

	// Empty hook for subclasses. It runs after all access checks pass and before any thing is
	// prepared, so throwing a PortalException here still stops the delete with nothing removed.
	protected void deleteWorkflow(IContext context, IThingID thingID, IBasicMechanics basicMechanics)
			throws PortalException {
	}

	// Every thing in the region is prepared through its own mechanics, but only the original thing
	// is deleted, through the mechanics looked up for it in delete(IContext, IURI).
	protected void delete(IContext context, IThingID thingID, IThingIDList thingsToDelete,
			IBasicMechanics basicMechanics) throws PortalException {
		// indicate to the mechanics that deletion can occur immediately
		int size = thingsToDelete.size();
		for (int index = 0; index < size; ++index) {
			IThingID id = thingsToDelete.getThingID(index);
			IBasicMechanics bm = (IBasicMechanics) getMechanics(id);
			bm.prepareForDeletion(id);
		}

		// delete the region
		basicMechanics.delete(thingID);
	}

	// Runs after deletion, so it relies on DeletionInfo for parents rather than querying the
	// deleted things.
	protected void fireEvents(IContext context, IThingID thingID, DeletionInfo deletionInfo,
			IBasicMechanics basicMechanics) throws PortalException {
		ITraits traits = context.getTraits();
		IThingRegion thingRegion = deletionInfo.getThingRegion();
		// Deleted things get delete events with the parent captured earlier; related references
		// get remove-reference events, except type 3 references, which get delete events.
		if (traits.hasEvents() && thingRegion != null) {
			int status = 512;
			IThingID userID = context.getUserID();
			List<DeletionInfo.DeletionPair> deletedPairList = deletionInfo.getDeletedPairList();
			if (deletedPairList != null && deletedPairList.size() > 0) {
				for (DeletionInfo.DeletionPair deletionPair : deletedPairList) {
					IThingID deletedID = deletionPair.getDeletedID();
					// The deleted thing may no longer load, so getThing can return null; only the
					// log line differs, and the event still fires with the captured parent.
					IThing thing = deletedID.getThing();
					if (thing != null) {
						logger.info("Deleted thing: [ID, name, typeId, xTypeID] [" + deletedID.toString() + ", "
								+ thing.getName() + ", " + thing.getTypeID() + ", " + thing.getXTypeID() + "]");
					} else {
						logger.info("Deleted thing is null for " + deletedID.toString());
					}
					fireDeleteEvent(deletedID, deletionPair.getParentID(), userID, status);
				}
			}
			List<IThingIDList> relatedList = thingRegion.getRelated();
			if (relatedList != null && relatedList.size() > 0) {
				for (IThingIDList thingIDList : relatedList) {
					// The base thing of each related list serves as the container for
					// remove-reference events and as the parent passed with delete events for type
					// 3 references.
					IThingID topicID = thingIDList.getBaseThingID();
					if (thingIDList.size() > 0) {
						for (IThingID referenceID : thingIDList.getList()) {
							IThing referenceThing = referenceID.getThing();
							logger.info("removing: [referenceID, name] [" + referenceID.toString() + ", "
									+ (referenceThing != null ? referenceThing.getName() : null) + "]");
							if (referenceID.getTypeID() == 3) {
								fireDeleteEvent(referenceID, topicID, userID, status);
							} else {
								fireRemoveReferenceEvent(topicID, userID, status, referenceID);
							}
						}
					}
				}
			}
		}
	}

	// Mechanics are resolved from the deleted thing's own ID, so each event goes to the mechanics
	// that own that thing.
	protected void fireDeleteEvent(IThingID thingID, IThingID containerID, IThingID userID, int status)
			throws PortalException {
		IBasicMechanics basicMechanics = (IBasicMechanics) getMechanics(thingID);
		basicMechanics.fireDeleteEvent(thingID, containerID, userID, status);
	}

	protected void fireRemoveReferenceEvent(IThingID containerID, IThingID userID, int status, IThingID referenceID)
			throws PortalException {
		// Remove-reference events go to the container's mechanics, not to the mechanics of the
		// reference being removed.
		IContainerMechanics containerMechanics = (IContainerMechanics) getMechanics(containerID);
		containerMechanics.fireRemoveReferenceEvent(containerID, userID, status, referenceID);
	}

	// Snapshot taken before deletion. It holds the region plus, when events are on, a parent for
	// each thing so events can name it afterwards.
	protected static class DeletionInfo {

		protected IThingRegion m_thingRegion;
		protected List<DeletionPair> m_deletedPairList;

		/**
		 * Pairs a deleted thing with the parent it had at lookup time; it is filled in the
		 * constructor and never changed.
		 */
		protected static class DeletionPair {

			protected IThingID m_deletedID;
			protected IThingID m_parentID;

			public DeletionPair(IThingID deletedID, IThingID parentID) {
				m_deletedID = deletedID;
				m_parentID = parentID;
			}

			public IThingID getDeletedID() {
				return m_deletedID;
			}

			public IThingID getParentID() {
				return m_parentID;
			}
		}

		/**
		 * Parent pairs are only gathered when events are on, so otherwise the pair list stays
		 * null.
		 */
		public DeletionInfo(IContext context, IThingRegion thingRegion) throws PortalException {
			// The region is stored even when events are off, because delete(IContext, IURI) reads
			// the things to delete from it either way.
			m_thingRegion = thingRegion;
			ITraits traits = context.getTraits();
			if (!traits.hasEvents()) {
				return;
			}
			IThingIDList deletedThingList = thingRegion.getThings();
			int size = deletedThingList.size();
			if (deletedThingList != null && size > 0) {
				m_deletedPairList = new ArrayList<DeletionPair>(size);
				IThingID thingID = null;
				IThing thing = null;
				for (Iterator it = deletedThingList.getList().iterator(); it.hasNext();) {
					thingID = (IThingID) it.next();
					thing = thingID.getThing();
					// The parent is read from the loaded thing when possible and otherwise derived
					// from the ID with ThingHelper, so every thing in the list gets a pair, in
					// list order.
					if (thing != null) {
						m_deletedPairList.add(new DeletionPair(thingID, thing.getParentID()));
					} else {
						m_deletedPairList.add(new DeletionPair(thingID, ThingHelper.getParentIDfromThingID(thingID)));
					}
				}
			}
		}

		public IThingRegion getThingRegion() {
			return m_thingRegion;
		}

		public List<DeletionPair> getDeletedPairList() {
			return m_deletedPairList;
		}
	}
}
