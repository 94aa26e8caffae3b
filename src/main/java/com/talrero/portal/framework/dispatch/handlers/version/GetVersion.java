package com.talrero.portal.framework.dispatch.handlers.version;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.dispatch.IDispatchHandler;
import com.talrero.portal.framework.dispatch.handlers.system.CommandHandler;
import com.talrero.portal.service.view.version.IViewableVersion;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.PathUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;

/**
 * Dispatch handler that returns a version of the current resource. The current resource URI is
 * passed to the "viewVersion" command as the "versionId" context attribute, and the resulting
 * viewable version is streamed back to the client.
 */
@Component(
	service = IDispatchHandler.class,
	property = {
		"name:String=get",
		"category:String=get",	
		"authLevel:String=anonymous",
		"type:String=version",
        "layout:String=version"        
	},
	immediate = true
)
public class GetVersion extends CommandHandler
{
    private Logger logger = LoggingUtils.getLogger("version", getClass());

    /**
     * Activation method.
     * 
     * @param config
     * @throws InitializationException
     * @see com.talrero.portal.framework.Handler#activate(Map)
     */
    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException
    {
        // Only delegates to the base class, which keeps the handler registration done by Handler.
        super.activate(config);

    } // activate

    /**
     * Deactivation method.
     * 
     * @see com.talrero.portal.framework.Handler#deactivate()
     */
    @Override
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();

    } // deactivate

    /**
     * Handle the request.
     * 
     * @param request Servlet request.
     * @param response Servlet response.
     * @return how to process the response.
     * @throws FrameworkException if problems executing dispatch
     * @see com.talrero.portal.framework.dispatch.IDispatchHandler#handle(HttpServletRequest,
     *      HttpServletResponse)
     */
    @Override
    public int handle(HttpServletRequest request, HttpServletResponse response)
        throws FrameworkException
    {
        try
        {
            // get the current resource URI (assumed to be the content resource of the version to get)
            IURI uri = PortalSystem.getPortalSystem().acquireURI("current.resource");
            // Only the part of the URI from segment 2 onward is kept, with backslashes turned into
            // forward slashes and any leading slash removed; the result is used only in the debug
            // log below.
            String sVersionId = PathUtil.removeStartingSlash(PathUtil.ensureForwardSlashes(uri
                                .getSegments(2)));

            if (logger.isDebugEnabled())
            {
                // The string is built inside the isDebugEnabled guard so the concatenation and
                // uri.toString() run only when debug output is on.
                logger.debug("GetVersion.handle() :"
                                    + "\n\turi -> " + uri.toString() 
                                    + "\n\tversion id -> " + sVersionId);
            }

            // setup the "versionId" attribute of the context that the version mechanics
            // will use to obtain the specific version of the target content resource
            IContext context = ContextFactory.acquireContext(request);
            // The whole URI object is stored here, not the trimmed sVersionId string, so the
            // version command receives the current resource URI itself.
            context.setAttribute("versionId", uri, IContext.SCOPE_REQUEST);

            // call the super class to handle normal handler processing
            super.handle(request, response);

            // assume the command result is a viewable version
            IViewableVersion version = (IViewableVersion) context.getCommandResult();

            // return the result as a binary stream (the IViewableVersion).
            return responseReturnStream(version.getInputStream(), version.getMimeType(), request,
                                    response, true, this.getComponentName());
        }
        catch (PortalException pe)
        {
            // reuseOrWrap lets handle() throw only FrameworkException, as its signature requires,
            // for portal errors raised by the command.
            throw FrameworkException.reuseOrWrap(pe);
        }

    } // handle

    /**
     * Returns the command to invoke, which is always "viewVersion".
     * 
     * @param request Servlet Request
     * @param bLookupCommand -
     * @throws PortalException
     * @see com.talrero.portal.framework.dispatch.handlers.system.CommandHandler#getRequestedMethod(javax.servlet.http.HttpServletRequest,
     *      boolean)
     */
    @Override
    protected String getRequestedMethod(HttpServletRequest request, boolean bLookupCommand)
        throws PortalException
    {
        // The command name is fixed, so the command is always "viewVersion" whatever the request
        // asks for; the versionId attribute set in handle() is its only input.
        return "viewVersion";

    } // getRequestedMethod

} // GetVersion
