package com.talrero.portal.framework.dispatch.handlers.system;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.XMLUtil;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IReportSummaryBean;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandBeanEx;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.ICommandResponseAware;
import com.talrero.portal.bizPolicy.command.ICommandResultSerializable;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.bizPolicy.impl.ReportSummaryBean;
import com.talrero.portal.bizPolicy.impl.Traits;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.IDispatchManager;
import com.talrero.portal.framework.dispatch.IDispatchHandler;
import com.talrero.portal.framework.dispatch.handlers.BaseDispatchHandler;
import com.talrero.portal.framework.dispatch.util.AXSRFTDispatchUtils;
import com.talrero.portal.framework.presentation.PresentationData;
import com.talrero.portal.framework.presentation.util.PortalJSONSerializer;
import com.talrero.portal.framework.session.impl.JumpingBean;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IDirSystemMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.URI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.ObjectUtil;

import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * DispatchHandler that executes commands on behalf of the system.
 */
@Component( service = IDispatchHandler.class, property = { "name:String=command", "category:String=system",
        "authLevel:String=anonymous" }, immediate = true )
public class CommandHandler
        extends BaseDispatchHandler
        implements IDispatchHandler
{
    private Logger logger = LoggerFactory.getLogger( this.getClass() );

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
        ICommand command = null;
        IContext context = null;
        try
        {
            // Lookup is enabled, so the dispatch manager resolves the request to a command name
            // rather than returning the raw method.
            String requestedMethod = getRequestedMethod( request, true );

            PresentationData presentationData = PresentationData.getPresentationData( request );
            IURI resourceURI = presentationData.getResourceURI();

            // userID and isAdminSession are captured before checkContext can impersonate, because
            // the finally block switches back to exactly this identity.
            context = ContextFactory.acquireContext( request );
            IThingID userID = context.getUserID();
            boolean isAdminSession = context.isAdminSession();
            boolean impersonated = false;
            try
            {
                // True only when checkContext actually switched identity. That flag alone decides
                // whether the finally block restores the original user.
                impersonated = checkContext( context, request );

                ICommandManager commandManager = PortalSystem.getComponentProvider( ICommandManager.class );
                // A resource URI in the request selects the URI-bound command lookup. Without one,
                // the command is looked up by name only.
                if( resourceURI != null )
                {
                    command = commandManager.getCommand( context, requestedMethod, resourceURI );
                }
                else
                {
                    command = commandManager.getCommand( context, requestedMethod );
                }

                // check if a command could be found
                if( command == null )
                {
                    // The error carries the requested method name. It is caught below, recorded in
                    // the report summary and rethrown.
                    throw new FrameworkException( Framework.class, "POP.007.0007", new Object[] { requestedMethod } );
                }

                // The token check runs before the bean is built or the command runs, so a rejected
                // request executes nothing.
                AXSRFTDispatchUtils.checkToken( request, response, command );
                if( logger.isDebugEnabled() )
                {
                    logger.debug( "Invoking command: " + command.getComponentName() );
                }
                // create the command bean objet and execute the command
                Map<String, Object> m_beanProps = new HashMap<String, Object>();
                // Only request-scope attributes with String keys become bean properties. Entries
                // with any other key type are dropped.
                Map<Object, Object> attributes = context.getAttributes( IContext.SCOPE_REQUEST );
                Set<Map.Entry<Object, Object>> entrySet = attributes.entrySet();
                for( Map.Entry<Object, Object> entry : entrySet )
                {
                    if( entry.getKey() instanceof String )
                    {
                        m_beanProps.put( (String) entry.getKey(), entry.getValue() );
                    }
                }
                ICommandBean commandBean = command.createBean( context, m_beanProps );
                
                // A null bean skips validation but is still passed to the command.
                if (commandBean != null) {
                	// validate bean:
                	ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
                	Validator validator = factory.getValidator();
                	Set<ConstraintViolation<ICommandBean>> errors = validator.validate(commandBean);

                	if (!errors.isEmpty()) {
						// All violations go into one message, joined by "; ". Two violations give
						// "first; second".
						StringBuilder reasonBuilder = new StringBuilder();
	                    boolean first = true;
	                    for( ConstraintViolation<?> violation : errors )
	                    {
	                        if( !first )
	                        {
	                            reasonBuilder.append( "; " );
	                        }
	                        first = false;
	                        // Without an IGlobalProvider, each violation falls back to the plain
	                        // form "path - message".
	                        IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class); 
	                        if( gp != null) {
	                        	reasonBuilder
	    							.append(gp.getMessageInfo(Framework.class, "validation.detail", new Object[] { violation.getPropertyPath(), violation.getMessage() }).getLocalizedMessage(false));
	                        } else {
		                        reasonBuilder.append( violation.getPropertyPath() )
									.append( " - " ).append( violation.getMessage() );
	                        }
	                    }
	
	                    // This is thrown inside the outer try, so it is caught below, recorded in
	                    // the report summary and rethrown via reuseOrWrap.
	                    throw new PortalException( Framework.class, "validation.failed", new Object[] { reasonBuilder.toString() } );
	                }
				}
                
                Object resultObj = null;
                // Response-aware commands get the HTTP response directly and may write to it
                // themselves.
                if( command instanceof ICommandResponseAware )
                {
                    if( commandBean instanceof ICommandBeanEx )
                    {
                        // if the packaged bean is the extended one, then sets the
                        // current URI, if any
                        ICommandBeanEx cmdBean = (ICommandBeanEx) commandBean;
                        // The current resource URI is set on the extended bean only when
                        // presentation data holds one.
                        IURI uri = getCurrentResourceUri( presentationData );
                        if( uri != null )
                        {
                            cmdBean.setCurrentResourceURI( uri );
                        }
                    }
                    ICommandResponseAware commandResultAware = (ICommandResponseAware) command;
                    resultObj = commandResultAware.handleResponse( context, commandBean, response );
                }
                else
                {
                    resultObj = command.handle( context, commandBean );
                }
                // getReturnCode reads the result back from the context, so it must be stored
                // before that call.
                context.setCommandResult( resultObj );

                // The finally block runs after this call returns, so redirects and serialization
                // still happen under the impersonated identity.
                return getReturnCode( context, request, response, resourceURI, command );
            }
            finally
            {
                if( impersonated )
                {
                    ITraits originalTraits = context.getTraits();

                    // The traits used while switching back are built from the original traits, and
                    // the originals are put back afterwards.
                    if (originalTraits.hasAccess()) {
                        // use reduced traits while switching back to the original user
                        ITraits newTraits = new Traits( originalTraits.getTraits() );
                        newTraits.updateTraits( 1, false );
                        context.setTraits( newTraits );
                    }

                    // The inner finally restores the original traits even if impersonate throws.
                    try
                    {
                        context.impersonate( userID, isAdminSession );
                    }
                    finally
                    {
                        // restore original rights
                        context.setTraits( originalTraits );
                    }
                }
            }
        }
        catch( Exception e )
        {
            // The context is null here only if the first acquireContext threw. One retry is made,
            // and a second failure is ignored, so the report summary may get a null context. The
            // command is also null if the failure came before lookup.
            if( context == null )
            {
                try
                {
                    context = ContextFactory.acquireContext( request );
                }
                catch( PortalException e1 )
                {
                    // do nothing. There could be error, but treat it as if there was not context
                }
            }
            IReportSummaryBean reportSummaryBean = ReportSummaryBean.getReportSummaryBean( context );
            reportSummaryBean.setComponent( command );
            reportSummaryBean.setSucceded( false );

            // All failures, including unchecked ones, leave this method as a FrameworkException.
            throw FrameworkException.reuseOrWrap( e );
        }
    }

    // Returns the value of the first presentation entry keyed "resourceURI", or null if there is
    // none. The value must be a String. If the portal system cannot acquire it, a plain URI is
    // built from the string instead.
    private IURI getCurrentResourceUri( PresentationData presentationData )
            throws PortalException
    {
        IURI currentResourceUri = null;
        Iterator<Map.Entry<Object, Object>> iterator = presentationData.entrySet().iterator();
        while( iterator.hasNext() )
        {
            Map.Entry<Object, Object> entry = iterator.next();
            if( !entry.getKey().equals( "resourceURI" ) )
            {
                continue;
            }
            String resourceURI = (String) entry.getValue();
            currentResourceUri = PortalSystem.getPortalSystem().acquireURI( resourceURI );
            if( currentResourceUri == null )
            {
                currentResourceUri = new URI( resourceURI );
            }
            break;
        }
        return currentResourceUri;
    }

    /**
     * Determines the return code based on the command that was executed.
     * 
     * @deprecated Prefer
     * {@link #getReturnCode(IContext, HttpServletRequest, HttpServletResponse, IURI, ICommand)}
     * @param context The context.
     * @param request The HTTP request.
     * @param response The HTTP response.
     * @param resourceURI The resource URI encapsulated within the incoming
     * request, possibly null, that may be used for method calls by the client.
     * @throws FrameworkException If an error occurs.
     * @throws BizException
     * @return The return code.
     */
    @Deprecated
    protected int getReturnCode( IContext context, HttpServletRequest request, HttpServletResponse response,
            IURI resourceURI )
            throws FrameworkException, BizException
    {
        // A null command skips the ICommandResultSerializable capability check in the overload.
        return getReturnCode( context, request, response, resourceURI, null );
    }

    /**
     * Determines the return code based on the command that was executed.
     * 
     * @param context The context.
     * @param request The HTTP request.
     * @param response The HTTP response.
     * @param resourceURI The resource URI encapsulated within the incoming
     * request, possibly null, that may be used for method calls by the client.
     * @param command The command executed
     * @throws FrameworkException If an error occurs.
     * @throws BizException
     * @return The return code.
     */
    protected int getReturnCode( IContext context, HttpServletRequest request, HttpServletResponse response,
            IURI resourceURI, ICommand command )
            throws FrameworkException, BizException
    {
        // If the command indicated a layout, then redirect to the layout.
        String layoutParam = request.getParameter( "layout" );
        // The order of precedence is: layout parameter, return URL, serialization, then the
        // jumping bean, then a "get" forward on the resource URI. The first match wins.
        if( !StringTools.isEmpty( layoutParam ) )
        {
            overrideLayout( request, layoutParam );
            return redirectToDefaultLayout();
        }
        // If no layout was specified, but a return URL was speficied, then
        // redirect to that.
        //
        else if( hasReturnURL( request ) )
        {
            return redirectToReturnUrl( request );
        }

        // Cache the request parameter for serialization
        String serializeParam = request.getParameter( "serializeResult" );
        // A missing file name becomes "" so the stream helpers never receive null.
        String fileName = request.getParameter( "serializeFileName" );
        if( fileName == null )
        {
            fileName = "";
        }

        // Check if the serialization format requested is accepted by the command. 
        if( StringTools.notEmpty( serializeParam ) && command instanceof ICommandResultSerializable )
        {
            boolean canSerialize = ( (ICommandResultSerializable) command ).canSerializeResult( context, serializeParam );

            if( !canSerialize )
            {
                throw new BizException( BizPolicy.class, "POP.002.0111" );
            }
        }

        // Retrieve the command result.
        Object commandResult = context.getCommandResult();

        // See if the result should be serialized to the response stream rather
        // than doing any rendering.
        if( "json".equals( serializeParam ) )
        {
            // "json" uses the secure serializer variant. "plain-json" below uses the plain one.
            response.setContentType( "text/plain; charset=UTF-8" );
            try
            {
                PortalJSONSerializer.DEFAULT_INSTANCE.serializeSecure( commandResult, response.getWriter() );
            }
            catch( IOException e )
            {
                throw new FrameworkException( e );
            }
            return DISP_RESPONSE_NONE;
        }
        else if( "plain-json".equals( serializeParam ) )
        {
            // Serializes without the secure variant of the serializer
            response.setContentType( "text/plain; charset=UTF-8" );
            try
            {
                PortalJSONSerializer.DEFAULT_INSTANCE.serialize( commandResult, response.getWriter() );
            }
            catch( IOException e )
            {
                throw new FrameworkException( e );
            }
            return DISP_RESPONSE_NONE;
        }
        else if( "xml".equals( serializeParam ) )
        {
            try
            {
                response.setContentType( "text/xml" );
                // A String result is printed as-is. A Document is serialized from its root
                // element. Anything else non-null goes through XMLEncoder. A null result writes an
                // empty body but still returns DISP_RESPONSE_NONE.
                if( commandResult instanceof String )
                {
                    response.getWriter().print( (String) commandResult );
                }
                else if( commandResult instanceof Document )
                {
                    response.getWriter().print( XMLUtil.serialize( ( (Document) commandResult ).getDocumentElement() ) );
                }
                else if( commandResult != null )
                {
                    // This branch writes to the output stream while the others use the writer.
                    // Only one branch runs per response, so the two are never mixed.
                    XMLEncoder e = new XMLEncoder( response.getOutputStream() );
                    e.writeObject( commandResult );
                    e.close();
                }

                return DISP_RESPONSE_NONE;
            }
            catch( IOException e )
            {
                throw new FrameworkException( e );
            }
        }
        else if( "text".equals( serializeParam ) )
        {
            try
            {
                // No content type is set for "text". A null result gives an empty body.
                if( commandResult != null )
                {
                    String out = commandResult.toString();
                    response.getWriter().print( out );
                }
                return DISP_RESPONSE_NONE;
            }
            catch (IOException e)
            {
                throw new FrameworkException(e);
            }
        }
        else if( "binary".equals( serializeParam ) )
        {
            // A non-null result that is not an InputStream falls through to the jumping-bean and
            // resource URI handling below. The same applies to "xmlstream".
            if( commandResult == null )
            {
                return DISP_RESPONSE_NONE;
            }

            else if( commandResult instanceof InputStream )
            {
                return responseReturnStream( (InputStream) commandResult, "", request,
                        response, true, fileName );
            }

        }
        else if( "xmlstream".equals( serializeParam ) )
        {
            if( commandResult == null )
            {
                return DISP_RESPONSE_NONE;
            }
            else if( commandResult instanceof InputStream )
            {
                InputStream bais = (InputStream) commandResult;
                return responseReturnStream( bais, "text/xml", request, response, true, fileName );
            }
        }

        else if( "true".equals( serializeParam ) )
        {
            Object obj = commandResult;
            if( obj == null )
            {
                return DISP_RESPONSE_NONE;
            }
            // The result is turned into bytes with ObjectUtil.save and streamed with an empty
            // content type.
            byte[] bytes = ObjectUtil.save( obj );
            InputStream bais = new ByteArrayInputStream( bytes );
            return responseReturnStream( bais, "", request, response, false, fileName );
        }

        // popNext consumes the queued URL, so each jump target is used only once.
        JumpingBean jumpingBean = JumpingBean.getBean( context );
        if( jumpingBean != null && jumpingBean.hasNext() )
        {
            return redirectToURL( request, jumpingBean.popNext() );
        }

        // Otherwise, if a resource URI was specified, make a call to
        // action="get"
        // on that resource URI.
        if( resourceURI != null )
        {
            // The redirect goes to the returned thing only when the request asks for a dynamic
            // return URL and the command produced an IThingID.
            if( hasDynanicReturnUrl( request ) && commandResult instanceof IThingID ) // Redirect to the return url with set to the value returned by the command.
            {
                return redirectToResourceURI( request, (IThingID) commandResult );
            }
            return forwardToMethod( "get", request );
        }

        return DISP_RESPONSE_NONE;
    }

    /**
     * @param request The HTTP request.
     * @param bLookupCommand True to perform lookup, false to return the
     * requested method as-is.
     * @return The requested method, or the default method.
     * @throws PortalException If an error occurs.
     */
    protected String getRequestedMethod( HttpServletRequest request, boolean bLookupCommand )
            throws PortalException
    {
        // The component provider is assumed to be the dispatch manager. Any other provider makes
        // this cast fail.
        IDispatchManager dispatchManager = (IDispatchManager) getComponentProvider();
        return dispatchManager.getRequestedMethod( request, bLookupCommand );
    }

    /**
     * Check fields for remote context id.
     * 
     * @param context in/out context to be updated.
     * @param request in request to check for parameters.
     * @return boolean true of orig context was modified, else false.
     * @throws PortalException if error occurs.
     */
    protected boolean checkContext( IContext context, HttpServletRequest request )
            throws PortalException
    {
        boolean impersonated = false;
        // A null or empty remoteContextID leaves the context unchanged and returns false.
        String remoteContextID = (String) context.getAttribute( "remoteContextID", IContext.SCOPE_REQUEST );
        if( !StringTools.isEmpty( remoteContextID ) )
        {
            // get the user object associated with the contextID
            IMechanicsManager mechManager = PortalSystem.getComponentProvider( IMechanicsManager.class );
            IDirSystemMechanics directoryMechanics = (IDirSystemMechanics) mechManager.getMechanics( "directorysystem" );
            IDirPrincipal user = directoryMechanics.lookupPrincipalByAlias( remoteContextID );

            // A null lookup result or a principal that is not a user ends the request with
            // IllegalArgumentException. The context is not changed.
            if( !( user instanceof IDirUser ) )
            {
                logger.warn( "The supplied remote context id is not a valid user: " + remoteContextID );
                throw new IllegalArgumentException( "The supplied remote context id is not a valid user" );
            }
            else
            {
                // impersonate the looked-up user
                boolean isAdmin = directoryMechanics.hasAdminRole( user );
                // The admin flag comes from the directory role of the looked-up user, not from the
                // current session.
                context.impersonate( user.getDirectoryPrincipalID(), isAdmin );

                impersonated = true;
            }

        }

        return impersonated;
    }
}
