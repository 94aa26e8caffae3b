/*
 * Maintains a stack of jump URLs kept in the JumpingBean of the request's context, and redirects
 * based on it. A request with "set" replaces the end of the stack and one with "add" pushes a URL;
 * both then redirect to the return URL. Otherwise an entry is popped, the last one when "finish"
 * is present or the next one if not, and the user is redirected to it, or to the start page when
 * the pop yields nothing. URLs are stored only when isLocalUrl accepts them.
 */
package com.talrero.portal.framework.dispatch.handlers.system;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.dispatch.IDispatchHandler;
import com.talrero.portal.framework.dispatch.handlers.BaseDispatchHandler;
import com.talrero.portal.framework.session.impl.JumpingBean;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * DispatchHandler that supports "jumping" behavior.
 */
@Component( service = IDispatchHandler.class, property = { "name:String=jump", "category:String=system",
        "authLevel:String=anonymous" }, immediate = true )
public class Jump
        extends BaseDispatchHandler
{

    /**
     * The request parameter name that specifies that a jump URL being added to
     * the stack should be added.
     */
    public static final String PARAM_ADD = "add";

    /**
     * The request parameter name that specifies that a jump URL being added to
     * the stack should replace the current end of stack.
     */
    public static final String PARAM_SET = "set";

    /**
     * The request parameter name that specifies that the final jump URL be used
     * and that no further jumping should occur.
     */
    public static final String PARAM_FINISH = "finish";

    @Override
    @Activate
    protected void activate( Map<String, Object> config )
            throws InitializationException
    {
        super.activate( config );
    }

    @Override
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }
    
    @Override
    public int handle( HttpServletRequest request, HttpServletResponse response )
            throws FrameworkException
    {
        try
        {
            String add = request.getParameter( PARAM_ADD );
            String set = request.getParameter( PARAM_SET );
            String finish = request.getParameter( PARAM_FINISH );

            IContextProvider ctxPro = PortalSystem.getComponentProvider( IContextProvider.class );

            IContext context = ctxPro.acquireContext( request );

            JumpingBean bean = JumpingBean.getBean( context );

            // "set" is tested before "add", so a request carrying both only replaces the end of
            // the stack. Empty values count as absent and fall through.
            if( set != null && set.length() > 0 )
            {
                // A non-local URL is dropped silently; the redirect to the return URL still
                // happens.
                if( isLocalUrl( request, set ) )
                {
                    bean.setJumpUrl( set );
                }
                return redirectToReturnUrl( request );
            }
            else if( add != null && add.length() > 0 )
            {
                // Same rule as for "set": rejected URLs are not stored, but the caller is still
                // redirected.
                if( isLocalUrl( request, add ) )
                {
                    bean.addJumpUrl( add );
                }
                return redirectToReturnUrl( request );
            }
            else
            {
                String url = null;
                if( finish != null && finish.length() > 0 )
                {
                    // "finish" takes the last entry instead of the next one, matching
                    // PARAM_FINISH.
                    url = bean.popLast();
                }
                else
                {
                    url = bean.popNext();
                }

                // If no URL comes off the stack, the start page is used so the request always ends
                // in a redirect.
                if( url == null )
                {
                    return redirectToStartPage( request );
                }
                else
                {
                    return redirectToURL( request, url );
                }
            }

        }
        catch( PortalException pe )
        {
            // PortalException from context acquisition or the redirects is rethrown as a
            // FrameworkException, reusing it when it already is one.
            throw FrameworkException.reuseOrWrap( pe );
        }
    }

    // Accepts relative references with no authority, or absolute http/https URLs whose host equals
    // the request's server name, ignoring case.
    private static boolean isLocalUrl( HttpServletRequest request, String url )
    {
        // A backslash anywhere makes the URL non-local before parsing, since browsers may treat it
        // as a slash while java.net.URI does not, as in "/\host".
        if( url.indexOf( '\\' ) >= 0 )
        {
            return false;
        }
        try
        {
            URI uri = new URI( url );
            String scheme = uri.getScheme();
            if( scheme == null )
            {
                // For example, "/a/b" is local, but "//host/x" has an authority and is rejected.
                return uri.getRawAuthority() == null;
            }
            return ( "http".equalsIgnoreCase( scheme ) || "https".equalsIgnoreCase( scheme ) )
                    && uri.getHost() != null && uri.getHost().equalsIgnoreCase( request.getServerName() );
        }
        catch( URISyntaxException e )
        {
            // Input that cannot be parsed is treated as non-local.
            return false;
        }
    }
}
