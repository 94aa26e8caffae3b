/*
 * Answers a SAML authentication request by building a signed-in user's SAMLResponse and returning
 * an HTML page that posts it to the service provider. The SAMLRequest parameter is Base64-decoded
 * and raw-inflated, parsed into an AuthnRequest, and its issuer selects a registered
 * SAMLServiceProvider. That provider supplies the user's attribute map and its assertion consumer
 * service URL, and the response string is built from these, the user name and the original
 * request. The page embeds the Base64-encoded response and the escaped RelayState in hidden fields
 * and submits itself on load.
 */
package com.talrero.portal.framework.dispatch.handlers.system;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.render.util.Base64;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.dispatch.IDispatchHandler;
import com.talrero.portal.framework.dispatch.handlers.DefaultHandler;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.sso.saml.idp.SAMLServiceProvider;
import com.talrero.portal.system.sso.saml.idp.SSOIDPConfiguration;
import com.talrero.portal.webservices.wsclient.PortalArtifactFactory;
import com.talrero.rtl.util.MimeUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.opensaml.saml2.core.AuthnRequest;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered under the dispatch name "samlsso" with anonymous auth level.
 */
@Component(service={IDispatchHandler.class},
    property= {"name:String=samlsso", "category:String=system", "authLevel:String=anonymous"},
    immediate=true)
public class SAMLSSOHandler extends DefaultHandler {

    /**
     * Logger
     */
    private static Logger logger = LoggerFactory.getLogger(SAMLSSOHandler.class);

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

    /*
     * (non-Javadoc)
     * @see com.talrero.portal.framework.dispatch.IDispatchHandler#handle(
     *  javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public int handle(HttpServletRequest request, HttpServletResponse response) throws FrameworkException {
        logger.debug("SAMLSSOHandler preparing the SAMLResponse");
        // Content type is set first so it applies before anything is written to the output stream.
        response.setContentType(MimeUtil.getMimeType(".html"));

        try {
            PortalArtifactFactory factory = new PortalArtifactFactory();
            IContext context = ContextFactory.acquireContext(request);
            // A missing SAMLRequest parameter becomes null here; inflate then fails on it and
            // throws a FrameworkException.
            String authReqStr = request.getParameter("SAMLRequest");
            byte[] output = inflate(authReqStr);
            
         // A null result is rejected before any parsing is attempted.
         if (output == null) {
            logger.error("Unable to process SAML authentication request");
                throw new FrameworkException("Unable to process SAML authentication request");
            }
            // new String(output) decodes with the platform default charset, here and in the parse
            // call below.
            logger.info("Received SAML Auth request:" + new String(output));
            AuthnRequest authnRequest = factory.getAuthnRequest(new String(output));
            
            if(authnRequest == null) {
                logger.error("Unable to generate AuthnRequest from the received SAML auth request");
                throw new FrameworkException("Unable to generate AuthnRequest from the received SAML auth request");
            }
            
            // An AuthnRequest without an Issuer element makes getIssuer() return null, and the
            // resulting exception is caught by the general handler at the end.
            String issuer = authnRequest.getIssuer().getValue();
            logger.debug("Extracted issuer from SAML request:" + issuer);

            Map<String, String[]> attrMap = new HashMap<String, String[]>();
            // The issuer value is the lookup key, so an unregistered issuer yields null and the
            // error below.
            SAMLServiceProvider serviceProvider = SSOIDPConfiguration.getInstance().getSAMLServiceProvider(issuer);

            if(serviceProvider == null) {
                logger.error("There is no corresponding Registered Service Provider in MWS");
                // String.valueOf keeps the message argument non-null even if the issuer is null.
                throw new FrameworkException(Framework.class, "POP.007.0114",
                        new Object[] { String.valueOf(issuer) });
            }
            try {
                // Provider failures are rethrown with the provider's message as the argument of a
                // framework message.
                attrMap = serviceProvider.getAttributeMap(context);
                logger.debug("The generated attribute map : " + attrMap);
            } catch (PortalException e) {
                logger.error(e.getMessage(), e);
                throw new FrameworkException(Framework.class, "POP.007.0113",
                        new Object[] { String.valueOf(e.getMessage()) });
            }
            // The ACS URL given to the response is the same one used as the form action below.
            String responseStr = factory.getResponse(serviceProvider.getAssertionConsumerServiceURL(),
                context.getUserName(),
                    null, new String[] { "" }, attrMap, authnRequest);

            logger.debug("Generated SAMLResponse, sending to " + serviceProvider.getAssertionConsumerServiceURL());
            // RelayState is echoed back unchanged apart from HTML escaping; if it is absent,
            // escapeAttribute returns null and String.format writes the text "null" into the
            // field.
            String relayState = request.getParameter("RelayState");
            logger.debug("Extracted RelayState from SAML request:" + relayState);
            OutputStream outStream = response.getOutputStream();

            // The page is encoded with StringTools.SYSTEM_ENCODING, and the ACS URL is trimmed
            // before being placed in the form action.
            byte[] buffer = String.format(
                            "<html><head><title>SAMLResponse</title>" +
                            "<script> window.onload = function () { document.forms[0].submit(); } </script>" +
                            "</head><body bgcolor=\"white\"> <div class='element'>" +
                            "<form method='post' name='form1' action='%s' ><br><input type='hidden' name='SAMLResponse' " +
                            "value='%s' /></br><br><input type='hidden' name='RelayState' value='%s' /> " +
                            "&nbsp;&nbsp;&nbsp;&nbsp;" +
                            "Please wait...<input style='visibility:hidden;' type='submit' value='submit' /></br>" +
                            "</form>" +
                            "</div></body></html>",
                            serviceProvider.getAssertionConsumerServiceURL().toString().trim(),
                            Base64.encode(responseStr), escapeAttribute(relayState))
                            .getBytes(StringTools.SYSTEM_ENCODING);

            
            // Content length uses the encoded byte count rather than the character count, which
            // differ once multi-byte characters appear.
            response.setContentLength(buffer.length);
        outStream.write(buffer);
        outStream.flush();
            
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
            // FrameworkExceptions thrown inside the try are also caught by one of these handlers
            // and wrapped in a new FrameworkException.
            throw new FrameworkException(e);
        } catch (PortalException e) {
            logger.error(e.getMessage(), e);
            throw new FrameworkException(e);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new FrameworkException(e);
        }

        // DISP_RESPONSE_NONE is returned after this handler has written the full response body
        // itself.
        return DISP_RESPONSE_NONE;
    }

    /**
     * Escapes a request value for use inside a quoted HTML attribute.
     * @param value raw value, may be null
     * @return escaped value, or null if value is null
     */
    private static String escapeAttribute(String value) {
        // Null passes through unchanged so the caller decides how a missing value is rendered.
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // All five HTML-significant characters are replaced, so the value cannot end either a
            // single- or double-quoted attribute; for example a'b<c becomes a&#39;b&lt;c.
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * @param authReqStr
     * @return byte array representing inflated data
     * @throws IOException
     * @throws FrameworkException
     */
    private static byte[] inflate(String authReqStr) throws IOException, FrameworkException {
        // Throws FrameworkException for a null input, bad Base64 or corrupt deflate data, since
        // every exception in the try is logged and wrapped.
        logger.debug("Inflating the received SAML auth request:" + authReqStr);
        Inflater inflater = null;
        InflaterInputStream inflaterStream = null;
        ByteArrayOutputStream outputStream = null;
        try {

            // nowrap=true reads raw DEFLATE data with no zlib header or checksum, the form SAML
            // redirect binding uses.
            inflater = new Inflater(true);
            // The request text is turned into UTF-8 bytes, Base64-decoded, and the result is
            // streamed through the inflater.
            inflaterStream = new InflaterInputStream(
                    new ByteArrayInputStream(Base64.decode((authReqStr.getBytes("UTF-8")))), inflater);

            int byteCount = 0;
            byte[] buffer = new byte[1024];
            outputStream = new ByteArrayOutputStream();
            // Reads in 1 KB chunks until end of stream; the output buffer grows as needed, so
            // input size is not limited by the chunk size.
            while ((byteCount = inflaterStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, byteCount);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new FrameworkException(e);
        } finally {
            // end() frees the inflater's native memory; closing the streams afterwards runs even
            // when decoding failed, and an IOException from close propagates to the caller.
            if (inflater != null) {
                inflater.end();
            }
            if (inflaterStream != null) {
                inflaterStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
        // Reached only when the try block completed without throwing.
        if (outputStream != null) {
            return outputStream.toByteArray();
        }
        return null;
    }
}
