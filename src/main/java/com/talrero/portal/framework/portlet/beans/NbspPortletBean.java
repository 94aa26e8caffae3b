package com.talrero.portal.framework.portlet.beans;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.presentation.handlers.Nbsp;
import com.talrero.portal.system.PortalSystem;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.PageContext;

/**
 * Used to generate HTML in the portal from a page rendered by the
 * NBSP presentation handler. NbspPortletBean is a JavaBean
 * implementation of IPortletBean.
 * <p>
 * 
 * @see IPortletBean
 */
public class NbspPortletBean extends JspPortletBean {

	private static final long serialVersionUID = -848188773665807456L;
	/** Identifies NBSP file constants. */
	public static final String NBSP_EXTENSION = ".nbsp";
	/** Identifies the handler. */
	public static final String NBSP_HANDLER = "nbsp";

	protected CharArrayWriter m_buf = null;
	
    // ****
    // JSP Page lifecycle
    // ****
    
    /**
     * Overridden to render a page using an internal NBSP handler.
     * @see #getNbspHandler()
     */
    @Override
    protected Reader generateContent() throws IOException, PortalException {
    	// the existing content is ignored
    	PageContext context = getPageContext();
    	Map<String, Object> params = new HashMap<String, Object>(32);
    	params.put("portlet", this);
		params.put("request", context.getRequest());
		params.put("response", context.getResponse());

    	if (m_buf == null) {
			
			// Reused between renders and reset rather than reallocated, starting at 32768 chars.
			m_buf = new CharArrayWriter(32768) {
				/**
				 * CharArrayWriter is defined with a toCharArray() method that
				 * does not return the underlying buffer. Instead, it returns a
				 * copy of the buffer that is newly allocated. This has the
				 * (admirable) property that any changes made to writer after
				 * the call will not impact the contents returned on a later
				 * call, and also means the array starts out at the current
				 * internal buffer size. If a writer will be used again it is
				 * better to use the internal buffer and keep size management
				 * non-sticky.
				 * <p>
				 * WARNING - This converter will not properly handle multiple
				 * calls to the converter since it does not make a copy.
				 * 
				 * @see java.io.CharArrayWriter#toCharArray()
				 */
				@Override
				public char[] toCharArray() {
					// Returns the internal array without copying it, so the array is only valid
					// until the next reset and write.
					return buf;
				}
			};
		} else {
			// just reset
			m_buf.reset();
		}
		
		try {
			getNbspHandler().render(getPageUrl(), m_buf, params);
		} catch (IOException ioe) {
			throw ioe;
		} catch (PortalException pe) {
			throw pe;
		} catch (Exception e) {
			throw new PortalException(e);
		}
		
		// Limited to size() because the internal buffer may be longer than the text written into
		// it.
		return new CharArrayReader(m_buf.toCharArray(), 0, m_buf.size());
    }

	@Override
	protected String getJspName() throws PortalException {
		// Without a controller the file name comes from the layout name; with a controller it
		// comes from the layout's implementation, plus ".nbsp" in both cases.
		if (!usePortletController()) {
			return getLayout() + NBSP_EXTENSION;
		} else {
		    return getLayoutInfo().getImplementation() + NBSP_EXTENSION;
		}
	}
    
	protected Nbsp getNbspHandler() {
		IWebApplication webApp = PortalSystem.getComponentProvider(IWebApplication.class);
		return (Nbsp) webApp.getPresManager().getComponent(NBSP_HANDLER);
	}
}
