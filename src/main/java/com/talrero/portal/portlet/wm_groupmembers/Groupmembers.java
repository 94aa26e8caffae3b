/*
 * A JSP portlet bean that shows and edits the members of one group named by the principalURI
 * property. getPrincipalURI resolves that property once and caches the result in m_principalURI
 * until release clears it. Views read members through the group's principal mechanics, and
 * getCanEdit asks the group's directory service mechanics whether the current user may change
 * them. SetMembers compares the current members with the submitted members property, removes the
 * dropped ones, adds the new ones through the directory's business policy, then points the
 * controller back to the finish URL.
 */
package com.talrero.portal.portlet.wm_groupmembers;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.dir.IDirServiceBizPolicy;
import com.talrero.portal.framework.portlet.beans.JspPortletBean;
import com.talrero.caf.common.ListTools;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IDirServiceMechanics;
import com.talrero.portal.mech.dir.IPrincipalMechanics;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists users and groups that are members of a specified group.
 */
public class Groupmembers extends JspPortletBean
{
	/** Needed for serializability. */
	private static final long	serialVersionUID	= -4768166788275410688L;

	/**
	 * Property keys read by getPrincipalURI and SetMembers; the descriptor bundle names the same
	 * principalURI preference.
	 */
	public static final String	PROPERTY_PRINCIPAL_URI	= "principalURI";
	public static final String	PROPERTY_MEMBERS	    = "members";

	/**
	 * Cached group URI, filled lazily by getPrincipalURI and cleared by release.
	 */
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
	 * Applies the difference between the stored and submitted members. Example: stored [A, B] and
	 * submitted [B, C] remove A, add C and leave B untouched.
	 */
	public void SetMembers() throws PortalException
	{
		IURI principalUri = getPrincipalURI();
		IDirPrincipal principal = (IDirPrincipal) PortalSystem.getPortalSystem()
				.lookup(principalUri);
		IThingID directoryId = principal.getDirectoryServiceThingID();
		IBizPolicyManager bpm = PortalSystem
				.getComponentProvider(IBizPolicyManager.class);
		IDirServiceBizPolicy dsbp = (IDirServiceBizPolicy) bpm.getBizPolicy(directoryId);
		// Read before any change, because both loops compare against the membership as it was.
		List<IURI> oldIds = getGroupMemberIDs();
		List<Object> newIds = ListTools.objectToList(getProperty(PROPERTY_MEMBERS));
		// String entries are replaced in place by acquired IURIs, so contains() below compares
		// IURI values with those from getGroupMemberIDs.
		for (int i=0; i<newIds.size(); ++i) {
			Object o = newIds.get(i);
			if (o instanceof String) {
				String uri = (String) o;
				IURI membershipId = PortalSystem.getPortalSystem().acquireURI(uri);
				newIds.set(i, membershipId);
			}
		}
		for (int i=0; i<oldIds.size(); ++i) {
			IURI memberId = oldIds.get(i);
			if (!newIds.contains(memberId)) {
				// Argument order is member first, then group.
				dsbp.removePrincipalFromGroup(getPortletContext(), memberId, principalUri );
			}
		}
		for (int i=0; i<newIds.size(); ++i) {
			// The cast expects every entry that was not a string to already be an IURI.
			IURI memberId = (IURI) newIds.get(i);
			if (!oldIds.contains(memberId)) {
				dsbp.addPrincipalToGroup(getPortletContext(), memberId, principalUri );
			}
		}
		getControllerBean().setReturnUrl(getFinishUrl());
	}

	/**
	 * Returns the group URI only when its mechanics are IPrincipalMechanics. Otherwise the field
	 * is reset to null, so the next call resolves the property again.
	 */
	public IURI getPrincipalURI() throws PortalException
	{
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

	/**
	 * Goes from the principal to its directory service thing ID, then to that ID's mechanics, and
	 * asks whether the current user may modify this group's members.
	 */
	public boolean getCanEdit() throws PortalException {
		IURI principalUri = getPrincipalURI();
		IDirPrincipal principal = (IDirPrincipal) PortalSystem.getPortalSystem()
				.lookup(principalUri);
		IThingID directoryId = principal.getDirectoryServiceThingID();
		IMechanicsManager mm = PortalSystem
				.getComponentProvider(IMechanicsManager.class);
		IDirServiceMechanics dsm = (IDirServiceMechanics) mm.getMechanics(directoryId);
		return dsm.canModifyGroupMembers(getPortletContext().getUserID(), principalUri );
	}

	public IDirPrincipalList getGroupMembers() throws PortalException
	{
		IURI principalUri = getPrincipalURI();
		IMechanicsManager mm = PortalSystem
				.getComponentProvider(IMechanicsManager.class);
		IPrincipalMechanics pm = (IPrincipalMechanics) mm.getMechanics(principalUri);
		return pm.getMembers(principalUri);
	}

	/**
	 * Builds member URIs for SetMembers to compare. A view with no URI of its own contributes its
	 * directory URI instead, so every listed member yields one entry.
	 */
	public List<IURI> getGroupMemberIDs() throws PortalException {
		IDirPrincipalList list = getGroupMembers();
		List<IURI> ids = new ArrayList<IURI>(list.size());
		for (int i=0; i<list.size(); ++i) {
			IView view = (IView) list.get(i);
			if (view.getURI() == null) {
				ids.add(((IDirPrincipal)view).getDirectoryURI());
			} else {
				ids.add(view.getURI());
			}
		}
		return ids;
	}

	/**
	 * Returns two entries: the fixed directory root path, then the group's directory service ID as
	 * a string. The capacity of 16 only sizes the backing array.
	 */
	public List<String> getAvailableStart() throws PortalException {
		IURI principalUri = getPrincipalURI();
		IDirPrincipal principal = (IDirPrincipal) PortalSystem.getPortalSystem()
				.lookup(principalUri);
		IThingID directoryId = principal.getDirectoryServiceThingID();
		List<String> stack = new ArrayList<String>(16);
		stack.add("/directory/directory.system.root");
		stack.add(directoryId.toString());
		return stack;
	}
}
