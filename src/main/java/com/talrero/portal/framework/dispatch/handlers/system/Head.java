package com.talrero.portal.framework.dispatch.handlers.system;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.dispatch.IDispatchHandler;
import com.talrero.portal.framework.dispatch.handlers.DefaultHandler;
import com.talrero.portal.service.meta2.storage.IContent;
import com.talrero.portal.service.meta2.storage.ILink;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.MimeUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DispatchHandler that supports the creation of important HTTP headers for
 * resources. Examples include '<code>Last-Modified</code>' and
 * '<code>Content-Disposition</code>'.
 */
@Component(
    service = IDispatchHandler.class,
    property = { "name:String=head", "category:String=system", "authLevel:String=anonymous" },
    immediate = true )
public class Head
    extends DefaultHandler
{
    private Logger logger = LoggerFactory.getLogger(getClass());
    
    /**
     * Header for specifying the last modified date and time for a file.
     */
    protected static final String LAST_MODIFIED_HEADER = "Last-Modified";

    /**
     * The format for the last-modified header in HTTP responses.
     */
    protected DateFormat m_dateFormat = createHttpDateFormat();

    private static DateFormat createHttpDateFormat()
    {
        // The English day and month names come from Locale.US. The GMT zone makes the literal
        // 'GMT' suffix true regardless of the server's default zone.
        DateFormat format = new SimpleDateFormat( "EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US );
        format.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
        return format;
    }
    
    @Override
    @Activate
    protected void activate(Map<String,Object> config)
            throws InitializationException
        {
            super.activate(config);
        }
    
    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }
    
    @Override
    public int handle( HttpServletRequest request, HttpServletResponse response )
        throws FrameworkException
    {
        try
        {
            IContext context = ContextFactory.acquireContext( request );
            IURI currentResource = context.getCurrentResource();
            if( currentResource != null && currentResource instanceof IThingID )
            {
                IThingID thingID = (IThingID) currentResource;

                // if this is a IThing
                synchronized( m_dateFormat )
                {
                    response.setHeader( LAST_MODIFIED_HEADER, m_dateFormat.format( thingID.getThing().getLastModifiedDate() ) );
                }

                // Determine if this is content, and it has an extension
                if( thingID.getThing() instanceof IContent )
                {
                    IContent content = (IContent) thingID.getThing();

                    String fullName = content.getName();
                    // A name with no dot gets the extension for its MIME type appended. A name
                    // with a dot anywhere is kept as-is.
                    int index = fullName.indexOf( '.' );
                    if( index == -1 )
                    {
                        fullName += MimeUtil.getMimeExtension( content.getMimeType() );
                    }

                    // Specify the full name; filename attribute is optional.
                    response.setHeader( "Content-Disposition", "attachment; filename=" + fullName );

                    // Derive content type and set header accordingly.
                    String contentType = getContentType( content );
                    if( contentType != null )
                    {
                        response.setHeader( "Content-Type", contentType );
                    }
                }
            }
        }
        catch( Exception e )
        {
            // Any failure is only logged. Headers already set remain, and the handler still
            // returns DISP_RESPONSE_NONE.
            logger.warn( e.getMessage(), e );
        }

        return DISP_RESPONSE_NONE;
    }
    
    /**
     * Returns the content-type of the specified thing. If the thing is neither
     * a link nor content, then null is returned.
     * 
     * @param thing The object for which the content type is to be returned.
     * @throws PortalException If an error occurs.
     */
    protected String getContentType( IThing thing )
        throws PortalException
    {
        // ILink is checked first, so a thing that is both a link and content reports text/html.
        if( thing instanceof ILink )
        {
            return "text/html";
        }
        else if( thing instanceof IContent )
        {
            IContent content = (IContent) thing;
            // The encoding part of the stored MIME type is removed before it is used as the
            // content type.
            return MimeUtil.stripEncoding( content.getMimeType() );
        }

        return null;
    }

}
