package com.talrero.portal.framework.portlet.beans.rest;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.portlet.beans.JspPortletBean;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.Enumeration;

import javax.portlet.PortletURL;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An extension of JspPortletBean to allow retrieval of JSR-168 render and
 * action parameters also the introduction of a New create URL mechanism.
 * 
 */

public class RestfulPortletBean extends JspPortletBean {
    /**
     * Standard serialization version UID.
     */
    private static final long serialVersionUID = 6978383482597136201L;

    // Logger for the component.
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * The fields below cache values for one request and are cleared in release().
     */
    private String m_requestKey = null;
    private boolean m_requestKeyInitialized = false;
    private String m_currentRequestUrl = null;
    private RestfulActionPortletURL m_actionUrl = null;
    private RestfulRenderPortletURL m_renderUrl = null;

    /**
     * Implementation of IPortletBean.release().
     * 
     * @see IPortletBean#release()
     */
    @Override
    public void release() {
        m_requestKey = null;
        m_requestKeyInitialized = false;
        m_currentRequestUrl = null;
        m_actionUrl = null;
        m_renderUrl = null;
        super.release();
    }

    /**
     * Reads the property from the request parameters first and falls back to
     * the bean's properties.
     * 
     * @see JspPortletBean#getProperty(String)
     */
    @Override
    public Object getProperty(String name) {
        HttpServletRequest request = getRequest();

        if (request != null) {
            String[] values = null;

            // For requests other than GET and HEAD, the parameter is read by its plain name. For
            // GET and HEAD it is read with this portlet's request-key prefix, and if no key is
            // found the request is not consulted.
            if (!"GET".equals(request.getMethod()) && !"HEAD".equals(request.getMethod())) {
                values = request.getParameterValues(name);
            } else {
                String key = getRequestKey();

                if (key != null) {
                    values = request.getParameterValues(key + name);
                }
            }

            // Request values are returned as a String[] and shadow the bean property with the same
            // name.
            if (values != null) {
                return values;
            }
        }

        return super.getProperty(name);
    }

    /**
     * Extended version that converts multivalued property to list of comma
     * separated values string with optimized string concatenation.
     * 
     * @param name
     *            Property name.
     * @param defaultValue
     *            Default value that is returned if parameter not found.
     * @return Property value where multivalued string values are concatenated
     *         in a comma separated list.
     */
    @Override
    public String getPropertyAsString(String name, String defaultValue) {
        Object value = getProperty(name);

        if (value instanceof String[]) {
            String values[] = (String[]) value;

            // An empty array yields "" rather than defaultValue. defaultValue is used only when
            // the value is not an array.
            if (values.length < 1) {
                return "";
            }

            if (values.length == 1) {
                return values[0];
            }

            StringBuffer buffer = new StringBuffer(256);
            buffer.append(values[0]);

            for (int i = 1; i < values.length; i++) {
                // Several values are joined with commas and no escaping. For example, {"a","b,c"}
                // becomes "a,b,c", which cannot be told apart from three values.
                buffer.append(',').append(values[i]);
            }

            return buffer.toString();
        }

        return super.getPropertyAsString(name, defaultValue);
    }

    /**
     * Extended version that reads from multivalued string property.
     * 
     * @param name
     *            Property name.
     * @param defaultValue
     *            Default value that is returned if parameter not found.
     * @return Property value as int.
     */
    @Override
    public int getPropertyAsInt(String name, int defaultValue) {
        Object value = getProperty(name);

        if (value instanceof String[]) {
            String values[] = (String[]) value;

            // An empty array becomes "", which fails to parse and so returns defaultValue. For
            // more than one value, only the first is used.
            if (values.length < 1) {
                value = "";
            } else {
                value = values[0];
            }
        }

        if (value != null) {
            try {
                // Any parse failure, including a number that overflows, returns defaultValue
                // instead of throwing.
                return Integer.parseInt(value.toString());
            } catch (Exception e) {
                return defaultValue;
            }
        }

        return defaultValue;
    }

    /**
     * Extended version that reads from multivalued string property.
     * 
     * @param name
     *            Property name.
     * @param defaultValue
     *            Default value that is returned if parameter not found.
     * @return Property value as long.
     */
    @Override
    public long getPropertyAsLong(String name, long defaultValue) {
        Object value = getProperty(name);

        if (value instanceof String[]) {
            String values[] = (String[]) value;

            if (values.length < 1) {
                value = "";
            } else {
                value = values[0];
            }
        }

        if (value != null) {
            try {
                return StringTools.fastParseLong(value.toString());
            } catch (Exception e) {
                return defaultValue;
            }
        }

        return defaultValue;
    }

    /**
     * Extended version that reads from multivalued string property.
     * 
     * @param name
     *            Property name.
     * @param defaultValue
     *            Default value that is returned if parameter not found.
     * @return Property value as double.
     */
    @Override
    public double getPropertyAsDouble(String name, double defaultValue) {
        Object value = getProperty(name);

        if (value instanceof String[]) {
            String values[] = (String[]) value;

            if (values.length < 1) {
                value = "";
            } else {
                value = values[0];
            }
        }

        if (value != null) {
            try {
                return Double.parseDouble(value.toString());
            } catch (Exception e) {
                return defaultValue;
            }
        }

        return defaultValue;
    }

    /**
     * Extended version that reads from multivalued string property.
     * 
     * @param name
     *            Property name.
     * @param defaultValue
     *            Default value that is returned if parameter not found.
     * @return Property value as float.
     */
    @Override
    public float getPropertyAsFloat(String name, float defaultValue) {
        Object value = getProperty(name);

        if (value instanceof String[]) {
            String values[] = (String[]) value;

            if (values.length < 1) {
                value = "";
            } else {
                value = values[0];
            }
        }

        if (value != null) {
            try {
                return Float.parseFloat(value.toString());
            } catch (Exception e) {
                return defaultValue;
            }
        }

        return defaultValue;
    }

    /**
     * Extended version that reads from multivalued string property.
     * 
     * @param name
     *            Property name.
     * @param defaultValue
     *            Default value that is returned if parameter not found.
     * @return Property value as boolean.
     */
    @Override
    public boolean getPropertyAsBoolean(String name, boolean defaultValue) {
        Object value = getProperty(name);

        if (value instanceof String[]) {
            String values[] = (String[]) value;

            if (values.length < 1) {
                value = "";
            } else {
                value = values[0];
            }
        }

        if (value != null) {
            try {
                // Boolean.valueOf is true only for a case-insensitive "true". Any other text
                // yields false rather than defaultValue.
                return Boolean.valueOf(value.toString()).booleanValue();
            } catch (Exception e) {
                return defaultValue;
            }
        }

        return defaultValue;
    }

    /**
     * Creates an action URL for this portlet.
     * 
     * @return the newly-created PortletURL.
     * 
     * @exception PortalException
     *                Thrown if the URL cannot be created.
     */
    public PortletURL createActionURL() throws PortalException {
        // The URL is built once per request and a clone is returned each time, so callers that
        // change their copy do not change the cached prototype.
        if (m_actionUrl == null) {
            m_actionUrl = new RestfulActionPortletURL(getCurrentRequestURL(), getPortletThingID());
        }

        try {
            return (PortletURL) m_actionUrl.clone();
        } catch (CloneNotSupportedException e) {
            throw new PortalException(e);
        }
    }

    /**
     * Creates a render URL for this portlet.
     * 
     * @return the newly-created PortletURL.
     * @exception PortalException
     *                Thrown if the URL cannot be created.
     */
    public PortletURL createRenderURL() throws PortalException {
        if (m_renderUrl == null) {
            m_renderUrl = new RestfulRenderPortletURL(getCurrentRequestURL(), getPortletThingID());
        }

        try {
            return (PortletURL) m_renderUrl.clone();
        } catch (CloneNotSupportedException e) {
            throw new PortalException(e);
        }
    }

    /**
     * Retrieves key to use to get parameters from GET request.
     * 
     * @return Key to use to get parameters from GET request.
     */
    protected String getRequestKey() {
        // The flag is set before the scan, so a failed lookup is cached as null and not repeated
        // until resetRequestKey or release.
        if (!m_requestKeyInitialized) {
            m_requestKeyInitialized = true;

            HttpServletRequest request = getRequest();

            if (request != null) {
                // m_portletID is cleared so that getPortletThingID below reads a fresh id for this
                // request.
                m_portletID = null;

                Enumeration<String> names = request.getParameterNames();

                while (names.hasMoreElements()) {
                    String name = names.nextElement();

                    try {
                        // The candidate parameters are those named "wmp..." with no dot, longer
                        // than the URL prefix length, whose value names this portlet. The key is
                        // that name plus ".". For example, "wmp5" becomes "wmp5.".
                        if ((name.length() > RestfulRenderPortletURL.PREFIX_LEN) && name.startsWith("wmp")
                                && (name.indexOf('.') == -1)) {
                            String value = request.getParameter(name);

                            // A direct string match is tried first; the slower URI resolution
                            // handles aliases for the same thing.
                            if (value.equals(getPortletThingID().toString())) {
                                m_requestKey = name + '.';

                                break;
                            }

                            IURI uri = PortalSystem.getPortalSystem().acquireURI(value);

                            if ((uri != null) && uri.equals(getPortletThingID())) {
                                m_requestKey = name + '.';

                                break;
                            }
                        }
                    } catch (PortalException e) {
                        logger.debug(e.getMessage(), e);
                    }
                }
            }
        }

        return m_requestKey;
    }

    /**
     * Sets request key to uninitialized state.
     */
    protected void resetRequestKey() {
        m_requestKeyInitialized = false;
    }

    /**
     * Builds URL for current request.
     * 
     * @return URL for current request.
     */
    protected String getCurrentRequestURL() {
        if (m_currentRequestUrl == null) {
            HttpServletRequest request = getRequest();

            if (request != null) {
                // The request URI from a forward is preferred, so the URL points to what the
                // browser asked for rather than the internal target.
                String path = (String) request.getAttribute("javax.servlet.forward.request_uri");

                if (path == null) {
                    path = request.getRequestURI();
                }

                String query = request.getQueryString();

                if ((query != null) && (query.length() > 0)) {
                    StringBuffer buffer = new StringBuffer(((path != null) ? path.length() : 0)
                            + ((query != null) ? query.length() : 0) + 1);
                    buffer.append(path).append('?').append(query);

                    // Strip the "time" parameter from the URL.
                    int time = query.startsWith("time=") ? 0 : query.indexOf("&time=");

                    if ((time != -1) && (query.charAt(time) == '&')) {
                        time++;
                    }

                    if (time != -1) {
                        // The search starts at time + 5, which skips past "time=" itself.
                        int endtime = query.indexOf('&', time + 5);
                        // Query offsets are shifted into buffer offsets by adding path length plus
                        // one for '?'. The extra +1 on the end also removes the trailing '&'.
                        time += path.length() + 1;

                        if (endtime != -1) {
                            endtime += path.length() + 1 + 1;
                            buffer.delete(time, endtime);
                        } else {
                            // When "time" is the last parameter, setLength(time - 1) also drops
                            // the separator in front of it. For example, path "/p" with query
                            // "a=1&time=9" becomes "/p?a=1".
                            buffer.setLength(time - 1);
                        }
                    }

                    m_currentRequestUrl = buffer.toString();
                } else {
                    m_currentRequestUrl = path;
                }
            }
        }

        return m_currentRequestUrl;
    }
}
