package com.talrero.portal.framework.portlet.beans.rest;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.portlet.beans.BaseLocalPortletURL;
import com.talrero.portal.resources.Ui;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalRuntimeException;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;

import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

/**
 * Portlet URL for RESTful addressing: a base URL with the scheme adjusted to the requested
 * security, followed by parameters from the shared RestfulURLBuilder for this portlet and its
 * child URLs.
 */
public class NewRestfulPortletURL
    extends BaseLocalPortletURL
{
    /**
     * Creates a new instance.
     *
     * @param portletAPIVersion the Portlet API version to use.
     * @param defaultMarkupPreference the default markup to use if no markup
     *  type is specified.
     * @param markupPreferences the list of expected markup types.  If no valid
     *  match from this list is found, the default will be used.
     * @param secure whether the current request is secure.
     * @param customWindowPreferences the list of expected custom window states.
     * @param windowPreferences optional windowing preferences.
     * @param rUrlBuilder the URL builder for the current request.
     * @param portletUri the URI of the portlet.
     */
    public NewRestfulPortletURL(
        String portletAPIVersion,
        String defaultMarkupPreference,
        List markupPreferences,
        boolean secure,
        List customWindowPreferences,
        Enumeration windowPreferences,
        RestfulURLBuilder rUrlBuilder,
        IURI portletUri )
    {
        super( portletAPIVersion,
               defaultMarkupPreference,
               markupPreferences,
               secure,
               customWindowPreferences,
               windowPreferences,
               rUrlBuilder,
               portletUri );
    }

    /**
     * Creates a new child instance.
     *
     * @param portletUri the URI of the portlet.
     * @param parent the parent URL.
     * @throws PortalException if the URI is not a portlet URI.
     */
    public NewRestfulPortletURL( IURI portletUri,
                                 BaseLocalPortletURL parent )
        throws PortalException
    {
        super( portletUri, parent );
    }

    /**
     * Gets the URL of the portlet minus parameters.
     *
     * @return the URL minus parameters.
     */
    protected String getBaseUrlWithCorrectedScheme()
    {
        StringBuffer url = new StringBuffer( 128 );
        // An explicit setSecure wins; otherwise the URL keeps the security of the current request.
        boolean isSecure = m_setSecureCalled
            ? m_isSecure
            : m_isCurrentlySecured;

        // Was the base URL provided?
        if( m_baseUrl != null )
        {
            // Did the user call setSecure?
            // NO!
            if( !m_setSecureCalled
                // HTTP already?
                && (m_baseUrl.startsWith( "http:" )
                    // HTTPS already?
                    || m_baseUrl.startsWith( "https:" ) ) )
            {
                // There is nothing to do.
                url.append( m_baseUrl );
            }
            // It should begin with a context root in most cases since
            // portlets are context root aware items
            else if( m_baseUrl.startsWith( "/" ) )
            {
                // Need to turn security on?
                if( isSecure && !m_isCurrentlySecured )
                {
                    // Get the front end URL
                    IClusterProvider clusterProvider =
                        PortalSystem.getComponentProvider(
                            IClusterProvider.class );
                    URL frontEndSecureUrl =
                        clusterProvider.getFrontEndSecureUrl();
                    // A secure switch with no configured secure front end fails instead of quietly
                    // producing an insecure URL.
                    if( frontEndSecureUrl == null )
                    {
                        throw new PortalRuntimeException(
                            Ui.class, "POP.013.0099" );
                    }
                    url.append( frontEndSecureUrl.toString() );
                }
                // Need to turn security off?
                else if( !isSecure && m_isCurrentlySecured )
                {
                    // Get the front end URL
                    IClusterProvider clusterProvider =
                        PortalSystem.getComponentProvider(
                            IClusterProvider.class );
                    url.append( clusterProvider.getFrontEndUrl().toString());
                }
                url.append( m_baseUrl );
            }
            // Did the user call setSecure and want to secure the
            // existing URL?
            // YES!
            else if( isSecure && m_baseUrl.startsWith( "http:" ) )
            {
                url.append( "https:" );
                url.append( m_baseUrl.substring( 5 ) );
            }
            // Did the user call setSecure and want to unsecure the
            // existing URL?
            // YES!
            else if( !isSecure && m_baseUrl.startsWith( "https:" ) )
            {
                url.append( "http:" );
                url.append( m_baseUrl.substring( 6 ) );
            }
            else
            {
                url.append( m_baseUrl );
            }
        }

        // No base URL provided.
        else
        {
            // Did the user call setSecure?
            // YES!
            if( isSecure && !m_isCurrentlySecured )
            {
                // Get the front end URL
                IClusterProvider clusterProvider =
                    PortalSystem.getComponentProvider(
                            IClusterProvider.class );
                URL frontEndSecureUrl =
                        clusterProvider.getFrontEndSecureUrl();
                if( frontEndSecureUrl == null )
                {
                    throw new PortalRuntimeException(
                        Ui.class, "POP.013.0099" );
                }
                url.append( frontEndSecureUrl.toString() );
            }
            // Need to turn security off?
            else if( !isSecure && m_isCurrentlySecured )
            {
                // Get the front end URL
                IClusterProvider clusterProvider =
                    PortalSystem.getComponentProvider(
                        IClusterProvider.class );
                url.append( clusterProvider.getFrontEndUrl().toString() );
            }
        }

        return url.toString();
    }

    /**
     * Writes the URL contents to a string.
     *
     * @param type the kind of url to create: 0 for a URL, 1 for a local
     *  resource and 2 for a remote resource. Any other type yields an
     *  empty string.
     * @return the data as a string.
     */
    public String toString( int type )
    {
        // Are we already a child URL?
        if( m_parent != null )
        {
            // A child URL writes nothing by itself; its parameters are output through the parent,
            // which processes it as one of its other URLs.
            return "";
        }

        // Is this a local resource?
        if( type == 1 )
        {
            // Return the URL without any parameters or the URI
            return getBaseUrlWithCorrectedScheme();
        }

        // Ok, this is a regular URL so process this URL and any children.

        if( m_otherPortletUrls == null )
        {
            m_otherPortletUrls = new HashMap<>( 1 );
        }
        // Registering itself under its own portlet URI makes processOtherPortletUrls include this
        // URL's parameters along with the children's.
        m_otherPortletUrls.put( m_portlet, this );
        processOtherPortletUrls();

        if( type == 0 )
        {
            StringBuffer url = new StringBuffer( 512 );
            url.append( getBaseUrlWithCorrectedScheme() );

            // Adjust the maximum length for the URL. If the length is too
            // large, then parameters for this URL will be
            // dropped. IRestfulURLBuilder does this intelligently so that a
            // malformed URL is not returned.
            m_urlBuilder.setMaxUrlLength( m_maxUrlLength - url.length() );

            // Get our parameters and the parameters of all children portlets.
            String parameters = m_urlBuilder.toString( false );

            // Make sure the query part is started
            if( url.indexOf( "?" ) < 0 )
            {
                url.append( "?" );
            }
            // Do we have any parameters?
            if( parameters.length() > 0 )
            {
                // The builder's output starts with a separator, which is dropped if the URL
                // already ends in '?' or '&' so no empty parameter appears.
                if( (url.charAt( url.length() - 1 ) == '&') ||
                    (url.charAt( url.length() - 1 ) == '?') )
                {
                    parameters = parameters.substring( 1 );
                }
                url.append( parameters );
            }
            return url.toString();
        }
        else if( type == 2 )
        {
            // The shared builder's target is swapped for this portlet only while rendering and
            // then restored, since other URLs in the request use the same builder.
            String save = m_urlBuilder.getTargetUri();
            m_urlBuilder.setTargetUri( m_portlet.toString() );
            String result = m_urlBuilder.toString( true );
            m_urlBuilder.setTargetUri( save );
            return result;
        }
        // This should never happen
        else
        {
            // Types other than 0, 1 and 2 give an empty string.
            return "";
        }
    }
}
