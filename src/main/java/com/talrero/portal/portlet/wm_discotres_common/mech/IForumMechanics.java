package com.talrero.portal.portlet.wm_discotres_common.mech;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.thing.IThingID;

// All method calls are assumed to occur in a multithreaded (concurrent) environment
public interface IForumMechanics {
	// determine if the user is an administrator
	// - behavior is unspecified if thing is not an instance of a Category or Forum
	public boolean isAdministrator(IThingID user, IThingID thing) throws PortalException;
	// determine if the user is a moderator
	// - behavior is unspecified if thing is not an instance of a Category or Forum
	public boolean isModerator(IThingID user, IThingID thing) throws PortalException;
	// determine if the user is a contributor
	// - behavior is unspecified if thing is not an instance of a Category or Forum
	public boolean isContributor(IThingID user, IThingID thing) throws PortalException;

	/**
	 * These overloads classify a right set that has already been obtained, so they need no user or
	 * thing lookup.
	 */
	public boolean isAdministrator(IRightSet rightSet) throws PortalException;
	public boolean isModerator(IRightSet rightSet) throws PortalException;
	/**
	 * The shown right sets nest, so a moderator's set also satisfies the contributor rights and an
	 * administrator's satisfies both. Callers should test the highest role first when they need
	 * one label.
	 */
	public boolean isContributor(IRightSet rightSet) throws PortalException;

	// get a friendly label for the user
	public String getFriendlyUserName(IThingID user) throws PortalException;
}
