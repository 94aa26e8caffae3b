/*
 * Redirects an alias request to the alias target. The alias value is read from a request attribute
 * and tried as a portal URI. A URI that resolves becomes an absolute URL under the cluster
 * front-end URL, and a thing ID is replaced by its hierarchical URI where one exists. The alias's
 * stored parameters come first in the query string, followed by the request's own parameters, with
 * the password parameter dropped.
 */
package com.talrero.portal.framework.dispatch.handlers.system;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.dispatch.IDispatchHandler;
import com.talrero.portal.framework.dispatch.handlers.BaseDispatchHandler;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.cache.caches.IAliasValue;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.http.ParametersUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(property = {"name:String=alias", "category:String=system", "authLevel:String=anonymous"}, service = IDispatchHandler.class, immediate = true)
@SuppressWarnings("squid:S1172")
public class Alias extends BaseDispatchHandler
{
    // Name of the request parameter that is removed before the request parameters are copied into
    // the redirect URL, so a posted password never appears there.
    public final static String AUTH_PASSWORD = "password";

    @Override
    @Activate
    protected void activate(Map<String, Object> bean) throws InitializationException
    {
        super.activate(bean);
    }

    @Override
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }

    @Override
    public int handle(HttpServletRequest request, HttpServletResponse response) throws FrameworkException
    {
        // The alias value must already be stored in this request attribute, because the handler
        // does not look it up itself.
        IAliasValue aliasValue = (IAliasValue)request.getAttribute("portal.alias.value");

        String aliasParams = aliasValue.getParams();
        HashMap<String, Object> paramMap = ParametersUtil.getRequestParameters(request);

        paramMap.remove(AUTH_PASSWORD);

        // Starts as the raw alias value, which is used as is unless it resolves to a thing with a
        // hierarchical URI.
        String uriPath = aliasValue.getValue();

        boolean isAliasAResource = false;
        try
        {

            IURI uri = PortalSystem.getPortalSystem().acquireURI(uriPath);

            if (uri instanceof IThingID)
            {
                IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
                IViewableMechanics vm = (IViewableMechanics)mm.getMechanics(uri);

                // The hierarchical form of the thing's URI is preferred, and a null result falls
                // back to the raw alias value on the next lines.
                uriPath = vm.getHierachicalUri(uri);

                if (uriPath == null)
                {
                    uriPath = aliasValue.getValue();
                }
            }
            // Any non-null URI counts as a resource, whether or not it is a thing ID.
            if (uri != null)
            {
                isAliasAResource = true;
            }
        }
        catch (PortalException e)
        {
        }
        StringBuffer redirectBuffer = new StringBuffer();

        // Only a resolved resource gets the front-end URL prefix. If acquiring the URI throws
        // PortalException, the exception is ignored and the path is used unprefixed.
        if (isAliasAResource)
        {
            IClusterProvider cluster = PortalSystem.getComponentProvider(IClusterProvider.class);
            redirectBuffer.append(cluster.getFrontEndUrl().toString());
        }
        redirectBuffer.append(uriPath);
        // A query string is added only when alias parameters or request parameters remain, so an
        // alias with neither redirects to the bare path.
        if (!StringTools.isEmpty(aliasParams) || (paramMap != null && !paramMap.isEmpty()))
        {
            boolean addedParamMark = false;

            // Alias parameters are appended verbatim right after the '?', without encoding.
            if (!StringTools.isEmpty(aliasParams))
            {
                addedParamMark = true;
                redirectBuffer.append('?');
                redirectBuffer.append(aliasParams);
            }

            if (paramMap != null && !paramMap.isEmpty())
            {
                boolean addedParams = false;

                // When alias parameters were written, addedParams starts true so the first request
                // parameter gets an '&'. With alias params "a=1" and request params {b=2} the
                // result is "/path?a=1&b=2", and with no alias params it is "/path?b=2".
                if (!addedParamMark)
                {
                    redirectBuffer.append('?');
                }
                else
                    addedParams = true;

                Iterator<String> it = paramMap.keySet().iterator();

                while (it.hasNext())
                {
                    String key = it.next();
                    String value = (String)paramMap.get(key);

                    if (addedParams)
                    {
                        redirectBuffer.append('&');
                    }

                    // Keys and values are URL-encoded one at a time, so reserved characters in
                    // them cannot break the query structure.
                    redirectBuffer.append(encode(key)).append('=').append(encode(value));
                    addedParams = true;
                }
            }
        }

        return redirectToURL(request, redirectBuffer.toString());
    }

    // String.valueOf turns a null value into the text "null" before encoding. UTF-8 is always
    // supported, so the checked exception can only surface as an IllegalStateException.
    private static String encode(String s)
    {
        try
        {
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
