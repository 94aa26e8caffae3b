package com.talrero.portal.framework.portletcontainer.portletapi.impl;

import com.talrero.caf.faces.util.LogUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.impl.PortalServlet;
import com.talrero.portal.framework.portletcontainer.IRenderResponseData;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.schema.portletapp.PortletModeType;
import com.talrero.portal.schema.portletapp.SupportsType;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletURL;
import com.talrero.portal.system.PortalSystem;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.faces.context.FacesContext;
import javax.portlet.PortletURL;
import javax.portlet.RenderResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * RenderResponse implementation.
 */
public class RenderResponseImpl extends PortletResponseImpl implements RenderResponse {
	public RenderResponseImpl(HttpServletResponse httpServletResponse) {
		super(httpServletResponse);
	}

	/**
	 * Encodes the resource URL with our internal resource URL.
	 * 
	 * @param path
	 *            The real URL (either absolute or relative)
	 * @return The encoded URL
	 */
	@Override
	public String encodeURL(String path) {
		path = super.encodeURL(path);

		if (m_portletRequestData.getPortletURLFactory() != null) {
			// if the target path can map to portlet or portal resources, convert it into a service URL
			if (path.startsWith("/" + m_portletAppName) || path.startsWith("/wm_cafshared") || path.startsWith("/ui/skins/") || path.startsWith("http")) {
				// We have to generate source URLs and encode them with the portlet scope
				IPortletURL portletURL = m_portletRequestData.getPortletURLFactory().createPortletURL("resource");

				// If the resource URL cannot take the base path, the unencoded path is returned
				// instead of failing the render.
				try {
					portletURL.setBaseURL(path);
					return portletURL.toString();
				} catch (PortalException e) {
					// fall back to the unencoded path
				}
			}
		}
		return path;
	}

	/**
	 * Release the HttpServletResponse after service invocation.
	 */
	@Override
	public void release() {
		super.release();
		m_writerAlreadyCalled = false;
		m_outputStreamAlreadyCalled = false;
	}

	/**
	 * Returns the name of the response's content-type. The container must only send the content-type, if a HTTP
	 * Servlet Response would send a content-type. If the <code>setContentType</code> method has not yet been called,
	 * then this method returns null.
	 * 
	 * @return the name of the response's content-type or null if the setContentType method has not yet been called
	 */
	// JSR 168
	public String getContentType() {
		// An empty string counts as not set, same as null.
		return (m_contentType == null || "".equals(m_contentType)) ? null : m_contentType;
	}

	/**
	 * Sets the content type of the response which the portlet produces. This method is called by the portlet before a
	 * call to the <code>getWriter</code> or <code>getOutputStream</code> methods has been made.
	 * 
	 * @param type
	 *            the content type for the portlet response
	 */
	@Override
	public void setContentType(String type) {
		// Strip any parameters (such as the charset) following the media type.
		int semicolon = type.indexOf(';');
		// A semicolon at index 0 is not stripped, so ";x" is checked as is. Example: "text/html;
		// charset=UTF-8" is checked as "text/html".
		if (semicolon > 0) {
			type = type.substring(0, semicolon);
		}

		// If the content type to set is not supported by the portlet, an IllegalArgumentException
		// must be thrown
		if (!isContentTypeSupported(type)) {
			// The type is checked after parameters are removed, so a charset never makes a
			// supported type fail.
			throw new IllegalArgumentException(PortalSystem.localizeMessage(Framework.class, "POP.007.0069", new String[] { type }, true));
		}

		m_contentType = type;
	}

	/**
	 * Creates and returns a unique render URL for the portlet.
	 * 
	 * @return String
	 */
	@SuppressWarnings("deprecation")
	// JSR 168
	public PortletURL createRenderURL() {

		FacesContext facesContext = FacesContext.getCurrentInstance();
		// During an AJAX or partial faces request the URL is built in its alternate form and tied
		// to the portlet URI kept in the session.
		if (facesContext != null && ( //
				facesContext.getPartialViewContext().isAjaxRequest() //
				|| Boolean.TRUE.equals(facesContext.getExternalContext().getRequestMap().get("Is-Partial-Faces-Request")))) {
			com.talrero.caf.portlet.IPortletURL tempPortletURL = super.createPortletURL("render", true);
			try {
				String thisPortletURI = (String) FacesContext.getCurrentInstance().getExternalContext().getSessionMap().get("portletURI");
				tempPortletURL.setPortlet(thisPortletURI);
			} catch (Exception e) {
				// A missing or failing portlet URI is only logged; the URL is still returned
				// without it.
				LogUtils.log(e);

			}
			return tempPortletURL;
		} else {
			return super.createPortletURL("render", false);
		}

	}

	/**
	 * Creates and returns a unique action URL for the portlet.
	 * 
	 * @return String
	 */
	@SuppressWarnings("deprecation")
	// JSR 168
	public PortletURL createActionURL() {

		FacesContext facesContext = FacesContext.getCurrentInstance();
		if (facesContext != null && ( //
				facesContext.getPartialViewContext().isAjaxRequest() //
				|| Boolean.TRUE.equals(facesContext.getExternalContext().getRequestMap().get("Is-Partial-Faces-Request")))) {
			// Same partial-request handling as createRenderURL, for action URLs.
			com.talrero.caf.portlet.IPortletURL tempPortletURL = super.createPortletURL("action", true);
			try {
				String thisPortletURI = (String) FacesContext.getCurrentInstance().getExternalContext().getSessionMap().get("portletURI");
				tempPortletURL.setPortlet(thisPortletURI);

			} catch (Exception e) {
				LogUtils.log(e);
			}
			return tempPortletURL;
		} else {
			return super.createPortletURL("action", false);
		}

	}

	/**
	 * Returns a namespace string which can be used to prefix form parameters for the portlet.
	 * 
	 * @return the portlet name space string
	 */
	// JSR 168
	public String getNamespace() {
		// Window ids that carry a db id give short names such as "wmp42"; any other id has its
		// slashes made underscores, so "/a/b" gives "_a_b_".
		if (m_portletWindow instanceof IThingID) {
			// Use the portlet's db id to namespace form element names.
			return "wmp" + ((IThingID) m_portletWindow).getDbID();
		} else {
			return m_portletWindow.toString().replace('/', '_') + "_";
		}
	}

	/**
	 * Sets a title for the wrapping concrete portlet.
	 * 
	 * @param title
	 *            The new title
	 */
	public void setTitle(String title) {
		((IRenderResponseData) super.getPortletResponseData()).setTitle(title);
	}

	/**
	 * Returns an output stream.
	 * 
	 * @return an OutputStream object
	 * @throws IOException
	 *             if an I/O error occurs
	 * @throws IllegalStateException
	 *             if the method <code>getWriter</code> has been called previously
	 */
	// JSR 168
	public OutputStream getPortletOutputStream() throws IOException {
		// Writer and stream are mutually exclusive per response; release resets both flags.
		if (m_writerAlreadyCalled) {
			throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class, "POP.007.0071", null, true));
		}

		// A content type must be set before any output is taken.
		if (m_contentType == null || "".equals(m_contentType)) {
			throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class, "POP.007.0070", null, true));
		}

		m_outputStreamAlreadyCalled = true;

		return super.getOutputStream();
	}

	/**
	 * @see javax.servlet.ServletResponse#getWriter()
	 */
	// JSR 168
	public PrintWriter getWriter() throws IOException {
		// Mirror of the check in getPortletOutputStream.
		if (m_outputStreamAlreadyCalled) {
			throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class, "POP.007.0072", null, true));
		}

		if (m_contentType == null || "".equals(m_contentType)) {
			throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class, "POP.007.0070", null, true));
		}

		m_writerAlreadyCalled = true;

		return super.getWriter();
	}

	/**
	 * This data member describes if the <code>getWriter</code> method was already called.
	 */
	private boolean m_writerAlreadyCalled = false;

	/**
	 * This data member describes if the <code>getOutputStream</code> method was already called.
	 */
	private boolean m_outputStreamAlreadyCalled = false;

	/**
	 * Looks up the list of supported content types to determine if the content type passed as an argument is supported.
	 * 
	 * @param contentTypeToTest
	 *            the content type to check for
	 * @return true if the <code>contentTypeToTest</code> is supported; false, otherwise
	 */
	private boolean isContentTypeSupported(String contentTypeToTest) {
		// The list always holds the mode's default type first, then any other supported types
		// declared for the current mode.
		Collection<String> contentTypes = getResponseContentTypes();
		// --- loop through the supported types
		for (Iterator<String> iter = contentTypes.iterator(); iter.hasNext();) {
			String element = iter.next();
			if (element.equals(contentTypeToTest)) {
				return true;
			}
		}

		// Special case for AJAX partial requests.
		if ("application/xhtml+xml".equals(contentTypeToTest) || "text/xml".equals(contentTypeToTest)) {
			HttpServletRequest currentRequest = PortalServlet.getCurrentRequest();
			if (currentRequest != null && "partial/ajax".equals(currentRequest.getHeader("Faces-Request"))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * This method returns the content types from the URL and the portlet's supports element.
	 * 
	 * @return a collection of content types.
	 */
	private Collection<String> getResponseContentTypes() {
		Collection<String> contentTypes = new ArrayList<String>();

		contentTypes.add(getResponseContentType());

		for (Iterator<String> iter = m_supportedContents.iterator(); iter.hasNext();) {
			String element = iter.next();
			List<SupportsType> supports = m_portletType.getSupports();
			for (int i = 0; i < supports.size(); i++) {
				SupportsType supportsType = supports.get(i);
				String mimeType = supportsType.getMimeType().getValue();
				// The request's own content type is skipped here because getResponseContentType
				// has already added it.
				if (element.equals(mimeType) && !element.equals(m_portletRequestData.getContentType())) {
					List<PortletModeType> portletModes = supportsType.getPortletModes();
					boolean add = false;
					for (Iterator<PortletModeType> iter2 = portletModes.iterator(); iter2.hasNext();) {
						PortletModeType portletModeType = iter2.next();
						if (portletModeType.getValue().equals(m_portletRequestData.getPortletMode().toString())) {
							add = true;
							break;
						}
					}
					if (add) {
						contentTypes.add(mimeType);
					}
				}

			}

		}
		return contentTypes;
	}

	/**
	 * This method returns the content type that is supported by the portlet and the requested mode.
	 * 
	 * @return a content type as a String.
	 */
	private String getResponseContentType() {

		List<SupportsType> supports = m_portletType.getSupports();
		for (int i = 0; i < supports.size(); i++) {
			SupportsType supportsType = supports.get(i);
			String mimeType = supportsType.getMimeType().getValue();
			if (mimeType.equals(m_portletRequestData.getContentType())) {
				List<PortletModeType> portletModes = supportsType.getPortletModes();
				for (Iterator<PortletModeType> iter = portletModes.iterator(); iter.hasNext();) {
					PortletModeType portletModeType = iter.next();
					if (portletModeType.getValue().equals(m_portletRequestData.getPortletMode().toString())) {
						return mimeType;
					}
				}
			}
		}
		// When no declared type matches both the request content type and mode, text/html is used.
		return "text/html";
	}

	/**
	 * The buffer methods do nothing, and isCommitted always reports true, so callers never try to
	 * reset output.
	 */
	public void flushBuffer() throws IOException {
	}

	public int getBufferSize() {
		return 0;
	}

	public boolean isCommitted() {
		return true;
	}

	public void reset() {
	}

	public void resetBuffer() {
	}

	public void setBufferSize(int size) {
	}

	// JSR 286
	@Override
	public Locale getLocale() {
		// Never returns null; falls back to the JVM default locale.
		Locale locale = super.getLocale();
		if (locale == null)
			locale = Locale.getDefault();
		return locale;
	}
}
