/*
 * Gives directory commands a shared helper that finds the principal-attribute mechanics for a
 * principal by falling back through a fixed order of mechanics lookups.
 */
package com.talrero.portal.bizPolicy.command.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.dir.IPrincipalAttributeMechanics;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

public abstract class DirCommand extends Command 
{
	protected IPrincipalAttributeMechanics getPrincipalAttributeMechanics(
			IURI principalURI, IThingID principalAttributeProviderID) throws PortalException {
		// With no provider ID given, the principal's directory service ID is used instead; the
		// lookup result is cast to IDirPrincipal, so the URI must resolve to one.
		if (principalAttributeProviderID == null) {
			IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
			IDirPrincipal dirPrincipal = (IDirPrincipal) dirSystem.lookup(principalURI);
			principalAttributeProviderID = dirPrincipal.getDirectoryServiceThingID();
		}
		// Order: attribute mechanics for the provider, then the provider's own mechanics, then
		// general attribute mechanics; the last is cast without checking its type.
		IMechanics mechanics = getMechanics("principalattribute", principalAttributeProviderID);//$NON-NLS-1$
		if (mechanics instanceof IPrincipalAttributeMechanics)
			return (IPrincipalAttributeMechanics)mechanics;
		
		mechanics = getMechanics(principalAttributeProviderID);
		if (mechanics instanceof IPrincipalAttributeMechanics)
			return (IPrincipalAttributeMechanics)mechanics;
		
		return (IPrincipalAttributeMechanics)getMechanics("principalattribute");//$NON-NLS-1$
	}
}
