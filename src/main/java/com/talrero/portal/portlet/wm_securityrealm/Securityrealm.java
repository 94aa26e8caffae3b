/*
 * Portlet bean for a security realm that keeps its name, description, type ID and policy provider
 * IDs as string properties in the bean's property store and lists the realm's objects through the
 * access policy. Setters write straight to the store; the policy provider getters turn an empty or
 * missing value into null, so callers see one case for unset.
 */
package com.talrero.portal.portlet.wm_securityrealm;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.access.IAccessPolicy;
import com.talrero.portal.framework.portlet.beans.JspPortletBean;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.PortalSystem;

import org.slf4j.Logger;

public class Securityrealm extends JspPortletBean {
	private static final long serialVersionUID = 8353191789401554234L;
	/**
	 * Logger under the directory and securityrealm categories, used only for the debug traces of a
	 * null or empty policy provider ID.
	 */
	private Logger logger = LoggingUtils.getLogger(getClass(), "directory",
			"securityrealm");

	public static final String PROPERTY_NAME = "name";
	public static final String PROPERTY_DESCRIPTION = "description";
	public static final String PROPERTY_POLICYPROVIDERID = "policyProviderID";
	public static final String PROPERTY_POLICYPROVIDERCONFIGID = "policyProviderConfigID";
	public static final String PROPERTY_XTYPEID = "xtypeID";

	/**
	 * Each getter passes null as the default, so an unset property comes back as null.
	 */
	public String getName() {
		return getPropertyAsString(PROPERTY_NAME, null);
	}

	public String getXtypeID() {
		return getPropertyAsString(PROPERTY_XTYPEID, null);
	}

	public void setName(String value) {
		setProperty(PROPERTY_NAME, value);
	}

	public String getDescription() {
		return getPropertyAsString(PROPERTY_DESCRIPTION, null);
	}

	public void setDescription(String value) {
		setProperty(PROPERTY_DESCRIPTION, value);
	}

	public IListView<IView> listSecurityRealmObjects()
			throws PortalException {
		// Fetches the business policy registered as access and casts it, so the cast throws
		// ClassCastException if that policy is not an IAccessPolicy. The listing is scoped by this
		// portlet's context and thing ID.
		IBizPolicyManager bpm = PortalSystem
				.getComponentProvider(IBizPolicyManager.class);
		IAccessPolicy accessPolicy = (IAccessPolicy) bpm
				.getBizPolicy("access");
		return accessPolicy.listSecurityRealmObjects(
				this.getPortletContext(), this.getPortletThingID());
	}

	public void setPolicyProviderID(String value) {
		// A null value is logged at debug level but is still passed to setProperty.
		if (value == null) {
			logger.debug("Securityrealm setPolicyProviderID policyProviderID = "
					+ value);
		}
		setProperty(PROPERTY_POLICYPROVIDERID, value);
	}

	/**
	 * Returns the policy provider ID as a String, or null if it is empty.
	 */
	public String getPolicyProviderID() throws PortalException {

		String strValue = getPropertyAsString(
				PROPERTY_POLICYPROVIDERID, null);

		if (StringTools.isEmpty(strValue)) {
			logger.debug("Securityrealm getPolicyProviderID policyProviderID = "
					+ strValue);
			return null;
		}

		return strValue;
	}

	public void setPolicyProviderConfigID(String value) {
		setProperty(PROPERTY_POLICYPROVIDERCONFIGID, value);
	}

	/**
	 * Returns the policy provider config ID as a String, or null if it is empty.
	 */
	public String getPolicyProviderConfigID() throws PortalException {
		String strValue = getPropertyAsString(
				PROPERTY_POLICYPROVIDERCONFIGID, null);

		if (StringTools.isEmpty(strValue)) {
			return null;
		}

		return strValue;
	}

}
