/*
 * Strips the Everyone group's access entries from the folders inside each user's private root
 * folder. init takes an admin context, treats every child of the folder.users container as one
 * user's root folder, and hands each to removeEveryoneAccess. That method finds the Everyone group
 * and removes its ACEs from each child of the root folder, except one named "Workspaces". A
 * failure on one user folder is logged at info and the loop moves on. Anything else that fails is
 * logged at warn and swallowed, so init never throws.
 */
package com.talrero.portal.bizPolicy.impl.upgrade;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.access.IAccessPolicy;
import com.talrero.portal.bizPolicy.biz.dir.IDirSystemBizPolicy;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.PortalSystem;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Removes the ACE for the group "Everyone" from all the top level folder in private user folders.  
 */
public class RemoveEveryoneFromUserFolders {

	private static Logger logger = LoggerFactory.getLogger(RemoveEveryoneFromUserFolders.class);

	/**
	 * URI alias resolved through acquireURI to the container holding all users' root folders.
	 */
	final static String FOLDER_USERS = "folder.users";
	final static String SYSADMIN_USER = "/meta/default/user/0000000001";

	public static void init() {
		try {
			IContext context = ContextFactory.acquireAdminContext();
			// The cast assumes the alias resolves to a thing ID; a ClassCastException here falls
			// to the outer catch and ends the run after a warning.
			IThingID usersFolderID = (IThingID) PortalSystem.getPortalSystem().acquireURI(FOLDER_USERS);
			IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
			IContainerMechanics cm = (IContainerMechanics) mm.getMechanics(usersFolderID);

			// get the root folders of all the users
			IThingIDList children = cm.listChildren(usersFolderID);

			// Every direct child is taken to be a user's root folder; no type check is made before
			// processing it.
			for (int i = 0; i < children.size(); i++) {
				IThingID userRootFolderID = children.getThingID(i);

				String userID = userRootFolderID.getThing().getOwnerID().toString();
				if (userID != null) {
					// The per-folder try keeps one failing user folder from stopping the others.
					try {
						removeEveryoneAccess(context, userRootFolderID);

					} catch (Exception e) {
						logger.info("Failed to remove Everyone access from folder: "+userRootFolderID, e);
					}
				}
			}

		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
		}
	}

	/**
	 * For each folder and document within the root folder of a users private
	 * folder, remove the Everyone group
	 * 
	 * @param context
	 * @param folderID
	 * @throws PortalException
	 */
	protected static void removeEveryoneAccess(IContext context, IThingID folderID) 
	throws PortalException {
		
		logger.debug("Removing ''Everyone'' access from: " + folderID);
		// The policies and the Everyone group are looked up again on each call, so once per user
		// root folder.
		IBizPolicyManager bizPolicyManager = PortalSystem.getComponentProvider(IBizPolicyManager.class);
		IAccessPolicy accessPolicy = (IAccessPolicy) bizPolicyManager.getBizPolicy("access");
		IDirSystemBizPolicy dirSystemBizPolicy = (IDirSystemBizPolicy) bizPolicyManager.getBizPolicy("directorysystem");
		IThingID everyoneGroupID = 
			dirSystemBizPolicy.lookupPrincipalByAlias(context, "dir.everyone.group").getDirectoryPrincipalID();
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		IContainerMechanics cm = (IContainerMechanics) mm.getMechanics(folderID);

		// Only the direct children are listed, and the root folder itself is never passed to
		// removeAces.
		IThingIDList children = cm.listChildren(folderID);
		
		// process each child except the Workspaces folder
		for (int i = 0; i < children.size(); i++) {
			IThingID childFolderID = children.getThingID(i);
			String childFolderName = childFolderID.getThing().getName();
			// The match is exact and case-sensitive, so a child named "workspaces" is still
			// processed.
			if (!"Workspaces".equals(childFolderName)) {
				List<IThingID> principalIds = Collections.singletonList(everyoneGroupID);
				accessPolicy.removeAces(context, childFolderID, principalIds, true);
			}
		}
	}
}
