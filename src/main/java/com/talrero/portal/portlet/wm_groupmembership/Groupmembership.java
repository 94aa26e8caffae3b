/*
 * A JSP portlet bean that shows and edits which groups one principal belongs to, mirroring
 * Groupmembers with roles reversed. getPrincipalURI caches the resolved principalURI property
 * until release. getGroupMembershipIDs lists the groups and also stores the list's exceptions map,
 * which getExceptions later turns into a warning, so that call must come first. SetMembership
 * compares the current groups with the submitted membership property, then removes and adds
 * through the business policy registered as "directoryservice".
 */
package com.talrero.portal.portlet.wm_groupmembership;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.dir.IDirServiceBizPolicy;
import com.talrero.portal.framework.portlet.beans.JspPortletBean;
import com.talrero.caf.common.ListTools;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IDirServiceMechanics;
import com.talrero.portal.mech.dir.IPrincipalMechanics;
import com.talrero.portal.portlet.wm_groupmembership.resources.GroupmembershipResources;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Display and editor page to set the groups a principal is a member of.
 */
public class Groupmembership extends JspPortletBean
{
	/** Needed for serializability. */
	private static final long	serialVersionUID	= 449211353071009994L;

	public static final String	PROPERTY_PRINCIPAL_URI	= "principalURI";
	public static final String	PROPERTY_MEMBERSHIP	    = "membership";

	protected IURI	m_principalURI	= null;

	/**
     * Release anything we might be holding onto.
     */
    public void release()
    {
        m_principalURI = null;
        
        super.release();
    }
	
	/**
	 * Example: current groups [G1, G2] and submitted [G2, G3] remove the principal from G1, add it
	 * to G3 and leave G2 as is.
	 */
	public void SetMembership() throws PortalException
	{
		IURI principalUri = getPrincipalURI();
		IBizPolicyManager bpm = PortalSystem
				.getComponentProvider(IBizPolicyManager.class);
		// The policy is fetched by this fixed name, not by the principal's directory ID.
		IDirServiceBizPolicy dsbp = (IDirServiceBizPolicy) bpm.getBizPolicy("directoryservice");
		List<IURI> oldIds = getGroupMembershipIDs();
		List<Object> newIds = ListTools.objectToList(getProperty(PROPERTY_MEMBERSHIP));
		// String entries become IURIs in place so contains() matches the IURIs from
		// getGroupMembershipIDs.
		for (int i=0; i<newIds.size(); ++i) {
			Object o = newIds.get(i);
			if (o instanceof String) {
				String uri = (String) o;
				IURI membershipId = PortalSystem.getPortalSystem().acquireURI(uri);
				newIds.set(i, membershipId);
			}
		}
		for (int i=0; i<oldIds.size(); ++i) {
			IURI membershipId = oldIds.get(i);
			if (!newIds.contains(membershipId)) {
				// The principal is the member and each membership ID is the group, the reverse of
				// the roles in Groupmembers.
				dsbp.removePrincipalFromGroup(getPortletContext(), principalUri, membershipId );
			}
		}
		for (int i=0; i<newIds.size(); ++i) {
			IURI membershipId = (IURI) newIds.get(i);
			if (!oldIds.contains(membershipId)) {
				dsbp.addPrincipalToGroup(getPortletContext(), principalUri, membershipId );
			}
		}
	}

	/**
	 * A URI whose mechanics are not IPrincipalMechanics is dropped back to null, so the next call
	 * resolves it again.
	 */
	public IURI getPrincipalURI() throws PortalException {
		if (m_principalURI == null)
		{
			String uri = getPropertyAsString(PROPERTY_PRINCIPAL_URI);
			m_principalURI = PortalSystem.getPortalSystem().acquireURI(uri);
			// ensure that the acquired uri is associated to a principal mechanics
			if (m_principalURI != null)
			{
				IMechanicsManager mm = PortalSystem
						.getComponentProvider(IMechanicsManager.class);
				IMechanics m = mm.getMechanics(m_principalURI);
				if (!(m instanceof IPrincipalMechanics)) {
					m_principalURI = null;
				}
			}
		}
		return m_principalURI;
	}

	public boolean getCanEdit() throws PortalException {
		IURI principalUri = getPrincipalURI();
		IDirPrincipal principal = (IDirPrincipal) PortalSystem.getPortalSystem()
				.lookup(principalUri);
		IThingID directoryId = principal.getDirectoryServiceThingID();
		IMechanicsManager mm = PortalSystem
				.getComponentProvider(IMechanicsManager.class);
		IMechanics mech = mm.getMechanics(directoryId);
		// Returns false when the directory's mechanics are not directory service mechanics,
		// instead of casting blindly.
		if (mech instanceof IDirServiceMechanics) {
			IDirServiceMechanics dsm = (IDirServiceMechanics) mech;
			return dsm.canModifyPrincipalMembership(
					getPortletContext().getUserID(), principalUri );
		}
		return false;
	}
	
	public IDirPrincipalList getGroupMembership() throws PortalException {
		IURI principalUri = getPrincipalURI();
		IMechanicsManager mm = PortalSystem
				.getComponentProvider(IMechanicsManager.class);
		IPrincipalMechanics pm = (IPrincipalMechanics) mm.getMechanics(principalUri);
		return pm.getGroupMembership(principalUri);
	}

	/**
	 * Exceptions map from the last membership list, set only by getGroupMembershipIDs.
	 */
	private Map<String, String> map;
	
	public List<IURI> getGroupMembershipIDs() throws PortalException {
		IDirPrincipalList list = getGroupMembership();
		if (list != null) {
		    // Stored for getExceptions, which reads it without fetching the list again.
		    map = list.getExceptions();
		}
		List<IURI> ids = new ArrayList<IURI>(list.size());
		for (int i=0; i<list.size(); ++i) {
			IView view = (IView) list.get(i);
			IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class, "directory");
			Object obj = dirSystem.lookup(view.getURI());
			// A group the "directory" system can no longer look up is left out of the old list, so
			// SetMembership will not remove the principal from it.
			if (obj != null) {
				ids.add(view.getURI());
			}
		}
		return ids;
	}
	
	/**
	 * Formats the "ldap.exceptions" message with the string form of the map's key set as its only
	 * argument; returns an empty string when the map is empty.
	 */
	public String getExceptions() throws PortalException {
	    if (!map.isEmpty()) {
	        String warnMsg = PortalSystem.localizeMessage(
	                GroupmembershipResources.class, "ldap.exceptions", new Object[] {
	                map.keySet().toString() }, false);
	             return warnMsg;
	    }
	    return "";
	}
	
	public List<String> getAvailableStart() throws PortalException {
		IURI principalUri = getPrincipalURI();
		IDirPrincipal principal = (IDirPrincipal) PortalSystem.getPortalSystem()
				.lookup(principalUri);
		IThingID directoryId = principal.getDirectoryServiceThingID();
		List<String> stack = new ArrayList<String>(16);
		stack.add("/directory/directory.system.root");
		stack.add(directoryId.toString());
		// The third entry is the directory ID plus "/groups"; for example, an ID string "D" gives
		// "D/groups".
		stack.add(directoryId.toString()+"/groups");
		return stack;
	}
}
