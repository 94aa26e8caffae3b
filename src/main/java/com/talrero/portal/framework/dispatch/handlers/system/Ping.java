/*
 * Answers a liveness probe by writing a small XML document straight to the response. The document
 * holds the status "alive" and the installed build version. No resource or session is consulted,
 * so the reply depends only on the installed version.
 */
package com.talrero.portal.framework.dispatch.handlers.system;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.dispatch.IDispatchHandler;
import com.talrero.portal.framework.dispatch.handlers.BaseDispatchHandler;
import com.talrero.portal.system.impl.BuildVersion;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.MimeUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

// ===============================================================================
// Ping Class Declaration
// ===============================================================================
@Component(service={IDispatchHandler.class},
    property= {"name:String=ping", "category:String=system", "authLevel:String=anonymous"},
    immediate=true)
public class Ping extends BaseDispatchHandler {

    // ===============================================================================
    // IInitializable Methods
    // ===============================================================================

    /*
     *  (non-Javadoc)
     * @see com.talrero.portal.system.init.IInitializable#activate()
     */
    @Override
    @Activate
    protected void activate(Map<String,Object> config) throws InitializationException {
        super.activate(config);
    }

    /*
     *  (non-Javadoc)
     * @see com.talrero.portal.system.init.DeactivateBase#deactivate()
     */
    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    // ===============================================================================
    // IDispatchHandler Methods
    // ===============================================================================

    /*
     * (non-Javadoc)
     * @see com.talrero.portal.framework.dispatch.IDispatchHandler#handle(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public int handle(HttpServletRequest request, HttpServletResponse response) throws FrameworkException {
        // The capacity of 32 is only a starting size; the buffer grows to fit the version text.
        StringBuffer sb = new StringBuffer(32);

        sb.append("<mws>");

        sb.append("<status>");
        sb.append("alive");
        sb.append("</status>");

        sb.append("<version>");
        // The version string is inserted as it is, between the version tags.
        sb.append(BuildVersion.getInstalledVersion());
        sb.append("</version>");

        sb.append("</mws>");

        try {
            // The content type is looked up from the ".xml" extension through MimeUtil.
            response.setContentType(MimeUtil.getMimeType(".xml"));
            OutputStream out = response.getOutputStream();

            // The bytes are produced with the system encoding that StringTools defines.
            byte[] buffer = sb.toString().getBytes(StringTools.SYSTEM_ENCODING);
            out.write(buffer);
            out.flush();
        } catch (IOException exp) {
            // An IOException while writing, such as a dropped client connection, is wrapped in
            // FrameworkException.
            throw new FrameworkException(exp);
        }

        // DISP_RESPONSE_NONE is returned because the body has already been written and flushed
        // here.
        return DISP_RESPONSE_NONE;
    }

}
