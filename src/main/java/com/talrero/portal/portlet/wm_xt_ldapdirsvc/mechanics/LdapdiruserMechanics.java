/*
 * Resolves list-display properties of LDAP directory users for the portal's user mechanics, and is
 * registered as an OSGi user mechanics component. A uid request is answered from the
 * LdapDirUserView or from the principal name. First and last names are read straight from the
 * directory, using the attribute names in the service's LdapDirConfig. A name request is mapped to
 * the configured full-name attribute before the parent lookup runs, and falls back to the uid when
 * that lookup is blank.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.mechanics;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.dir.IUserMechanics;
import com.talrero.portal.mech.dir.impl.UserMechanics;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.LdapDirConfig;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.view.LdapDirUserView;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(
        service = { IUserMechanics.class, IMechanics.class },
        property = { "name:String=wm_xt_ldapdirsvc", "category:String=wm_xt_ldapdirsvc"
            , "type:String=user"
                 },
        immediate = true
)
public class LdapdiruserMechanics extends UserMechanics  {

	// Directory file logger
	private Logger dirLogger = LoggerFactory.getLogger("directory");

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


    /**
     * Override to check for uid.
     *
     * @see com.talrero.portal.mech.dir.impl.UserMechanics#getListProperty(com.talrero.portal.service.view.IView, java.lang.String)
     */
	@Override
	public String getListProperty(IView modelObject, String property) throws PortalException
	{
		// The requested name is kept because the name branch overwrites property with an attribute
		// name, and the blank-result fallback below must still test what the caller asked for.
		String requestedProperty = property;

		// Matching is case-insensitive, so UID or Uid also take this branch; it returns at once
		// and never reaches the parent lookup.
		if ("uid".equalsIgnoreCase(property)) {
			IDirPrincipal dirPrincipal = (IDirPrincipal) modelObject;

			String uid = null;
			if (dirPrincipal instanceof LdapDirUserView) {
				uid = ((LdapDirUserView) dirPrincipal).getUID();
			} else {
				dirLogger.info(dirPrincipal + " is not LdapDirUserView. Retrieve principal name instead of uid.");
				uid = dirPrincipal.getName();
			}
			return uid;
		} else if ("name".equalsIgnoreCase(property)) {
			IDirPrincipal dirPrincipal = (IDirPrincipal) modelObject;
			IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
			IDirService dirService = dirSystem.getDirectoryServiceFromThingID(dirPrincipal.getDirectoryServiceThingID());
			// The cast assumes the principal's directory service is configured with an
			// LdapDirConfig; any other config type throws ClassCastException.
			LdapDirConfig ldapDirConfig = (LdapDirConfig) dirService.getDirConfig();
			property = ldapDirConfig.getFullName();
		} else if ("firstName".equalsIgnoreCase(property) || "lastName".equalsIgnoreCase(property)) {
			IDirPrincipal dirPrincipal = (IDirPrincipal) modelObject;
			IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
			IDirService dirService = dirSystem.getDirectoryServiceFromThingID(dirPrincipal.getDirectoryServiceThingID());
			LdapDirConfig ldapDirConfig = (LdapDirConfig) dirService.getDirConfig();
			property = "firstName".equalsIgnoreCase(property) ? ldapDirConfig.getFirstName() : ldapDirConfig.getLastName();
			String attribute = "";
			// The value is fetched from the directory service by the principal's URI, so the
			// parent lookup is not used for first and last names.
			Object ldapAttribute = dirService.getAttribute(dirPrincipal.getDirectoryURI(), property);
			// Binary attribute values are decoded as UTF-8 bytes, a String value is used as is,
			// and a missing (null) value is returned as an empty string.
			if (ldapAttribute instanceof byte[]) {
				byte[] byteArray = (byte[]) ldapAttribute;
				try {
					attribute = new String(byteArray, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					throw new PortalException(e);
				}
			} else {
				attribute = (String) ldapAttribute;
			}
			if (attribute == null) return "";
			return attribute;
		}

		// Property is not uid, firstName or lastName; a name request uses the configured full name attribute.
		String result = super.getListProperty(modelObject, property);

		// If the super returned blank for the name property of the view,
		// try it with the uid instead.
		if ( "name".equalsIgnoreCase(requestedProperty) &&
			 StringTools.isEmpty(result) )
		{
			// The recursion stops after one step because uid is handled at the top and returns
			// directly; for example, a user whose full-name attribute is empty is listed by uid
			// instead.
			result = getListProperty(modelObject, "uid");
		}

		return result;

	}

}
