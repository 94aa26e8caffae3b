package com.talrero.portal.service.meta2.access;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * One access control entry, giving a principal and the rights it is denied, granted or exclusively
 * assigned.
 */
public interface IAce {

	/**
	 * The ThingID of the user or group that owns this entry.
	 */
	public IThingID getPrincipalID();
	/**
	 * Set the user or group that owns this entry.
	 */
	public void setPrincipalID(IThingID id) throws MetaException;
	
	/**
	 * The rights to be denied for this entry.
	 */
	public IRightSet getDeniedRights();
	/**
	 * Set the rights to be denied for this entry.
	 */
	public void setDeniedRights(IRightSet rights) throws MetaException;
	
	/**
	 * The rights to be granted for this entry.
	 */
	public IRightSet getGrantedRights();
	/**
	 * Set the rights to be granted for this entry.
	 */
	public void setGrantedRights(IRightSet rights) throws MetaException;
	
	/**
	 * The rights to be exclusively assigned for this entry.
	 */
	public IRightSet getExclusiveRights();
	/**
	 * Set the rights to be exclusively assigned for this entry.
	 */
	public void setExclusiveRights(IRightSet rights) throws MetaException;
}
