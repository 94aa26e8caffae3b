package com.talrero.portal.framework.dispatch.handlers;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.Handler;
import com.talrero.portal.framework.IPresentationManager;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.dispatch.IDispatchHandler;
import com.talrero.portal.framework.presentation.IPresentationData;
import com.talrero.portal.framework.presentation.PresentationData;
import com.talrero.portal.framework.session.IBrowserBean;
import com.talrero.portal.framework.session.impl.BrowserBean;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.directory.IUser;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.encode.URLEncoder;
import com.talrero.rtl.io.StringAccessReader;
import com.talrero.rtl.util.PathUtil;

import java.io.InputStream;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper logic to allow simple access to the presentation manager.
 */
public abstract class BaseDispatchHandler extends Handler implements IDispatchHandler {

     private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Constructor
     */
    public BaseDispatchHandler() {
    }

    /**
     * URL parameter for layout
     */
    public static final String DISPATCH_LAYOUT="?layout=";    //$NON-NLS-1$

    /**
     * Response Attribute name for Content Disposition
     */
    public static final String CONTENT_DISPOSITION="ResponseContentDisposition";  //$NON-NLS-1$

    /**
     * Content disposition header
     */
    public static final String CONTENT_DISPOSITION_ONE="Content-Disposition"; //$NON-NLS-1$
    /**
     * Content disposition value for IE 5.5
     */
    public static final String CONTENT_DISPOSITION_TWO_IE55 = "inline; filename=";  //$NON-NLS-1$
    /**
     * Content disposition value
     */
    public static final String CONTENT_DISPOSITION_TWO="inline; filename="; //$NON-NLS-1$
    /**
     * Content disposition value
     */
    public static final String CONTENT_DISPOSITION_THREE="attachment; filename="; //$NON-NLS-1$

    /**
     * Content disposition name
     */
    public static final String FORCE_DOWNLOAD = "downloadFile";

    /**
     * mail to string
     */
    public static final String MAIL_TO = "mailto:"; //$NON-NLS-1$

    /**
     * Utility method to determine if a default layout is specified in the URL
     * @param request
     * @return
     */
    protected boolean hasDefaultLayout( HttpServletRequest request ) {
        String layoutParam = request.getParameter( "layout" );           //$NON-NLS-1$
        if ( !StringTools.isEmpty( layoutParam ) )
            return true;
        return false;
    }

    /**
     * This method assigns any capabilities passed in on the context to the associated PortletBean
     *
     * @param thingID
     * @param request
     */
    protected void assignCapabilities(IThingID thingID, HttpServletRequest request ){
        try {
            IContext context = ContextFactory.acquireContext(request);
            IPortletProvider portletProvider =
                PortalSystem.getComponentProvider(IPortletProvider.class);
            IPortletBean portletBean = portletProvider.getPortletBean(thingID, context.getUserID());

            if (portletBean != null) {
                // Only String keys from the context attributes are copied onto the portlet bean;
                // other keys are dropped.
                Map<Object, Object> attrs = context.getAttributes(IContext.SCOPE_REQUEST);
                if (attrs != null) {
                    Set<Map.Entry<Object, Object>> entrySet = attrs.entrySet();
                    for (Map.Entry<Object, Object> entry : entrySet) {
                        Object key = entry.getKey();
                        if (key instanceof String) {
                            portletBean.setProperty((String) key, entry.getValue());
                        }
                    }
                }
            }
        } catch (PortalException e) {
            logger.warn(e.getMessage(), e);
        }
    }

    /**
     * This method determines the type of access available to the current user for a thingID. This check is designed
     * to be used for access to thing views.
     *
     * @param thingID thingID to be checked
     * @param request HttpServletRequest
     *
     * @return true, if READ access is allowed, false otherwise
     */
    protected boolean hasReadAccess(IThingID thingID,
                                    HttpServletRequest request) {
        try {
            IContext context = ContextFactory.acquireContext( request );
            // Access is read from the mechanics of the thing itself, or the generic "access"
            // mechanics when it has none.
            int rights = getAccessMechanics(thingID )
                                                     .getAccess(
                                                                thingID,
                                                                context.getUserID(),
                                                                context.getAttributes(IContext.SCOPE_REQUEST));
            // bit 1 is the read privilege
            return (rights & 1) == 1;

        } catch ( PortalException e ) {

        }
        return false;
    }

    /**
     * This method checks whether the user has read priviledges to a resource.
     * @param   resourceID    The resourceID being checked.
     * @param   request
     * @throws  FrameworkException if RESOURCE read access is not allowed.
     */
    protected void checkReadAccess( IThingID resourceID, HttpServletRequest request) throws FrameworkException {
        try {
            IContext context = ContextFactory.acquireContext( request );
            getAccessMechanics(resourceID).checkAccess(
                    resourceID, context.getUserID(), 1,
                    context.getAttributes(IContext.SCOPE_REQUEST));

        } catch ( PortalException e ) {
            throw FrameworkException.reuseOrWrap(e);
        }
    }

    /**
     * Sets up layout override in the current request (not referred for future requests)
     * @param request HttpServletRequest
     */
    protected void overrideLayout( HttpServletRequest request, String layout ) {
        IWebApplication webApplication = (IWebApplication)getComponentProvider().getComponentProvider();
        IPresentationManager presentationManager = webApplication.getPresManager();
        presentationManager.overrideLayout( request, layout );
    }

    /**
     * Sets up the standard redirect to dynamic layout
     * @return always returns 6
     */
    protected int redirectToDefaultLayout(){
        return DISP_RESPONSE_PRES;
    }

    //-----------------------------------------------------------------------------------------
    /**
     * Redirect to root of this application
     * @param request HttpServletRequest
     * @return always returns ACTION_REDIRECT (1)
     */
    protected int redirectToRoot( HttpServletRequest request ) {

        IPresentationData presData = PresentationData.getPresentationData(request);
        presData.setDataObject(presData.getFullServletPath());
        presData.setDataType(IPresentationData.DATA_REDIRECT);
        return DISP_RESPONSE_REDIRECT; // Always MUST
    }

    //-----------------------------------------------------------------------------------------
    /**
     * Redirect to passed in URL
     * @param request HttpServletRequest
     * @param url URL to redirect to
     * @return ACTION_REDIRECT (1), or ACTION_RETURN (4) if the URL would loop
     */
    protected int redirectToURL( HttpServletRequest request, String url )
    {
        if ( StringTools.isEmpty( url ) )
            url = "/";  //$NON-NLS-1$

        IPresentationData data = PresentationData.getPresentationData( request);

        //// Fix the missing or invalid server path if needed
        //// We don't want to mess with URLs that could refer to external resources
        if (!PathUtil.hasProtocolInPath(url) && !url.startsWith(MAIL_TO)) {
            String fullServletPath = data.getCanonicalServletPath();
            if (!url.startsWith("/")) {//$NON-NLS-1$
                url = "/" + url;//$NON-NLS-1$
            }
            // Example: with servlet path "/portal" and theme path "/ui/theme1", "/ui/theme1/a.css"
            // stays as is while "/foo" becomes "/portal/foo".
            if (!url.startsWith(fullServletPath)) {
                // don't add fullServletPath if theme specific URI is found
                String uiPath = PathUtil.removeTrailingSlash(data.getContextPath()) +
                        data.getRelativeTheme();

                if (!url.startsWith(uiPath))
                    url = PathUtil.appendPath(data.getFullServletPath(),url);
            }
        }
        //to avoid loop when return url and current url are same.
        if (hasLoopingReturnURL(data, request, url)) {
            return DISP_RESPONSE_FORWARD_DEFAULT_GET;
        }

        data.setDataObject( url );
        data.setDataType(IPresentationData.DATA_REDIRECT);
        return DISP_RESPONSE_REDIRECT;
    }

    /**
     * Check if a returnUrl request param is provided.
     * @param request HttpServletRequest
     * @return boolean returns true if the returnUrl request param is not empty.
     */
    protected boolean hasReturnURL( HttpServletRequest request ){
        String returnUrl = request.getParameter("returnUrl"); //$NON-NLS-1$
        if ( StringTools.isEmpty( returnUrl ) ) return false;
        return true;
    }

    /**
     * Check if a dynamic return URL request param is provided.
     * If returnUrl is expected to return the dynamic values of either currentRequestURL, previousRequestURL or previousPreviousRequestURL
     * then, the request parameter would contain "dynReturnUrl"
     * @param request HttpServletRequest
     * @return boolean returns true if the dynReturnUrl request param is not empty.
     */
    protected boolean hasDynanicReturnUrl( HttpServletRequest request ){
        String returnUrl = request.getParameter("dynReturnUrl"); //$NON-NLS-1$
        if ( StringTools.isEmpty( returnUrl ) ) return false;
        return true;
    }
    /**
     * Utility method to redirect to a return URL stored in a form parameter
     * @param request HttpServletRequest
     * @return ACTION_REDIRECT (1) if successful
     *         ACTION_RETURN (4) if no return URL. THIS MAY CHANGE TO ACTION_ERROR.
     */
    protected int redirectToReturnUrl( HttpServletRequest request ) {

        String returnUrl = request.getParameter( "returnUrl" );          //$NON-NLS-1$
        if ( returnUrl != null )  {
            // The three keywords are resolved from the stored request history rather than used as
            // literal URLs.
            if(returnUrl.equals("currentRequestURL")){//$NON-NLS-1$
                return redirectToCurrentUrl(request);
            } else if(returnUrl.equals("previousRequestURL")){//$NON-NLS-1$
                 return redirectToPreviousUrl(request);
            }else if(returnUrl.equals("previousPreviousRequestURL")){//$NON-NLS-1$
                return redirectToPreviousPreviousUrl(request);
            }
            // Named return targets are handled before this check, so only literal URLs are tested
            // for pointing at another host.
            if (!isLocalReturnURL(returnUrl, request)) {
                return DISP_RESPONSE_FORWARD_DEFAULT_GET;
            }
           //to avoid loop when return url and current url are same.
            IPresentationData data = PresentationData.getPresentationData( request);
            if (hasLoopingReturnURL(data, request, returnUrl)) {
                return DISP_RESPONSE_FORWARD_DEFAULT_GET;
            }

            data.setDataObject( returnUrl );
            data.setDataType(IPresentationData.DATA_REDIRECT);
            return DISP_RESPONSE_REDIRECT;
        }
        return DISP_RESPONSE_FORWARD_DEFAULT_GET; // no return URL. What do you want us to do?
    }

    /**
     * Checks whether the return URL is relative or points to the host of the current request.
     */
    private static boolean isLocalReturnURL(String url, HttpServletRequest request) {
        // Tabs and line breaks are stripped and backslashes become slashes before the scheme test,
        // so "java\nscript:x" or "\\host" cannot pass as a relative path.
        String target = url.replaceAll("[\\t\\n\\r]", "").trim().replace('\\', '/'); //$NON-NLS-1$ //$NON-NLS-2$
        int colon = target.indexOf(':');
        // A scheme is a letter followed by letters, digits, '+', '.' or '-' before the first
        // colon; a colon at index 0 or after other characters leaves the URL treated as
        // schemeless.
        boolean hasScheme = colon > 0 && target.substring(0, colon).matches("[A-Za-z][A-Za-z0-9+.\\-]*"); //$NON-NLS-1$
        // Only URLs with neither a scheme nor a leading "//" count as local without a host check;
        // "//other.host/x" is protocol-relative and goes on to the host comparison.
        if (!hasScheme && !target.startsWith("//")) { //$NON-NLS-1$
            return true;
        }
        try {
            // A URI with a scheme but no authority, such as "mailto:a", has a null host and is
            // rejected.
            String host = new URI(target).getHost();
            // Hosts are compared case-insensitively with the server name of this request; a
            // different port on the same host still passes.
            return host != null && host.equalsIgnoreCase(request.getServerName());
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * Utility method to redirect to current URL of a page
     * @param request HttpServletRequest
     * @return ACTION_REDIRECT (1) if successful
     *         ACTION_RETURN (4) if no return URL. THIS MAY CHANGE TO ACTION_ERROR.
     */
    protected int redirectToCurrentUrl( HttpServletRequest request ) {
        IPresentationData data = PresentationData.getPresentationData( request);
        String currentURL = data.getCurrentRequestURL();

        // getRequestURL returns a new buffer for each call, so appending the query string here
        // leaves the request unchanged.
        StringBuffer currentRequestURL = request.getRequestURL();
        String queryString = request.getQueryString();
        if (!StringTools.isEmpty(queryString)) {
            currentRequestURL.append('?').append(queryString);
        }

        // The stored current URL is only used when it differs from the live request URL with its
        // query string; otherwise redirecting would reload the same page.
        if ( currentURL != null && !currentRequestURL.toString().equals(currentURL))
        {
            data.setDataObject( currentURL );
            data.setDataType(IPresentationData.DATA_REDIRECT);
            return DISP_RESPONSE_REDIRECT;
        }
        else
            return DISP_RESPONSE_FORWARD_DEFAULT_GET; // no return URL. What do you want us to do?
    }

    /**
     * Utility method to redirect to previous URL of a page
     * @param request HttpServletRequest
     * @return ACTION_REDIRECT (1) if successful
     *         ACTION_RETURN (4) if no return URL. THIS MAY CHANGE TO ACTION_ERROR.
     */
    protected int redirectToPreviousUrl( HttpServletRequest request ) {
         IPresentationData data = PresentationData.getPresentationData( request);
         String currentURL = data.getCurrentRequestURL();
         String previousURL = data.getPreviousRequestURL();
         if ( previousURL != null && !previousURL.equals(currentURL))
         {
             data.setDataObject( previousURL );
             data.setDataType(IPresentationData.DATA_REDIRECT);
             return DISP_RESPONSE_REDIRECT;
         }
         else
             return DISP_RESPONSE_FORWARD_DEFAULT_GET; // no return URL. What do you want us to do?
    }
    /**
     * Utility method to redirect to previous previous URL of a page
     * @param request HttpServletRequest
     * @return ACTION_REDIRECT (1) if successful
     *         ACTION_RETURN (4) if no return URL. THIS MAY CHANGE TO ACTION_ERROR.
     */
    protected int redirectToPreviousPreviousUrl( HttpServletRequest request ) {
        IPresentationData data = PresentationData.getPresentationData( request);
        String previousPreviousRequestURL =  (String) request.getSession().getAttribute("portal.presentation.previous.previous.request.url");
        String previousURL = data.getPreviousRequestURL();
        // The session-held URL is skipped when it equals the previous URL, which would only repeat
        // one step of history.
        if ( previousPreviousRequestURL != null && !previousPreviousRequestURL.equals(previousURL))
        {
            data.setDataObject( previousPreviousRequestURL );
            data.setDataType(IPresentationData.DATA_REDIRECT);
            return DISP_RESPONSE_REDIRECT;
        }
        else
            return DISP_RESPONSE_FORWARD_DEFAULT_GET; // no previous return URL. What do you want us to do?
    }


    /**
     * Utility method to redirect to a user page when will be their home page
     * @param request HttpServletRequest
     * @return ACTION_REDIRECT (1) if successful
     * @throws FrameworkException
     */
    protected int redirectToStartPage( HttpServletRequest request ) throws FrameworkException {
        try{
            IContext context = ContextFactory.acquireContext(request);
            IThingID userID = context.getUserID();

            IUser user = (IUser)userID.getThing();
            IThingID startPageID = user.getStartPageID();

            // A missing start page, or one whose DB state is not 1, falls back to the application
            // root.
            if( startPageID == null || 1 != startPageID.getDBState()) {
                return this.redirectToRoot(request);
            }

            return this.redirectToThingID(startPageID, request);
        }catch (PortalException e) {
            throw  FrameworkException.reuseOrWrap(e);
        }
    }

    /**
     * Redirect to passed in ThingID
     * @param thingID ThingID
     * @param request HttpServletRequest
     * @return always returns ACTION_REDIRECT (1)
     */
    protected int redirectToThingID( IThingID thingID, HttpServletRequest request ) {

        IPresentationData presData = PresentationData.getPresentationData( request );
        presData.setDataObject(PathUtil.appendPath(presData.getFullServletPath(), thingID.toString()));
        presData.setDataType( 1 );
        return DISP_RESPONSE_REDIRECT; // Always MUST
    }

    /**
     * Redirect to passed in ThingID
     * @param thingID ThingID
     * @param params request parameters to append
     * @param request HttpServletRequest
     * @return always returns ACTION_REDIRECT (1)
     */
    protected int redirectToThingID( IThingID thingID, Map<?, ?> params, HttpServletRequest request )
    {
        IPresentationData presData = PresentationData.getPresentationData( request );

        String sRedirectUrl = PathUtil.appendPath( presData.getFullServletPath(), thingID.toString() ) + toRequestParams( params );
          presData.setDataObject( sRedirectUrl );
          presData.setDataType( 1 );
        return DISP_RESPONSE_REDIRECT; // Always MUST
    }

    /**
     *
     * @param request
     * @return
     */
    protected int redirectToResourceID( HttpServletRequest request )
    {
      IPresentationData pdo = PresentationData.getPresentationData( request );
      pdo.setDataObject(pdo.getFullServletPath()+pdo.getResourceID());
      pdo.setDataType( 1 );
      return DISP_RESPONSE_REDIRECT;
    }

    /**
     *
     * @param request
     * @return
     */
    protected int redirectToResourceURI( HttpServletRequest request )
    {
      IPresentationData pdo = PresentationData.getPresentationData( request );
      pdo.setDataObject(pdo.getFullServletPath()+pdo.getResourceURI().toString());
      pdo.setDataType(IPresentationData.DATA_REDIRECT);
      return DISP_RESPONSE_REDIRECT;
    }

    /**
     * This method redirects to a URI that is relative to the servlet path.
     *
     * @param request Standard HTTP request object.
     *
     * @param uri The relative URI, such as
     * "common/skin.css?xxx".
     *
     * @return One of the ACTION_XXX codes, such as ACTION_REDIRECT,
     * that you should return.
     */
    protected int redirectToResourceURI( HttpServletRequest request, IURI uri )
    {
      IPresentationData pdo = PresentationData.getPresentationData( request );
      pdo.setDataObject(pdo.getFullServletPath()+PathUtil.removeStartingSlash(uri.toString()));
      pdo.setDataType(IPresentationData.DATA_REDIRECT);
      return DISP_RESPONSE_REDIRECT;
    }


    /**
     *
     * @param jspPage
     * @param params
     * @param request
     * @return
     */
    protected int redirectToSpecificJsp(String jspPage, Map<?, ?> params, HttpServletRequest request )
    {
        IPresentationData presData = PresentationData.getPresentationData( request);

        String sRedirectUrl = presData.getFullServletPath() + DISPATCH_LAYOUT + jspPage + toRequestParams(params);
        presData.setDataObject(sRedirectUrl);
        presData.setDataType(IPresentationData.DATA_REDIRECT);
        return DISP_RESPONSE_REDIRECT;
    }

    /**
     *
     * @param jspPage
     * @param params
     * @param request
     * @return
     */
    protected int redirectToResourceJsp(String jspPage, Map<?, ?> params, HttpServletRequest request )
    {
        IPresentationData presData = PresentationData.getPresentationData( request);
        String sRedirectUrl = PathUtil.appendPath( presData.getFullServletPath(),presData.getResourceID()) +DISPATCH_LAYOUT + jspPage + toRequestParams(params) ;
        presData.setDataObject(sRedirectUrl);
        presData.setDataType(IPresentationData.DATA_REDIRECT);
        return DISP_RESPONSE_REDIRECT;
    }

    /**
     *
     * @param text
     * @param request
     * @return
     */
    protected int responseReturnText( String text, HttpServletRequest request )
    {
        IPresentationData data = PresentationData.getPresentationData( request );

        data.setDataObject(new StringAccessReader(text));
        data.setDataType(IPresentationData.DATA_READER);
        data.setMimeType("text/plain");
        return DISP_RESPONSE_STREAM; // End of the dispatch line, but not for
        // processing
    }

    /**
     *
     * @param reader, The Reader object must be properly closed by the sender.
     * @param contentType
     * @param request
     * @param response
     * @param setContentDisposition
     * @param fullName
     * @return, int 5
     */
    protected int responseReturnStream( Reader reader, String contentType, HttpServletRequest request, HttpServletResponse response,
    									boolean setContentDisposition, String fullName)
    {
        IPresentationData data = PresentationData.getPresentationData( request );
        data.setDataObject(reader);
        data.setDataType(IPresentationData.DATA_READER);
        data.setMimeType( contentType );

        if(setContentDisposition){
        	calculateContentDisposition( contentType, request, response, fullName );
        }
        return DISP_RESPONSE_STREAM;
    }

    /**
     *
     * @param inputStream, The InputStream object must be properly closed by the sender.
     * @param contentType
     * @param request
     * @param response
     * @param setContentDisposition
     * @param fullName
     * @return, int 5
     */
    public static int responseReturnStream( InputStream inputStream, String contentType,
    										HttpServletRequest request, HttpServletResponse response,
    										boolean setContentDisposition, String fullName){
        IPresentationData data = PresentationData.getPresentationData( request );
        data.setDataObject(inputStream);
        data.setDataType(IPresentationData.DATA_STREAM);
        data.setMimeType( contentType );
        response.setHeader("Accept-Ranges", "bytes");
        // The ETag is the current time, so it changes on every response and never matches an
        // earlier one.
        response.setHeader("ETag", "\""+System.currentTimeMillis()+"\"");

        if(setContentDisposition){
        	calculateContentDisposition( contentType, request, response, fullName );
        }

        return DISP_RESPONSE_STREAM;
    }

    /**
     * @param contentType
     * @param request
     * @param response
     * @param fullName
     */
    private static void calculateContentDisposition( String contentType, HttpServletRequest request, HttpServletResponse response, String fullName ){
        try {
        	//download explicitly requested by the client
            boolean forceDownload = "true".equals( request.getParameter(FORCE_DOWNLOAD) );
            //content of the configured mime types is always downloaded
            if (!forceDownload) {
                // Content types listed in this system property, comma separated and compared
                // case-insensitively, are always sent as attachments unless a download was already
                // requested.
                String types = System.getProperty("security.force.download.mime.types","text/html, image/svg+xml");

                // The whole content type string is compared, so "text/html; charset=UTF-8" does
                // not match "text/html".
                for (String s: types.split(",")) {
                    if (s.trim().equalsIgnoreCase(contentType)) {
                        forceDownload = true;
                        break;
                    }
                }
            }

            //add Content-disposition for file content to browse which need be displayed
            String contentDisposition = getContentDispositon( contentType, request,response, fullName, forceDownload);
            response.setHeader(CONTENT_DISPOSITION_ONE, contentDisposition);
            request.setAttribute(CONTENT_DISPOSITION, contentDisposition);
        }
        catch ( PortalException e ) {
            Logger logger = LoggerFactory.getLogger(BaseDispatchHandler.class);
            logger.info(e.getMessage(), e);
        }
    }

    /**
     * @param contentType
     * @param request
     * @param response
     * @param fullName
     * @param forceDownload
     */
    protected static  String  getContentDispositon( String contentType, HttpServletRequest request, HttpServletResponse response, String fullName, boolean forceDownload ) throws PortalException{
        StringBuffer disposition = new StringBuffer(256);

        if ( forceDownload ) disposition.append("attachment");//$NON-NLS-1$
	else disposition.append("inline");//$NON-NLS-1$

        IBrowserBean browser = BrowserBean.getBean( request );
        // IE gets a plain URL-encoded filename; other browsers get the RFC 5987 filename* form
        // with a language tag.
        if (browser.isType("ie"))
        {
             disposition.append("; filename=");//$NON-NLS-1$
             disposition.append(URLEncoder.encoder().encode(fullName));
        }
        else
        {
        // The charset is computed but the filename* value always declares utf-8.
        String charset = response.getCharacterEncoding();
        if(StringTools.isEmpty(charset))
        {
            charset = StringTools.SYSTEM_ENCODING;
        }
        Locale locale = response.getLocale();
        // The user locale from the global provider is only used when the response returns no
        // locale.
        if(locale == null){//getLocale will return default locale even if user didn't set any locale
            IGlobalProvider gp = PortalSystem.getComponentProvider( IGlobalProvider.class );
            locale = gp.getUserLocale();
        }

        // Example: fullName "a b.txt" with locale en_US gives "inline; filename*=utf-8'en_US'"
        // followed by the encoded name.
        disposition.append("; filename*=utf-8'");
        disposition.append(locale);
        disposition.append('\'');
        disposition.append(URLEncoder.encoder().encode(fullName));
        }

        return disposition.toString();
    }

    /**
     * Forward to a server-side method
     * @param methodName
     * @param request
     * @return ACTION_FORWARD (2) if successful
     */
    protected int forwardToMethod( String methodName, HttpServletRequest request )
    {
        IPresentationData data = PresentationData.getPresentationData( request);
        data.setDataType(IPresentationData.DATA_FORWARD);
        data.setDataObject( methodName );
        return DISP_RESPONSE_FORWARD;
    }

    /**
     * Forward to a server-side method without further processing
     * @param methodName
     * @param request
     * @return 3 if successful
     */
    protected int forwardToRawMethod( String methodName, HttpServletRequest request )
    {
        IPresentationData data = PresentationData.getPresentationData( request);
        // Uses the same data type as forwardToMethod; only the returned code 3 tells the
        // dispatcher to skip further processing.
        data.setDataType(IPresentationData.DATA_FORWARD);
        data.setDataObject( methodName );
        return DISP_RESPONSE_FORWARD_RAW;
    }

    /**
     * This utility method will return the generic IAccessMechanics component.
     *
     * @return The access mechanics component.
     * @throws PortalException
     */
    protected IAccessMechanics getAccessMechanics() throws PortalException {
        IMechanicsManager mechanicsManager =
            PortalSystem.getComponentProvider(IMechanicsManager.class);
        return (IAccessMechanics) mechanicsManager.getMechanics( "access" );
    }

    /**
     * This utility method will return the IAccessMechanics component for
     * the passed in resource. This method is useful for access checks on
     * ID types that do NOT have ID mechanics.
     *
     * @param resourceID  The resource being accessed.
     * @return The access mechanics component.
     * @throws PortalException
     */
    protected IAccessMechanics getAccessMechanics(IThingID resourceID) throws PortalException {

        IMechanicsManager mechanicsManager =
            PortalSystem.getComponentProvider(IMechanicsManager.class);
        IMechanics mechanics = mechanicsManager.getMechanics(resourceID);
        if ( mechanics instanceof IAccessMechanics )  {
            return (IAccessMechanics) mechanics;
        }
        else {
            // fall back to the generic access mechanics
            return (IAccessMechanics) mechanicsManager.getMechanics( "access" );
        }
    }


    /**
     * @param params Paramter Map to convert in
     * @return URI RequestString of params, includes the the '?' character
     */
    protected String toRequestParams( Map<?, ?> params ) {
        return toRequestParams( params, "?" ).toString();//$NON-NLS-1$
    }

    /**
     * @param params Paramter Map to convert in
     * @param firstChar character prepended before the first entry
     * @return URI RequestString of params, starting with firstChar if params is not empty
     */
    protected StringBuffer toRequestParams( Map<?, ?> params, String firstChar ) {
    StringBuffer paramsBuffer = new StringBuffer();
    // A null map yields an empty buffer, without even firstChar.
    if ( params == null )
        return paramsBuffer;

        boolean bHadFirstChar = false;
    Map.Entry<?,?> entry = null;
    Iterator<?> entryIter = params.entrySet().iterator();
        while( entryIter.hasNext() ) {
            entry = (Map.Entry<?,?>)entryIter.next();
            if ( !bHadFirstChar ) {
                paramsBuffer.append( firstChar );
                bHadFirstChar = true;
            }
            else
              paramsBuffer.append('&');    //$NON-NLS-1$
            paramsBuffer.append(entry.getKey().toString())
              .append('=');    //$NON-NLS-1$
            //
            // :TODO: verify that toString() is good enough
            Object value = entry.getValue();

            // Array values are joined with commas, and an empty array gives "key=" with no value.
            if (value instanceof Object[]) {
                Object[] array = (Object[]) value;
                // array values are joined with ','
                if (array.length > 0) {
                    paramsBuffer.append(array[0]);
                    for (int i = 1; i < array.length; i++) {
                        paramsBuffer.append(',').append(array[i]);
                    }
                }
            } else {
                // Keys and values are appended as is, without URL encoding.
                paramsBuffer.append(entry.getValue().toString());
            }
        }
        return paramsBuffer;
    }

    /**
     * Check for possibility of returnURL and current URL are same.
     * Sub-classes should overrides this method for there context and logic.
     *
     */
    protected boolean hasLoopingReturnURL(IPresentationData data,
            HttpServletRequest request, String returnUrl) {
        // The default never reports a loop; subclasses override this to stop redirects back to the
        // same page.
        return false;
    }

}
