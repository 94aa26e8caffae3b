package com.talrero.portal.framework.portletcontainer.servlet;

import com.talrero.portal.system.IURI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

/**
 * CustomRequestWrapper extends and implements the <code>HttpServletRequest</code> interface. This wrapper class's
 * purpose is to map HTTP attributes to particular portal elements, for example, a portlet window. This way portlets
 * can't get hold of the attributes of other elements.
 * <p>
 * How this class works:
 * 
 * <pre>
 * 1. Attribute names are prefixed with &quot;windowId$&quot; when they are read, set or removed, except for names
 * starting with &quot;javax.&quot; and the root context attribute, which are used as-is.
 * 2. Whenever the enumeration for attributes is retrieved, only elements starting with &quot;windowId$&quot; are retrieved
 * and the &quot;windowId$&quot; prefix is filtered out.
 * </pre>
 */
public class CustomRequestWrapper extends HttpServletRequestWrapper {
	public CustomRequestWrapper(HttpServletRequest httpServletRequest) {
		super(httpServletRequest);
	}

	public void init(HttpServletRequest httpServletRequest, IURI windowId) {
		super.setRequest(httpServletRequest);
		m_windowId = windowId;
		// Holds reference to windowId string value. Optimization for calls below.
		m_windowIdValue = windowId == null ? null : windowId.toString();
		// clear the stored parameter map; it is built from the request when first needed
		m_parameterMap = null;
	}

	/**
	 * Releases the request.
	 */
	public void release() {
		// The parameter map, redirect flag, shared session and paths are not cleared here and last
		// until set again.
		m_windowId = null;
		m_windowIdValue = null;
	}

	/**
	 * Returns the names of the attributes that belong to the current window, with the window prefix removed.
	 */
	public Enumeration<String> getAttributeNames() {
		Enumeration<String> names = super.getAttributeNames();
		Vector<String> v = new Vector<String>(64);
		// Example: window "a/b" with stored name "a/b$x" is listed as "x"; names of other windows
		// and unprefixed names such as "javax.*" are left out.
		String prefix = m_windowIdValue + SEPARATOR;

		while (names.hasMoreElements()) {
			String name = names.nextElement();

			name = decodeRequestAttribute(prefix, name);
			if (name != null) {
				v.add(name);
			}
		}

		return v.elements();
	}

	public Object getAttribute(String name) {
		return super.getAttribute(encodeAttribute(m_windowIdValue, name));
	}

	public void removeAttribute(String name) {
		super.removeAttribute(encodeAttribute(m_windowIdValue, name));
	}

	public void setAttribute(String name, Object value) {
		super.setAttribute(encodeAttribute(m_windowIdValue, name), value);
	}

	public Map<String, String[]> getParameterMap() {
		Map<String, String[]> superMap = super.getParameterMap();
		if (m_redirected) {
			// On redirect, expose everything but the wmp_ params and the method param.
			if (m_parameterMap == null) {
				m_parameterMap = new HashMap<String, String[]>();
				Set<String> keys = superMap.keySet();
				for (Iterator<String> iter = keys.iterator(); iter.hasNext();) {
					String element = iter.next();
					if (!element.startsWith("wmp_") && !element.equals("method")) {
						m_parameterMap.put(element, superMap.get(element));
					}
				}
			}
			return m_parameterMap;
		} else {
			return superMap;
		}
	}

	public void setParameterMap(Map<String, String[]> parameterMap) {
		m_parameterMap = parameterMap;
	}

	public boolean isRedirected() {
		return m_redirected;
	}

	public void setRedirected(boolean redirected) {
		m_redirected = redirected;
	}

	/**
	 * Return bogus values for any methods we can't return info about.
	 */
	@Override
	public int getContentLength() {
		// While redirected, body, address and protocol details of the original request are hidden:
		// 0 for length, null for the rest.
		return m_redirected ? 0 : super.getContentLength();
	}

	@Override
	public StringBuffer getRequestURL() {
		return m_redirected ? null : super.getRequestURL();
	}

	@Override
	public String getCharacterEncoding() {
		return super.getCharacterEncoding();
	}

	@Override
	public String getContentType() {
		return m_redirected ? null : super.getContentType();
	}

	@Override
	public ServletInputStream getInputStream() throws IOException {
		return m_redirected ? null : super.getInputStream();
	}

	@Override
	public BufferedReader getReader() throws IOException {
		return m_redirected ? null : super.getReader();
	}

	@Override
	@Deprecated()
	public String getRealPath(String path) {
		return m_redirected ? null : super.getRealPath(path);
	}

	@Override
	public String getRemoteAddr() {
		return m_redirected ? null : super.getRemoteAddr();
	}

	@Override
	public String getRemoteHost() {
		return m_redirected ? null : super.getRemoteHost();
	}

	@Override
	public void setCharacterEncoding(String encoding) throws UnsupportedEncodingException {
		// The encoding change is dropped while redirected.
		if (!m_redirected) {
			super.setCharacterEncoding(encoding);
		}
	}

	@Override
	public String getProtocol() {
		return m_redirected ? null : super.getProtocol();
	}

	@Override
	public HttpSession getSession() {
		return getSession(true);
	}

	@Override
	public HttpSession getSession(boolean create) {
		// A shared session, once set, wins over the wrapped request's session and counts as valid.
		if (null != m_sharedSession) {
			return m_sharedSession;
		}
		return super.getSession(create);
	}

	public void setSharedSession(HttpSession session) {
		m_sharedSession = session;
	}

	@Override
	public boolean isRequestedSessionIdValid() {
		if (null != m_sharedSession) {
			return true;
		}
		return super.isRequestedSessionIdValid();
	}

	public void setContextPath(String contextPath) {
		m_contextPath = contextPath;
	}

	@Override
	public String getContextPath() {
		// The override context path applies only while redirected.
		if (m_redirected && null != m_contextPath) {
			return m_contextPath;
		}
		return super.getContextPath();
	}

	/**
	 * Splits the given path into servlet path, path info and query string.
	 */
	public void setRedirectedPath(String path) {
		String servletPath;
		String pathInfo;
		int question;
		if (null == path || path.length() == 0) {
			path = "/";
		}

		// The search starts at 1, so a '?' at index 0 is not treated as the query start. Example:
		// "/svc/a/b?x=1" gives servlet path "/svc", path info "/a/b", query "x=1".
		question = path.indexOf('?', 1);
		if (question == -1) {
			question = path.length();
		}

		servletPath = path.substring(0, question);
		// A trailing '?' with nothing after it gives a null query, not an empty one.
		m_query = (question < path.length() - 1) ? path.substring(question + 1) : null;

		if (servletPath.indexOf("/", 1) > 0) {
			m_servletPath = servletPath.substring(0, servletPath.indexOf("/", 1));
			pathInfo = servletPath.substring(servletPath.indexOf("/", 1));
			m_pathInfo = pathInfo;
		} else {
			m_servletPath = servletPath;
			m_pathInfo = null;
		}
	}

	@Override
	public String getPathInfo() {
		return m_redirected ? m_pathInfo : super.getPathInfo();
	}

	@Override
	public String getServletPath() {
		return m_redirected ? m_servletPath : super.getServletPath();
	}

	@Override
	public String getQueryString() {
		return m_redirected ? m_query : super.getQueryString();
	}

	@Override
	public String getRequestURI() {
		if (m_redirected) {
			// Rebuilt from the context path and split parts; the query is not included.
			return getContextPath() + (m_servletPath == null ? "" : m_servletPath) + (m_pathInfo == null ? "" : m_pathInfo);
		} else {
			return super.getRequestURI();
		}
	}

	/**
	 * Performs the opposite operation as encodeAttribute. Strips the windowId$prefix from the passed in attribute and returns the
	 * stripped off attribute. This returns null if there wasn't a matching prefix for the given attribute.
	 * 
	 * @param prefix
	 *            the prefix to strip
	 * @param attributeName
	 *            the namespaced attribute name
	 * @return the attribute name without the prefix, or null
	 */
	public static String decodeRequestAttribute(String prefix, String attributeName) {
		// If it starts with the prefix
		if (attributeName.startsWith(prefix)) {
			// get the un-namespaced attribute name and update the name variable.
			attributeName = attributeName.substring(prefix.length());
		} else {
			attributeName = null;
		}
		return attributeName;
	}

	/**
	 * This method namespaces the attributeName with <code>windowId + '$'</code>, unless it starts with "javax." or is
	 * the root context attribute, in which case it is returned untouched.
	 * <p>
	 * The decodeRequestAttribute method does the opposite.
	 * 
	 * @param windowId
	 *            the windowId to prefix
	 * @param attributeName
	 *            the attributeName to be prefixed with the windowId
	 * @return an attribute name with the windowId prefixed appropriately
	 */
	public static String encodeAttribute(String windowId, String attributeName) {
		// These names are shared by all windows; the attribute name must not be null.
		if (attributeName.startsWith("javax.") || attributeName.equals("com.zallador.mws.root.context")) {
			// This ensures that the portlet api related attributes (javax.portlet.*)
			// are not changed so that the portlet api methods can retrieve these attributes properly.
			return attributeName;
		}
		StringBuffer builder = new StringBuffer();
		builder.append(windowId);
		builder.append(SEPARATOR);
		builder.append(attributeName);
		return builder.toString();
	}

	/**
	 * Separator used as the prefix.
	 */
	private static final char SEPARATOR = '$';

	/**
	 * The windowId instance that is currently being served.
	 */
	private IURI m_windowId;

	/**
	 * Whether this request is redirected; masks results from this instance.
	 */
	private boolean m_redirected;
	private HttpSession m_sharedSession;
	private String m_contextPath;
	private String m_pathInfo;
	private String m_servletPath;
	private String m_query;

	private String m_windowIdValue;
	private Map<String, String[]> m_parameterMap;
}
