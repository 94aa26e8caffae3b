package com.talrero.portal.bizPolicy.biz.portlet;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.system.IURI;

import java.io.Reader;
import java.util.Map;

/**
 * This interface provides the functionality required for portlets.
 *
 */

public interface IPortletPolicy
        extends IBasicPolicy {
    /**
    * This method is responsible for loading the content for the given portlet.
    */
    Reader getPortletContent ( IContext p_context, IURI p_portletUri )
            throws BizException;

    /**
    *This method is responsible for invoking the named portlet method with the given parameters.
    */
    Object executePortletMethod ( IContext p_context, IURI p_portletUri, String p_method,
                                  Map<String, Object> p_parameters )
    throws BizException;

    /**
     * Deprecated, so new callers should not depend on it. It returns the descriptors as a single
     * String for the given portlet URI.
     */
    @Deprecated
    String getPortletDescriptors ( IContext p_context, IURI p_portletUri )
    throws BizException;

    /**
     * Flushes the static portlet cache on the server.
     *
     * @param p_context  A Context object
     * @param p_portletUri  The portlet for which the cache should be flushed
     */
    void flushPortletCache ( IContext p_context, IURI p_portletUri )
            throws BizException;
} // End of interface IPortletPolicy
