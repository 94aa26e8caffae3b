/*
 * Mechanics component for the wm_xt_sysdirgroup type, registered as a group, basic and general
 * mechanics service. Storage-level behaviour comes from BasicMechanics. Every directory-group
 * operation (views, links, icons, principal ID and URI conversion, membership lists, access checks
 * and membership events) is forwarded to a GroupMechanics instance the component creates itself.
 * Local logic is limited to three things: mapping the list property "name" to the group-name
 * property, refusing deletion of the item matching the everyone-group URI, and raising a DN-change
 * event.
 */
package com.talrero.portal.portlet.wm_xt_sysdirgroup.mechanics;

import com.talrero.portal.PortalException;
import com.talrero.portal.event.dir.IDirPrincipalDNUpdationEvent;
import com.talrero.portal.event.dir.impl.DirPrincipalDNUpdationEvent;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.dir.IGroupMechanics;
import com.talrero.portal.mech.dir.impl.GroupMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.impl.BasicMechanics;
import com.talrero.portal.portlet.wm_xt_sysdirgroup.SysdirgroupThing;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Immediate activation starts the component as soon as its dependencies are satisfied; the name
 * and category properties both carry the type name.
 */
@Component(
		service={IGroupMechanics.class,IBasicMechanics.class,IMechanics.class}
		,property={ "name:String=" + "wm_xt_sysdirgroup","category:String=wm_xt_sysdirgroup"}
		,immediate=true
		)
public class SysdirgroupMechanics extends BasicMechanics  implements IGroupMechanics {
	// Created in the constructor and never replaced, so every delegated call on this component
	// goes to the same GroupMechanics.
	private final IGroupMechanics m_groupMechanics;
	public SysdirgroupMechanics(){
		m_groupMechanics = new GroupMechanics();
	}

	// Adds nothing to the base activation; the override exists only to carry the activation
	// annotation.
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {   
		super.activate(config);
	}

	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}	
	
	// Any case of "name", such as "Name" or "NAME", is read from the groupName property; any other
	// property name passes through unchanged.
	public String getListProperty(IView view, String property) throws PortalException
	{
		if ("name".equalsIgnoreCase(property))
		{
			property = SysdirgroupThing.PROPERTY_GROUPNAME;
		}
		return super.getListProperty(view, property);
	}
	// Each method from here to the membership events forwards its arguments directly to the group
	// mechanics delegate and returns its result.
	public IView view(IURI itemId) throws PortalException { return m_groupMechanics.view(itemId); }
	public IView view(IURI itemId, IThingID userId) throws PortalException { return m_groupMechanics.view(itemId, userId); }
	public String getLink (IURI itemId, String type) throws PortalException { return m_groupMechanics.getLink(itemId, type); }
	public IThingID getPrincipalThingID(IURI principalURI) throws PortalException { return m_groupMechanics.getPrincipalThingID(principalURI);}
	public IURI getPrincipalURI(IThingID principalThingID) throws PortalException {return m_groupMechanics.getPrincipalURI(principalThingID);}
	public IDirPrincipalList getGroupMembership(IURI principalURI) throws PortalException { return m_groupMechanics.getGroupMembership(principalURI); }
	public IDirPrincipalList getRoleMembership(IURI principalURI) throws PortalException { return m_groupMechanics.getRoleMembership(principalURI); }
	public IDirPrincipalList getMembers(IURI principalURI) throws PortalException { return m_groupMechanics.getMembers(principalURI); }
	public boolean hasAccess(IThingID userID, IURI principalURI) throws PortalException { return m_groupMechanics.hasAccess(userID, principalURI); }
	public void checkAccess(IThingID userID, IURI principalURI) throws PortalException, PortalAccessException {m_groupMechanics.checkAccess(userID, principalURI); }
	public String getIcon (IURI itemId, String type) throws PortalException { return m_groupMechanics.getIcon(itemId, type); }
	public void fireRoleMembershipEvent(IThingID userID, IURI principalURI, IDirPrincipalList origPrincipalList, IDirPrincipalList newPrincipalList) throws PortalException {
		m_groupMechanics.fireRoleMembershipEvent(userID, principalURI, origPrincipalList, newPrincipalList);
		}
	public void fireRoleMembershipEvent(IThingID userID, IURI principalURI, IDirPrincipalList origPrincipalList, IDirPrincipalList newPrincipalList,int Action) throws PortalException {
		m_groupMechanics.fireRoleMembershipEvent(userID, principalURI, origPrincipalList, newPrincipalList);
	}

	public void fireGroupMembershipEvent(IThingID userID, IURI principalURI, IDirPrincipalList origPrincipalList, IDirPrincipalList newPrincipalList) throws PortalException {
		m_groupMechanics.fireGroupMembershipEvent(userID, principalURI, origPrincipalList, newPrincipalList);
	}
	public void fireGroupMembershipEvent(IThingID userID, IURI principalURI, IDirPrincipalList origPrincipalList, IDirPrincipalList newPrincipalList,int newAction) throws PortalException {
		m_groupMechanics.fireGroupMembershipEvent(userID, principalURI, origPrincipalList, newPrincipalList);
	}
	// The everyone-group URI is acquired on every call. When itemId equals it, the result is false
	// without checking the user; otherwise BasicMechanics decides.
	public boolean canDelete(IThingID itemId, IThingID userId) throws PortalException{
		IURI everyoneGroupURI = PortalSystem.getPortalSystem().acquireURI("dir.everyone.group");
			
		if(itemId.equals(everyoneGroupURI))
		{
			return false;
		}
		return super.canDelete(itemId, userId);	
	}
	
	/*
	 * This method fires an event to all the registered components which implement IDirPrincipalDNUpdationListener interface.
	 * Any component that is interested in getting notified automatically when a group principal is updated, should implement
	 * the IDirPrincipalDNUpdationListener interface
	 */
	public void fireDNUpdationEventEvent(String oldDN, String newDN, boolean isUpdationRequired) throws PortalException {
		// The event is built from the old DN, the new DN and the flag, then raised at once;
		// nothing is returned, and any failure comes from raise.
		IDirPrincipalDNUpdationEvent event = new DirPrincipalDNUpdationEvent(oldDN, newDN, isUpdationRequired);
		event.raise();
	}
	
}
