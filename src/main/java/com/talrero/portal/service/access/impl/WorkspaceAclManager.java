/*
 * Manages access control entries for workspace nodes in a JCR repository, building on the parent
 * object ACL manager. It offers a fixed list of four workspace permissions, and its resources look
 * up the owner's icon and display name from the node's "created_by" value. Applying an entry
 * writes it to the workspace and then walks every descendant reached through mws:thing nodes,
 * giving them rights derived from the entry's Modify value. Deleting an entry removes it from the
 * workspace and from those same descendants. The recursive flag callers pass is ignored, since
 * this class always does the tree walk itself.
 */
package com.talrero.portal.service.access.impl;

import com.talrero.caf.faces.data.dir.IPrincipalProvider;
import com.talrero.caf.faces.data.dir.PrincipalModelFactory;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.access.Ace;
import com.talrero.portal.service.access.AceSet;
import com.talrero.portal.service.access.IAclManager;
import com.talrero.portal.service.access.IAclResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Session;

public class WorkspaceAclManager extends MwsObjectAclManager {

	public WorkspaceAclManager() throws Exception {
		super();
	}

	/**
	 * Both getAcePropertyNames and getAcePropertyDescriptors read this array, so a permission
	 * added here shows up in both.
	 */
	static String[] WORKSPACE_PERMISSIONS = new String[] {
		"Read",
		"Modify",
		"Delete",
		"Modify_Permission"
	};
	
	static Map<String, IAclManager.ResultColumnMetadata> RESULT_METADATA = new HashMap<String, IAclManager.ResultColumnMetadata>();
	static {
		RESULT_METADATA.put("resource", new IAclManager.ResultColumnMetadata(true, "label.mws_object.name"));
		RESULT_METADATA.put("info", new IAclManager.ResultColumnMetadata(true, "label.mws_workspace.info"));
	}

	@Override
	public Map<String, IAclManager.ResultColumnMetadata> getResultColumnMetadata() {
		return RESULT_METADATA;
	}


	// -----------------------------------------------------------------------------
	//                   nested class WorkspaceAclResource
	// ---------------------------------------------------------------------------

	static public class WorkspaceAclResource extends MwsObjectAclManager.MwsObjectAclResource {
		public WorkspaceAclResource(Node node) throws Exception {
			super(node);
		}
		/**
		 * The two info keys look up the creator principal from created_by and return null when no
		 * creator is recorded. Link keys always yield null. A PortalException is wrapped as an
		 * ELException so EL callers only see EL exceptions.
		 */
		public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException {
			try {
				if ( "info_icon".equals(propertyKey)) {
					String ownerID = (String) super.getValue("created_by");
					if ( ownerID == null ) return null;
					IPrincipalProvider owner = PrincipalModelFactory.createPrincipalModel(ownerID);
					return owner.getIconURL();
				}
				if ( "info_link".equals(propertyKey) ) {
					return null;
				}
				if ( "resource_link".equals(propertyKey) ) {
					return null;
				}
				if ( "info_name".equals(propertyKey)) {
					String ownerID = (String) super.getValue("created_by");
					if ( ownerID == null ) return null;
					IPrincipalProvider owner = PrincipalModelFactory.createPrincipalModel(ownerID);
					return owner.getDisplayName();
				}
				return super.getValue(propertyKey);
			} catch ( PortalException e ) {
				throw new ELException(e);
			}
		}
	}

	@Override
	protected IAclResource createAclResourceFromNode(Node node) throws Exception {
		return new WorkspaceAclResource(node);
	}
	
	public List<String> getAcePropertyNames(List<String> resourceIDs) throws Exception {
		return Arrays.asList(WORKSPACE_PERMISSIONS);
	}

	@Override
	public List<IAclManager.AcePropertyDescriptor> getAcePropertyDescriptors(List<String> resourceIDs) throws Exception {
		// The inherited field is rebuilt on each call, so earlier results are replaced rather than
		// extended. A single root descriptor for the resource type holds one child per workspace
		// permission.
		acePropertyDescriptors = new ArrayList<IAclManager.AcePropertyDescriptor>();
		IAclManager.AcePropertyDescriptor ad = createAcePropertyDescriptor(resourceType, false, null);
		List<IAclManager.AcePropertyDescriptor> l = new ArrayList<IAclManager.AcePropertyDescriptor>();
		ad.setChildren(l);
		acePropertyDescriptors.add(ad);
		createAclDescriptorList(ad, l, WORKSPACE_PERMISSIONS);
		return acePropertyDescriptors;
	}

	public void deleteAceFromResource(String resourceID, String principalID, boolean recursive) throws Exception {
		// The parent call is given false, so it touches only this node. removeAceFromChildren then
		// clears the descendants.
		super.deleteAceFromResource(resourceID, principalID, false);
		removeAceFromChildren(resourceID, principalID);
	}
	
	public AceSet getAceSetForResource(String resourceID) throws Exception {
		return super.getAceSetForResource(resourceID);
	}

	public void applyAceToResource(String resourceID, Ace aceSet, boolean recursive) throws Exception {
		// A missing Modify counts as 0. The copy keeps the caller's Ace unchanged. Example: given
		// Modify=1 and Delete=0, the workspace gets Delete=0, Create_Container=1 and
		// Create_Item=1.
		Integer modifyRight = aceSet.get("Modify");
		if ( modifyRight == null) modifyRight = 0;
		Ace copy = new Ace(aceSet.getPrincipalID());
		copy.putAll(aceSet);
		copy.put("Create_Container", modifyRight);
		copy.put("Create_Item", modifyRight);
		super.applyAceToResource(resourceID, copy, false);
		// These overrides apply only to descendants. In the example above, each mws:thing child
		// also gets Delete=1 and Portlet_Modify_Properties_User=1.
		copy.put("Delete", modifyRight);
		copy.put("Portlet_Modify_Properties_User", modifyRight);
		applyToChildren(resourceID, copy);
	}
	
	/**
	 * Depth-first: each child is written before its own children. A node that is not mws:thing is
	 * skipped together with its whole subtree.
	 */
	protected void applyToChildren(String resourceID, Ace ace) throws Exception {
		Session session = getJcrSession();
		Node node = session.getNodeByIdentifier(resourceID.toString());
		for ( NodeIterator children = node.getNodes(); children.hasNext(); ) {
			Node child = children.nextNode();
			if ( !child.isNodeType("mws:thing") ) {
				// Skip nodes that are not mws:thing.
				continue;
			}
			String childID = child.getIdentifier();
			super.applyAceToResource(childID, ace, false);
			applyToChildren(childID, ace);
		}
	}
	
	protected void removeAceFromChildren(String resourceID, String principalID) throws Exception {
		Session session = getJcrSession();
		Node node = session.getNodeByIdentifier(resourceID.toString());
		for ( NodeIterator children = node.getNodes(); children.hasNext(); ) {
			Node child = children.nextNode();
			if ( !child.isNodeType("mws:thing") ) {
				// Skip nodes that are not mws:thing.
				continue;
			}
			String childID = child.getIdentifier();
			// Descendants are cleared before the child itself, so removal runs bottom-up.
			removeAceFromChildren(childID, principalID);
			super.deleteAceFromResource(childID, principalID, false);
		}
	}

	
	@Override
	public boolean isSupportAuthScheme() {
		return false;
	}

	@Override
	public boolean isSupportSecurityRealm() {
		return false;
	}

	@Override
	public boolean isCanSetRecursive() {
		// Callers cannot choose recursion, because applying and deleting already reach descendants
		// on their own.
		return false;
	}

}
