/*
 * Serves the content of the current resource in one of three ways: as a file download, as a
 * redirect to a streaming viewer, or as a redirect to an in-place HTML view. handle reads the
 * resource ID from the "current.resource" URI and checks read access. It passes AJAX calls and
 * default-layout requests to the inherited handler. Otherwise it picks one content store: the HTML
 * rendition for IE, a rendition file named by insoURI, or the original content. It then chooses a
 * response and releases the store afterwards. Content stores come from the business policy that
 * the policy manager returns for the resource ID.
 */
package com.talrero.portal.framework.dispatch.handlers.meta;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.ResourceNotFoundException;
import com.talrero.portal.framework.dispatch.IDispatchHandler;
import com.talrero.portal.framework.impl.PortalServlet;
import com.talrero.portal.framework.portlet.beans.rest.RestfulPCAHandler;
import com.talrero.portal.framework.session.impl.BrowserBean;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.service.content.IContentStore;
import com.talrero.portal.service.meta2.storage.IContent;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.MimeUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as an anonymous dispatch handler, so the only access check is the read check that
 * handle makes on the current resource.
 */
@Component(property = {"name:String=get", "category:String=get", "authLevel:String=anonymous", "type:String=content", "layout:String=content"}, service = IDispatchHandler.class, immediate = true)
@SuppressWarnings("squid:S1172")
public class GetContent extends RestfulPCAHandler
{
    // The logger is named after the runtime class, so subclasses log under their own name.
    private Logger logger = LoggerFactory.getLogger(getClass());

    // When this request parameter equals "true", IE does not get the media-player redirect for
    // streaming MIME types, and the content is sent as a file instead.
    public static final String GET_STREAM = "getStream";
    // Appended to the streaming viewer's URI and followed by the thing ID.
    public static final String CONTENTURI = "?method=portletcontroller&contentURI=";
    public static final String INSO_LAYOUT = "/ui/app/inso";
    // Request parameter naming a rendition file to stream directly; it is accepted only inside the
    // current resource's own rendition folder.
    public static final String PROPERTY_INSOURI = "insoURI";
    // Only the parameter's presence is tested, so any value, even an empty one, makes IE get the
    // original document instead of the HTML rendition.
    public static final String PROPERTY_ORIGDOC = "origDoc";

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
        try
        {
            // The cast throws ClassCastException if the URI is not a thing ID; null means no
            // current resource and is checked below.
            IThingID thingID = (IThingID)PortalSystem.getPortalSystem().acquireURI("current.resource");
            IContext context = ContextFactory.acquireContext(request);

            // The error carries the URI of the current request.
            if (thingID == null)
                throw new ResourceNotFoundException(PortalServlet.getCurrentRequest().getRequestURI());

            // Must run before any content is read, since every branch below reads this resource or
            // files next to its rendition.
            checkReadAccess(thingID, request);

            boolean isAjaxRequest = "XMLHttpRequest".equals(request.getHeader("X-Requested-With"));

            // Either a default layout or an AJAX call sends the request to the inherited handler,
            // and no content store is opened.
            if (!hasDefaultLayout(request) && !isAjaxRequest)
            {
                String insoUri = request.getParameter(PROPERTY_INSOURI);
                boolean showOrigDoc = request.getParameter(PROPERTY_ORIGDOC) != null;
                boolean showInsoContent = false;
                IContentStore contentStore = null;

                if (insoUri == null) // generating new INSO or original file content
                {
                    // Only IE without origDoc tries the HTML rendition; getInsoContentStore
                    // returns null when there is none or the original is already HTML.
                    if (!showOrigDoc && BrowserBean.getBean(request).isType("ie"))
                    {
                        contentStore = getInsoContentStore(thingID, context);

                        showInsoContent = contentStore != null;
                    }

                    // Falls back to the original content whenever no rendition store was obtained.
                    if (!showInsoContent)
                        contentStore = getContentStore(thingID, context);
                }
                else
                {
                    logger.info("Streaming content by URI: " + insoUri);
                    IURI uri = PortalSystem.getPortalSystem().acquireURI(insoUri);
                    // Only files in the folder of the current resource's own rendition are streamed,
                    // as only the current resource was checked for read access.
                    IThing thing = thingID.getThing();
                    IURI ownInsoUri = thing instanceof IContent ? ((IContent)thing).getInsoURI() : null;
                    // The URI must not contain ".." and must start with the own rendition URI with
                    // its last "/" segment stripped, plus "/". If either check fails, contentStore
                    // stays null and the error below is thrown.
                    if (uri != null && ownInsoUri != null && !uri.toString().contains("..")
                        && uri.toString().startsWith(StringTools.stripLastSegment(ownInsoUri.toString(), "/") + "/"))
                        contentStore = getContentStoreByURI(uri);
                }

                // Reached when no store was found by any branch, including a rejected insoURI.
                if (contentStore == null)
                    throw new FrameworkException(Framework.class, "POP.007.0006", new Object[] { thingID.toString() });

                // The finally block releases the store on every return and exception, after the
                // chosen method has used it.
                try
                {
                    // for IE only at this point
                    boolean isMediaPlayerCandidate =
                        !showInsoContent && !"true".equals(request.getParameter(GET_STREAM)) && MimeUtil.isStreaming(contentStore.getMimeType())
                            && BrowserBean.getBean(request).isType("ie");

                    // The media-player check excludes the rendition case, so the three branches
                    // cannot overlap.
                    if (isMediaPlayerCandidate)
                        return forwardToMediaPlayer(thingID, contentStore, request, response);
                    else if (showInsoContent)
                        return showContentInPlace(thingID, request, response);
                    else
                        return sendOriginalContent(thingID, contentStore, request, response);
                }
                finally
                {
                    if (contentStore != null)
                        contentStore.release();
                }
            }
            else
                return super.handle(request, response);
        }
        catch (PortalException e)
        {
            // Wraps portal exceptions so handle keeps its FrameworkException signature.
            throw new FrameworkException(e);
        }
    }

    // Redirects to the streaming viewer; for example, viewer URI V and thing ID T give
    // V?method=portletcontroller&contentURI=T.
    protected int forwardToMediaPlayer(IThingID contentID, IContentStore contentStore, HttpServletRequest request, HttpServletResponse response) throws PortalException
    {
        IURI uri = PortalSystem.getPortalSystem().acquireURI("portlet.streamingContentViewer");
        String sUrl = uri.toString() + CONTENTURI + contentID.toString();
        return redirectToURL(request, sUrl);
    }

    // The download name is the original file name, else the thing's name, else "file". A
    // MIME-based extension is appended when the name has no dot.
    protected int sendOriginalContent(IThingID contentID, IContentStore contentStore, HttpServletRequest request, HttpServletResponse response) throws PortalException
    {
        IThing thing = contentID.getThing();
        String fullName = null;
        if (thing instanceof IContent)
        {
            fullName = ((IContent)thing).getOrigFileName();
        }
        if (StringTools.isEmpty(fullName))
        {
            fullName = contentID.getThing().getName();
        }
        if (fullName == null)
        {
            fullName = "file";
        }
        if (fullName.indexOf(".") == -1)
        {
            fullName += MimeUtil.getMimeExtension(contentStore.getMimeType());
        }
        int responseCode = responseReturnStream(contentStore.getInputStream(false), contentStore.getMimeType(), request, response, true, fullName);

        return responseCode;
    }

    // The thing ID is used only for logging; the view is produced by the JSP behind INSO_LAYOUT.
    protected int showContentInPlace(IThingID contentID, HttpServletRequest request, HttpServletResponse response) throws PortalException
    {
        if (logger.isInfoEnabled())
            logger.info("Showing content in place: \r\n\t thingID: " + contentID);

        return redirectToResourceJsp(INSO_LAYOUT, null, request);
    }

    // A null MIME type asks the policy for the original content.
    protected IContentStore getContentStore(IThingID contentID, IContext context) throws PortalException
    {
        IBasicPolicy basicPolicy = getBasicPolicy(contentID);

        return basicPolicy.getContent(context, contentID, null);
    }

    protected IContentStore getInsoContentStore(IThingID contentID, IContext context) throws PortalException
    {
        IBasicPolicy basicPolicy = getBasicPolicy(contentID);
        IContentStore contentStore = basicPolicy.getContent(context, contentID, "text/html");

        if (contentStore == null)
            return null;

        // The cast assumes the thing is IContent; any other type throws ClassCastException.
        IContent content = (IContent)contentID.getThing();

        // If the original is already HTML, the rendition is released and null is returned, so the
        // caller streams the original instead.
        if ("text/html".equals(content.getMimeType()))
        {
            contentStore.release();
            return null;
        }
        else
            return contentStore;
    }

    protected IContentStore getContentStoreByURI(IURI contentUri) throws PortalException
    {
        // Any lookup result that is not a content store, including null, gives null.
        Object result = PortalSystem.getPortalSystem().lookup(contentUri);

        return result instanceof IContentStore ? (IContentStore)result : null;
    }

    // The policy manager's result is cast to IBasicPolicy, so a policy of another type throws
    // ClassCastException.
    protected IBasicPolicy getBasicPolicy(IThingID contentID) throws PortalException
    {
        IBizPolicyManager bizPolicyManager = PortalSystem.getComponentProvider(IBizPolicyManager.class);

        IBasicPolicy bizPolicy = (IBasicPolicy)bizPolicyManager.getBizPolicy(contentID);

        return bizPolicy;
    }
}
