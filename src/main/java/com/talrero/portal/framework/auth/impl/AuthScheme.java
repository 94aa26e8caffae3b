package com.talrero.portal.framework.auth.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.access.IAuthChallengeResponse;
import com.talrero.portal.mech.access.IAuthScheme;
import com.talrero.portal.service.meta2.thing.impl.Thing;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.obj.MapUtils;
import com.zallador.mws.osgi.MWSServiceHelper;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * An authentication scheme thing, a child of the folder "folder.auth.schemes" (the default one
 * has the alias "auth.scheme.default"). Its name is the name of the auth handler that reads its
 * logins; its settings are kept in the thing's info as a saved map with the keys below. A thing's
 * auth level picks the scheme of that level.
 */
public class AuthScheme extends Thing implements IAuthScheme
{
	private static final long serialVersionUID = 1L;

	public static final String CHALLENGE_RESPONSE_CLASS_NAME = "challengeResponseClassName";
	public static final String HAS_REDIRECT = "hasRedirect";
	public static final String REDIRECT_URI = "redirectURI";
	public static final String AUTH_SCHEME_LEVEL = "authSchemeLevel";
	public static final String AUTH_SCHEME_ORDER_HINT = "authSchemeOrderHint";

	public AuthScheme() {}

	/**
	 * The map is parsed from the thing's info on every call and never cached, so a getter always
	 * sees the latest saved setting.
	 */
	protected Map<String, Object> loadSettings() throws PortalException
	{
		try {
			return MapUtils.loadMap(getInfo());
		} catch (IOException e) {
			throw new PortalException(e);
		}
	}

	/**
	 * Read, change and write back the whole map, so every setter rewrites all settings in the
	 * info.
	 */
	protected void saveSetting(String key, Object value) throws PortalException
	{
		Map<String, Object> settings = loadSettings();
		// Values are stored as text and parsed back by the getters. A null becomes an empty
		// string, so the key stays present.
		settings.put(key, value == null ? "" : value.toString());
		try {
			setInfo(MapUtils.saveMap(settings));
		} catch (IOException e) {
			throw new PortalException(e);
		}
	}

	@Override
	public void setChallengeResponseClassName(String challengeResponseClassName) throws PortalException {
		saveSetting(CHALLENGE_RESPONSE_CLASS_NAME, challengeResponseClassName);
	}

	@Override
	public String getChallengeResponseClassName() throws PortalException {
		return MapUtils.getStringDef(loadSettings(), CHALLENGE_RESPONSE_CLASS_NAME, null);
	}

	@Override
	public void setHasRedirect(boolean hasRedirect) throws PortalException {
		saveSetting(HAS_REDIRECT, Boolean.valueOf(hasRedirect));
	}

	@Override
	public boolean getHasRedirect() throws PortalException {
		return MapUtils.getBoolDef(loadSettings(), HAS_REDIRECT, false);
	}

	@Override
	public void setRedirectURI(String redirectURI) throws PortalException {
		saveSetting(REDIRECT_URI, redirectURI);
	}

	@Override
	public String getRedirectURI() throws PortalException {
		return MapUtils.getStringDef(loadSettings(), REDIRECT_URI, null);
	}

	@Override
	public void setAuthSchemeLevel(int authSchemeLevel) throws PortalException {
		saveSetting(AUTH_SCHEME_LEVEL, Integer.valueOf(authSchemeLevel));
	}

	@Override
	public int getAuthSchemeLevel() throws PortalException {
		// A missing level reads as 0.
		return StringTools.parseIntDef(MapUtils.getStringDef(loadSettings(), AUTH_SCHEME_LEVEL, null), 0);
	}

	@Override
	public int getAuthSchemeOrderHint() throws PortalException {
		// A missing hint reads as 0, which sorts such a scheme's handler ahead of handlers that
		// have no scheme (100) in AuthManager.
		return StringTools.parseIntDef(MapUtils.getStringDef(loadSettings(), AUTH_SCHEME_ORDER_HINT, null), 0);
	}

	@Override
	public void setAuthSchemeOrderHint(int authSchemeOrderHint) throws PortalException {
		saveSetting(AUTH_SCHEME_ORDER_HINT, Integer.valueOf(authSchemeOrderHint));
	}

	/**
	 * The challenge response of the class the settings name: the OSGi service of that class when
	 * one is registered (it has its references bound), else a new instance; either is initialized
	 * with this scheme. Null when no class is named.
	 */
	@Override
	public IAuthChallengeResponse getAuthChallengeResponse() throws PortalException
	{
		String className = getChallengeResponseClassName();
		if (StringTools.isEmpty(className))
			return null;

		IAuthChallengeResponse challengeResponse = null;
		// A service matches only on the exact class name of its implementation. A subclass does
		// not count.
		List<IAuthChallengeResponse> services = MWSServiceHelper.lookupOSGIServices(IAuthChallengeResponse.class, null, 0);
		if (services != null) {
			for (IAuthChallengeResponse service : services) {
				if (service.getClass().getName().equals(className)) {
					challengeResponse = service;
					break;
				}
			}
		}
		if (challengeResponse == null)
			challengeResponse = (IAuthChallengeResponse) ObjectUtil.createObject(className);
		if (challengeResponse == null)
			throw new PortalException("Auth scheme " + getName() + ": no challenge response of class " + className);
		// init runs on every call, so a shared OSGi service is initialized again with whichever
		// scheme asked last.
		challengeResponse.init(this);
		return challengeResponse;
	}
}
