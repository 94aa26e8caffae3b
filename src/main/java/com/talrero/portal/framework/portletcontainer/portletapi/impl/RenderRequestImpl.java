/*
 * Exposes a render request's parameters to a portlet from a map handed over by init, while hiding
 * every key for which isSystemParameter is true. init must run before any getter, because every
 * getter reads m_renderParameters; release clears that map and both cached views. A stored value
 * may be a String array, which is passed through, or any other object, which becomes a one-element
 * array via toString. getParameterNames and getParameterMap build their results once and reuse
 * them until release.
 */
package com.talrero.portal.framework.portletcontainer.portletapi.impl;

import com.talrero.portal.resources.Framework;
import com.talrero.portal.system.PortalSystem;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.portlet.RenderRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * RenderRequest implementation.
 */
public class RenderRequestImpl extends PortletRequestImpl implements RenderRequest {

	public RenderRequestImpl(HttpServletRequest httpServletRequest) {
		super(httpServletRequest);
	}

	/**
	 * Initialize portlet render request.
	 * 
	 * @param renderParameters
	 *            Parameters for the render request
	 * @param isRenderRequest
	 *            not used
	 */
	// JSR 168
	public void init(Map<String, ?> renderParameters, boolean isRenderRequest) {
		// Stored by reference, so later changes to the caller's map show up in getParameter and
		// getParameterValues; the cast only changes the static type.
		m_renderParameters = (Map<String, Object>) renderParameters;
	}

	/**
	 * Release the HttpServletRequest after service invocation.
	 */
	@Override
	public void release() {
		super.release();
		m_paramNames = null;
		m_filteredMap = null;
		m_renderParameters = null;
	}

	/**
	 * @see javax.portlet.PortletRequest#getParameter(java.lang.String)
	 */
	// JSR 168
	@Override
	public String getParameter(String param) {
		// A null or system name is rejected with an exception rather than answered with null, so
		// system parameters cannot be read by name.
		if (param == null || isSystemParameter(param)) {
			throw new IllegalArgumentException(PortalSystem.localizeMessage(Framework.class, "POP.007.0062", null, true));
		}
		Object obj = m_renderParameters.get(param);

		if (obj == null) {
			return null;
		}
		// For an array only the first element is returned, e.g. {"a","b"} yields "a".
		if (obj instanceof String[]) {
			String[] tmp = (String[]) obj;
			return tmp[0];
		}
		return obj.toString();
	}

	/**
	 * @see javax.portlet.PortletRequest#getParameterNames()
	 */
	// JSR 168
	@Override
	public Enumeration<String> getParameterNames() {
		// Built on the first call and cached until release, so keys added to the render map
		// afterwards are not listed.
		if (m_paramNames == null) {
			Set<String> set = m_renderParameters.keySet();
			m_paramNames = new Vector<String>();

			Iterator<String> i = set.iterator();
			while (i.hasNext()) {
				String key = i.next();
				// Do not expose portlet system parameters in this request.
				if (!isSystemParameter(key)) {
					m_paramNames.add(key);
				}
			}
		}

		// Each call returns a fresh Enumeration over the same cached Vector.
		return m_paramNames.elements();
	}

	/**
	 * @see javax.portlet.PortletRequest#getParameterValues(java.lang.String)
	 */
	// JSR 168
	@Override
	public String[] getParameterValues(String param) {
		if (param == null || isSystemParameter(param)) {
			throw new IllegalArgumentException(PortalSystem.localizeMessage(Framework.class, "POP.007.0062", null, true));
		}

		Object value = m_renderParameters.get(param);

		if (value == null) {
			return null;
		}
		if (value instanceof String[]) {
			return (String[]) value;
		}
		// A single non-array value is wrapped, e.g. the value "5" becomes {"5"}.
		return new String[] { value.toString() };
	}

	/**
	 * @see javax.portlet.PortletRequest#getParameterMap()
	 */
	// JSR 168
	@Override
	public Map<String, String[]> getParameterMap() {
		// Cached like m_paramNames; a null value is kept as a key with a null entry rather than
		// dropped.
		if (m_filteredMap == null) {
			Set<String> set = m_renderParameters.keySet();
			m_filteredMap = new HashMap<String, String[]>();
			Iterator<String> i = set.iterator();
			while (i.hasNext()) {
				String key = i.next();
				if (!isSystemParameter(key)) {
					Object value = m_renderParameters.get(key);
					if (value == null) {
						m_filteredMap.put(key, null);
					} else if (value instanceof String[]) {
						m_filteredMap.put(key, (String[]) value);
					} else {
						m_filteredMap.put(key, new String[] { value.toString() });
					}
				}
			}
		}
		// The view is unmodifiable, but the arrays in it are the same instances held in the render
		// map.
		return Collections.unmodifiableMap(m_filteredMap);
	}

	private Map<String, Object> m_renderParameters; // Render parameters for the request
	private Vector<String> m_paramNames; // Param names
	private Map<String, String[]> m_filteredMap; // Masks system parameter entries from the parameter map
}
