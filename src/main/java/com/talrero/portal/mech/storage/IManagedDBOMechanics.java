/*
 * Declares two table-creation callbacks, each given a URI and an ensure flag, which may fail with
 * PortalException.
 */
package com.talrero.portal.mech.storage;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IURI;

public interface IManagedDBOMechanics {

	public void doBeforeCreateDBOTables(IURI idFrom, boolean ensure) throws PortalException;

	public void doAfterCreateDBOTables(IURI idFrom, boolean ensure) throws PortalException;

}
