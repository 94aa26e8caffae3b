/*
 * Supports the login portlet's page. It works out the form action URL, collects posted parameters
 * other than credentials for re-sending, and reports remember-me, SAML single sign-on, TOTP and
 * password-change state. getAction clears the isSysAdmin and changePassSuccess session attributes,
 * and changeSysAdminPass and changePassSuccess read those attributes. Calling getAction first
 * therefore makes both report false until something sets the attributes again. The TOTP config
 * service is looked up once and then cached in a field.
 */
package com.talrero.portal.portlet.impl.wm_login;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.servlet.MultipartUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.auth.AuthInfo;
import com.talrero.portal.framework.auth.IAuthInfo;
import com.talrero.portal.framework.auth.totp.ITOTPConfigService;
import com.talrero.portal.framework.auth.totp.ITOTPConfiguration;
import com.talrero.portal.framework.portlet.beans.JspPortletBean;
import com.talrero.portal.framework.presentation.PresentationData;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Login extends JspPortletBean {
	private static final long serialVersionUID = 6033011724897247249L;
	public static final String PROPERTY_LOGINTARGET = "loginTarget";
	public static final String PROPERTY_ALLOWREQUESTOVERRIDE = "allowRequestOverride";
	public static final String ALIAS_REMEMBER_ME_LOGIN_PAGE = "RememberMeLoginPage";
	public static final String PROPERTY_ALLOWAUTOCOMPLETE = "allowAutoComplete";

	// init logger
	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Read before falling back to a lookup by alias in the SAML checks.
	 */
	private IPortletBean samlBean;
	/**
	 * Filled on the first successful lookup in isTotpEnabled and reused on later calls.
	 */
	private ITOTPConfigService configService;

	public boolean isRememberMe() throws PortalException {
		PresentationData pdo = PresentationData.getPresentationData(getRequest());
		IURI rememberMeLoginPage = PortalSystem.getPortalSystem().acquireURI(ALIAS_REMEMBER_ME_LOGIN_PAGE);
		// False when the alias does not resolve, or when the current page is a different resource.
		return rememberMeLoginPage != null && rememberMeLoginPage.equals(pdo.getResourceURI());
	}

	public String getLoginTarget() {
		return getPropertyAsString(PROPERTY_LOGINTARGET);
	}

	public void setLoginTarget(String value) {
		setProperty(PROPERTY_LOGINTARGET, value);
	}

	public String getAction() throws PortalException {
		PresentationData pdo = PresentationData.getPresentationData(getRequest());
		String contextPath = pdo.getCanonicalServletPath();
		String target = getLoginTarget();
		
		// Resetting session attributes used for the change password mechanic
		getRequest().getSession().removeAttribute("isSysAdmin");
		getRequest().getSession().removeAttribute("changePassSuccess");
	
		// With no configured target the action is empty, and no request override is tried.
		if (StringTools.isEmpty(target)) {
			return "";
		}
		else if (getPropertyAsBoolean(PROPERTY_ALLOWREQUESTOVERRIDE)) {
			String url = pdo.getCurrentRequestURL();
			
			// A URL starting with // is read by browsers as protocol-relative, so it is dropped
			// and the configured target is kept.
			if (url != null && url.startsWith("//")) {
				url = null;
			}
			else if (url != null) {
				if (url.endsWith("/")) {
					url = url.substring(0, url.length() - 1);
				}
			}
			
			// The override applies only to a real page URL, not the root or the bare context path.
			// The regex turns "/portal/x?method=logout&a=1" into "/portal/x?a=1".
			if (!StringTools.isEmpty(url) && !"/".equals(url) && !contextPath.equals(url)) {
				// strip out the logout portlet start param if present and use the last url traversed
				target = url.replaceFirst("method=logout(&|$)", "");
			}
		}
		
		// Example with context path "/portal": "home" becomes "/home" and then "/portal/home",
		// while "/portal/home" is returned unchanged.
		if (!target.startsWith("/"))
			target = "/" + target;
		
		if (target.startsWith(contextPath)) {
			return target;
		}
		else {
			return contextPath + target;
		}
	}
	
	// returns true only if this is a non-multipart POST
	public boolean isSimplePost() {
		if (!"post".equalsIgnoreCase(getRequest().getMethod()))
			return false;

		return !MultipartUtils.isMultiPart(getRequest());
	}

	// returns the request params that were not sent in the query string
	public Map<String, String[]> getPostParams() {
		String queryString = getRequest().getQueryString();
		Map<String, String[]> postParams = new HashMap<>();

		Map<String, String[]> requestParams = getRequest().getParameterMap();
		for (Iterator<String> it = requestParams.keySet().iterator(); it.hasNext();) {
			String key = it.next();

			// we have request param and because of this lets not append them
			// to post params as we are going to send them via query params
			if ((queryString != null && queryString.indexOf(key + "=") == 0) || (queryString != null && queryString.indexOf("&" + key + "=") != -1)) {
				continue;
			}
			postParams.put(key, requestParams.get(key));
		}

		// remove the credentials from the list
		postParams.remove("username");
		postParams.remove("password");
		postParams.remove("totpToken");
		
		return postParams;
	}

	// When true, the current request URL may override the configured login target
	public void setAllowRequestOverride(String value) {
		setProperty(PROPERTY_ALLOWREQUESTOVERRIDE, value);
	}

	public String getAllowRequestOverride() throws PortalException {
		String strValue = getPropertyAsString(PROPERTY_ALLOWREQUESTOVERRIDE, null);
		if (StringTools.isEmpty(strValue))
			return null;

		return strValue;
	}

	public void setAllowAutoComplete(String value) {
		setProperty(PROPERTY_ALLOWAUTOCOMPLETE, value);
	}

	public String getAllowAutoComplete() throws PortalException {
		String strValue = getPropertyAsString(PROPERTY_ALLOWAUTOCOMPLETE, null);
		// A missing or non-true value parses as false and yields "off", the value given to the
		// form's autocomplete setting.
		boolean result = Boolean.parseBoolean(strValue);
		if (result)
			return "on";
		else
			return "off";
	}
	
	private IPortletBean getPortletBean(String alias) throws PortalException {
		// The context is built from an empty map, and its user ID is used to look up the portlet
		// bean for the alias.
		IContext adminContext = ContextFactory.acquireContext(new HashMap<String, Object>());
		IURI uri = PortalSystem.getPortalSystem().acquireURI(alias);

		IPortletProvider portletProvider = PortalSystem.getComponentProvider(IPortletProvider.class);
		return portletProvider.getPortletBean(uri, adminContext.getUserID());
	}
	
	public boolean isIDPInitSsoEnabled() {
		boolean result = false;
		try {
			// Any lookup or property failure is logged as a warning, and the method returns false.
			IPortletBean samlAuthBean = samlBean != null ? samlBean : getPortletBean("portlet.admin.saml.auth");
			if (samlAuthBean != null) {
				String ssoEnabledStr = (String) samlAuthBean.getProperty("idpInitiatedSsoEnabled");
				result = Boolean.valueOf(ssoEnabledStr);
			}
		}
		catch (Exception e) {
			logger.warn(e.getMessage());
		}
		return result;
	}
	
	public boolean isSSOlogWithCredentialsEnabled() {
		boolean result = false;
		try {
			IPortletBean samlAuthBean = samlBean != null ? samlBean : getPortletBean("portlet.admin.saml.auth");

			if (samlAuthBean != null){
				String logWithCredentialsEnabled = (String) samlAuthBean.getProperty("logWithCredentialsEnabled");
				result = Boolean.valueOf(logWithCredentialsEnabled);
			}
		}
		catch (Exception e) {
			logger.warn(e.getMessage());
		}
		return result;
	}
	
	public String getlogoutUrl() {
		IClusterProvider clusterProvider = PortalSystem.getComponentProvider(IClusterProvider.class);
		String logoutUrl = clusterProvider.getFrontEndUrl().toString();
		
		return logoutUrl;
	}
	
	public boolean isTotpRequest() {
		HttpServletRequest request = getRequest();
		IAuthInfo authInfo = AuthInfo.getAuthInfo(request.getSession());
		// True only when TOTP is enabled and the session's auth info already holds a totpToken
		// entry.
		return isTotpEnabled() && authInfo.get("totpToken") != null;
	}
	
	public boolean isTotpEnabled() {
		boolean result = false;
		try {
		    // If the provider returns null, the lookup is tried again on the next call, and until
		    // then the result stays false.
		    if (configService == null) {
		        configService = PortalSystem.getComponentProvider(ITOTPConfigService.class);
	        }
			
			if (configService != null) {
			    ITOTPConfiguration config = configService.getConfiguration();
				result =  config.enabled();
			}
		} catch (Exception e) {
			logger.warn(e.getMessage());
		}
		return result;
	}

	public boolean changeSysAdminPass(HttpServletRequest request) {
		// Both conditions are needed: the changePass parameter must parse as true, and the session
		// must still hold isSysAdmin.
		return Boolean.valueOf(request.getParameter("changePass")) && request.getSession().getAttribute("isSysAdmin") != null;
	}
	
	// false unless the session attribute marks a successful password change
	public boolean changePassSuccess(HttpServletRequest request) {
		return Boolean.valueOf((Boolean) Optional.ofNullable(request.getSession().getAttribute("changePassSuccess")).orElse(Boolean.FALSE));
	}
}
