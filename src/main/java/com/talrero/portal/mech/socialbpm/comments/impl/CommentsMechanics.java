/*
 * Serves task comments and attachments, picking the comments service by whether the portal runs in
 * library mode. The broad comment queries are limited to the task definitions a principal may see.
 * To find those, it walks the children of the task definition storage folder and tests an admin
 * privilege, then a viewdata privilege, keeping the database ids of the definitions that are
 * granted. The per-task, process-model and attachment methods pass straight to the service with no
 * principal check. The short overloads fix the start index at 1. getPrincipalActors fills
 * m_principalProvider the first time it runs and reuses it after that.
 */
package com.talrero.portal.mech.socialbpm.comments.impl;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.socialbpm.comments.ICommentsMechanics;
import com.talrero.portal.mech.storage.impl.ContainerMechanics;
import com.talrero.portal.mech.task.ITaskHelper;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirPrincipalProvider;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.view.IThingView;
import com.talrero.portal.service.socialbpm.comments.ICommentsService;
import com.talrero.portal.service.socialbpm.comments.TaskAttachmentEntry;
import com.talrero.portal.service.socialbpm.comments.TaskCommentEntry;
import com.talrero.portal.service.socialbpm.comments.impl.CommentsService;
import com.talrero.portal.service.socialbpm.comments.impl.CommentsServiceIS;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.ITaskSystem;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommentsMechanics extends ContainerMechanics implements ICommentsMechanics {
	
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Set on the first getPrincipalActors call from the admin user's directory service, then
	 * reused by every later call on this instance.
	 */
	IDirPrincipalProvider m_principalProvider = null;

    /**
     * Library mode is read again on each call, so every request resolves the service instance
     * afresh rather than holding one.
     */
    protected ICommentsService getCommentsService() {
        if (PortalSystem.isLibraryMode()) {
            return CommentsServiceIS.getInstance();
        } else {
            return CommentsService.getInstance();
        }
    }
    
    @Override
    public List<TaskCommentEntry> getTaskCommentsAll(IURI principalUri, int fromIndex, int toIndex, int numberOfComments) throws PortalException {
		// Permissions are recomputed on every call by scanning all task definitions, so the cost
		// grows with the number of definitions.
		List<Integer> taskDefList = getPermittedTaskDefs(principalUri);
		if (taskDefList != null && !taskDefList.isEmpty()) {
			List<Integer> sourceids = null;
			// Passing null source ids leaves the permitted definition ids as the only filter on
			// the query.
			return getCommentsService().getPaginatedTaskCommentsAll(taskDefList, sourceids, fromIndex, toIndex, numberOfComments);
		} else {
			// The message says null, but an empty permitted list also lands here. Both cases
			// return an empty list, not an unfiltered query.
			logger.debug("The list of tasksDefs permitted to view/modify is null for the User: " + principalUri.toString());
		}
		return new ArrayList<>();
	}
   
	@Override
	public List<TaskCommentEntry> getTaskCommentsByTaskTypeId(IURI principalUri, String taskTypeId, int fromIndex, int toIndex, int numberOfCommentsPerTaskId) throws PortalException {
		// The cast assumes the acquired URI is a thing id, because its database id is needed
		// below.
		IThingID taskDefID = (IThingID) PortalSystem.getPortalSystem().acquireURI(taskTypeId);
		if(taskDefID == null) {
			logger.info("cannot acquire URI for taskTypeId: " + taskTypeId);
			return new ArrayList<>();
		}
		int taskDefDbId = taskDefID.getDbID();    
		List<Integer> taskDefList = getPermittedTaskDefs(principalUri);
		// Only a definition whose database id is in the permitted list is queried. For example, if
		// taskTypeId resolves to id 42, a permitted list of [17, 42] passes, while [17] returns an
		// empty list.
		if (taskDefList == null || !taskDefList.contains(taskDefDbId)) {
			logger.debug("The taskDef " + taskTypeId + " is not permitted to view/modify for the User: " + principalUri.toString());
			return new ArrayList<>();
		}
	    return getCommentsService().getPaginatedTaskCommentsByTaskTypeId(taskDefDbId, null, fromIndex, toIndex, numberOfCommentsPerTaskId);
	}
	
	@Override
	public List<TaskCommentEntry> getTaskCommentsByProcessModelId(String processModelId, int fromIndex, int toIndex, int numberOfCommentsPerTaskId) throws PortalException {
	    // TODO add check for userid.
	    return getCommentsService().getPaginatedTaskCommentsByProcessModelId(processModelId, fromIndex, toIndex, numberOfCommentsPerTaskId);
	}

	@Override
	public List<TaskCommentEntry> getTaskComments(int taskId, int fromIndex, int toIndex) throws PortalException {
		return getCommentsService().getTaskComments(taskId, fromIndex, toIndex);
	}
	
	@Override
	public List<TaskAttachmentEntry> getAllTaskAttachments(int taskId, int fromIndex, int toIndex) throws PortalException {
		return getCommentsService().getAllTaskAttachments(taskId, fromIndex, toIndex);
	}
	
	@Override
    public Integer getAllTaskAttachmentsCount(int taskId) throws PortalException {
        return getCommentsService().getAllTaskAttachmentsCount(taskId);
    }


	/**
	 * The start index is fixed at 1, so numberOfTask acts as the end index. For example,
	 * numberOfTask 10 asks for indices 1 to 10.
	 */
	@Override
	public List<TaskCommentEntry> getTaskCommentsAll(IURI principalUri,
			int numberOfTask, int commentsPerTask) throws PortalException {
		return getTaskCommentsAll(principalUri, 1, numberOfTask, commentsPerTask);
	}

	@Override
	public List<TaskCommentEntry> getTaskCommentsByTaskTypeId(IURI principalUri,
			String taskTypeId, int numberOfTask, int commentsPerTask) throws PortalException {
		return getTaskCommentsByTaskTypeId(principalUri, taskTypeId, 1, numberOfTask, commentsPerTask);
	}
	
	/**
	 * A null URI gives null, and a URI that is already a thing id is returned unchanged. Otherwise
	 * the object is looked up, and a directory principal gives its principal id while a thing view
	 * gives its thing id. Any other object gives null.
	 */
	public static IThingID getThingID(IURI uri) throws PortalException {
		if (uri == null)
			return null;

		if (uri instanceof IThingID)
			return (IThingID) uri;

		Object obj = PortalSystem.getPortalSystem().lookup(uri);

		if (obj instanceof IDirPrincipal) {
			IDirPrincipal dirPrincipal = (IDirPrincipal) obj;

			return dirPrincipal.getDirectoryPrincipalID();
		}

		if (obj instanceof IThingView) {
			return ((IThingView) obj).getThingID();
		}

		return null;
	}

    /**
     * Both branches run the same privilege test. Library mode resolves the principal through
     * getThingID and the definitions through the component provider. The other branch uses the
     * ITaskHelper OSGi service for both.
     */
    private List<Integer> getPermittedTaskDefs(IURI principalURI) throws PortalException {
        if (PortalSystem.isLibraryMode()) {
            IThingID principalThingID = getThingID(principalURI);

            IAccessMechanics m_accessMechanics = (IAccessMechanics) getManager().getMechanics("access");

            List<Integer> permittedTaskDefs = new LinkedList<Integer>();
            IThingID taskDefsFolderID = (IThingID) PortalSystem.getPortalSystem().acquireURI("task.definition.storage");
            // listChildren is inherited from the container mechanics and returns the definition
            // ids under the storage folder.
            IThingIDList taskDefsList = listChildren(taskDefsFolderID);
            for (int i = 0; i < taskDefsList.size(); i++) {
                IThingID taskDefID = taskDefsList.getThingID(i);
                ITaskDefinition taskDef = PortalSystem.getComponentProvider(ITaskSystem.class).getTaskDefinitionService().getTaskDefinition(taskDefID);
                // The privilege name is built from the task type id. For example, type "orders" is
                // checked against "orders.privilege.admin".
                String privilegeName = taskDef.getTaskTypeID() + ".privilege.admin";
                IThingID privilegeID = (IThingID) PortalSystem.getPortalSystem().acquireURI(privilegeName);

                boolean granted = false;

                if (privilegeID != null) {
                    // Access is granted when the principal's access to the privilege reports right
                    // 0.
                    granted = m_accessMechanics.getAccessEx(privilegeID, principalThingID).hasRight(0);
                }

                // The viewdata check is reached when the admin privilege is missing or not held.
                if (!granted) {
                    privilegeName = taskDef.getTaskTypeID() + ".privilege.viewdata";
                    privilegeID = (IThingID) PortalSystem.getPortalSystem().acquireURI(privilegeName);

                    // if the functional privilege does not exist, the functional permission check is skipped
                    if (privilegeID == null) {
                        logger.debug(MessageFormat.format("Cannot obtain functional privilege {0}", privilegeName));
                        // So a definition with no viewdata privilege is listed for any principal,
                        // even without admin rights.
                        granted = true;
                    } else {
                        granted = m_accessMechanics.getAccessEx(privilegeID, principalThingID).hasRight(0);
                    }
                }

                if (granted) {
                    // Database ids are collected because the comment queries compare integer
                    // definition ids.
                    permittedTaskDefs.add(taskDefID.getDbID());
                }
            }
            return permittedTaskDefs;
        } else {
            // The ITaskHelper is looked up on each call rather than cached.
            ITaskHelper taskHelper = MWSServiceHelper.lookupOSGIService(ITaskHelper.class);
            IThingID principalThingID = taskHelper.getThingID(principalURI);

            IAccessMechanics m_accessMechanics = (IAccessMechanics) getManager().getMechanics("access");

            List<Integer> permittedTaskDefs = new LinkedList<Integer>();
            IThingID taskDefsFolderID = (IThingID) PortalSystem.getPortalSystem().acquireURI("task.definition.storage");
            IThingIDList taskDefsList = listChildren(taskDefsFolderID);
            for (int i = 0; i < taskDefsList.size(); i++) {
                IThingID taskDefID = taskDefsList.getThingID(i);
                ITaskDefinition taskDef = taskHelper.getTaskDefinitionService().getTaskDefinition(taskDefID);
                String privilegeName = taskDef.getTaskTypeID() + ".privilege.admin";
                IThingID privilegeID = (IThingID) PortalSystem.getPortalSystem().acquireURI(privilegeName);

                boolean granted = false;

                if (privilegeID != null) {
                    granted = m_accessMechanics.getAccessEx(privilegeID, principalThingID).hasRight(0);
                }

                if (!granted) {
                    privilegeName = taskDef.getTaskTypeID() + ".privilege.viewdata";
                    privilegeID = (IThingID) PortalSystem.getPortalSystem().acquireURI(privilegeName);

                    // if the functional privilege does not exist, the functional permission check is skipped
                    if (privilegeID == null) {
                        logger.debug(MessageFormat.format("Cannot obtain functional privilege {0}", privilegeName));
                        granted = true;
                    } else {
                        granted = m_accessMechanics.getAccessEx(privilegeID, principalThingID).hasRight(0);
                    }
                }

                if (granted) {
                    permittedTaskDefs.add(taskDefID.getDbID());
                }
            }
            return permittedTaskDefs;
        }
    }
    
    /**
     * Builds a list of database ids: the principal's own id first, then its roles, then its
     * groups. Ids already present are not added again.
     */
    private List<Integer> getPrincipalActors(IURI principalURI) throws PortalException {
    	List<Integer> result = new ArrayList<Integer>();
    	IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
    	Object obj = dirSystem.lookup(principalURI);
    	// The cast assumes the directory lookup returns a principal.
    	IDirPrincipal principal = (IDirPrincipal)obj;
    	IThingID principalThingID = principal.getDirectoryPrincipalID();
    	if(!result.contains(principalThingID)) {
    		result.add(principalThingID.getDbID());
    	}
        // add all roles of the principal
    	if(m_principalProvider == null) {
    		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
    		IThingID adminUserID = mm.getDefaultContext().getUserService().getAdminUserID();
    		IDirPrincipal adminPrincipal = (IDirPrincipal)dirSystem.lookup(adminUserID);
    		IDirService dirService = dirSystem.getDirectoryServiceFromThingID(adminPrincipal.getDirectoryServiceThingID());
    		m_principalProvider = dirService.getDirPrincipalProvider();
    	}
        IDirPrincipalList roles = m_principalProvider.getRoleMembership(principalURI);
        for (int i = 0; i < roles.size(); i++) {
            IDirPrincipal role = roles.get(i);
            IThingID roleID = role.getDirectoryPrincipalID();
            if(!result.contains(roleID.getDbID())) {
            	result.add(roleID.getDbID());
            }
        }

        // Groups, unlike roles, come from the principal's own directory service.
        IDirService dirService = dirSystem.getDirectoryServiceFromThingID(principal.getDirectoryServiceThingID());
        IDirPrincipalList groups = dirService.getDirPrincipalProvider().getGroupMembership(principal.getURI());
        for (int i = 0; i < groups.size(); i++) {
        	IDirPrincipal group = groups.get(i);
        	IThingID groupID = group.getDirectoryPrincipalID();
        	if(!result.contains(groupID.getDbID())) {
        		result.add(groupID.getDbID());
        	}
        }
        return result;
    }
    
	/**
	 * The taskIds string is passed to the service as it is, without being parsed here.
	 */
	@Override
	public List<TaskAttachmentEntry> getAllTaskAttachments(String taskIds, int fromIndex, int toIndex) throws PortalException {
		return getCommentsService().getAllTaskAttachments(taskIds, fromIndex, toIndex);
	}

	@Override
	public Integer getAllTaskAttachmentsCount(String taskIds) throws PortalException {
		return getCommentsService().getAllTaskAttachmentsCount(taskIds);
	}

	@Override
	public List<TaskCommentEntry> getTaskComments(String taskIds, int fromIndex, int toIndex) throws PortalException {
		return getCommentsService().getTaskComments(taskIds, fromIndex, toIndex);
	}
	
	@Override
	public Integer getTaskCommentsCount(int taskId) throws PortalException {
		return getCommentsService().getTaskCommentsCount(taskId);
	}

	@Override
	public Integer getTaskCommentsCount(String taskIds) throws PortalException {
		return getCommentsService().getTaskCommentsCount(taskIds);
	}
	
}
