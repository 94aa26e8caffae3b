package com.talrero.caf.faces.data.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IDirSystemMechanics;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

/**
 * Creates the user, group or role model for a principal.
 */
public class PrincipalModelFactory
{
	/**
	 * The model for the principal with this URI (a directory URI, thing ID or alias), or null when
	 * the directory does not know it.
	 */
	public static IPrincipalProvider createPrincipalModel(String principalURI) throws PortalException
	{
		if (principalURI == null || principalURI.length() == 0)
		{
			return null;
		}
		// A PortalException from here makes createPrincipalModelFromID fall back to the user ID
		// lookup.
		IURI uri = PortalSystem.getPortalSystem().acquireURI(principalURI);
		if (uri == null)
		{
			return null;
		}
		IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
		Object found = dirSystem.lookup(uri);
		// Anything found that is not a directory principal, null included, gives null.
		return (found instanceof IDirPrincipal) ? createPrincipalModel((IDirPrincipal) found) : null;
	}

	/**
	 * The model for a principal given by URI, or else by user ID (for example a login name).
	 */
	public static IPrincipalProvider createPrincipalModelFromID(String principalID) throws PortalException
	{
		if (principalID == null || principalID.length() == 0)
		{
			return null;
		}
		IPrincipalProvider model = null;
		try
		{
			// Tried as a URI first; a failure or an unknown principal falls through to the ID
			// lookup.
			model = createPrincipalModel(principalID);
		}
		catch (PortalException e)
		{
			// not a URI; looked up as a user ID below
		}
		if (model == null)
		{
			IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
			IDirSystemMechanics dirMechanics = (IDirSystemMechanics) mm.getMechanics("directorysystem");
			// The lookup may return null, which the overload below turns into null.
			model = createPrincipalModel(dirMechanics.lookupPrincipalByID(principalID, 0));
		}
		return model;
	}

	/**
	 * Type 0 gives a UserModel, 1 a GroupModel and 2 a RoleModel; null for a null principal.
	 */
	public static IPrincipalProvider createPrincipalModel(IDirPrincipal principal) throws PortalException
	{
		if (principal == null)
		{
			return null;
		}
		PrincipalModel model;
		// Principal types other than these three give null rather than a model.
		switch (principal.getType())
		{
			case IDirConstants.USER_TYPE:
				model = new UserModel();
				break;
			case IDirConstants.GROUP_TYPE:
				model = new GroupModel();
				break;
			case IDirConstants.ROLE_TYPE:
				model = new RoleModel();
				break;
			default:
				return null;
		}
		// Only the URI is copied; everything else is read lazily from the directory.
		model.setPrincipalURI(principal.getURI());
		return model;
	}
}
