package com.talrero.portal.system.cluster;

import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IComponent;

import java.util.Collection;

/**
 * Cluster segments offer logical groupings of IServers separate from assigned
 * server roles. This eases the definition of specific grouping without
 * compromising the ability to specify server roles.
 * <p>
 * EXAMPLE: Two sets of servers may exist (each using the same front-end URL),
 * and we may need another tier. This tier would be used by a common set of
 * servers. We can configure two segments on each of the original sets
 * indicating the same front-end and back-end URLs, then a third segment
 * containing the common back-end servers. That third segment would not have a
 * front-end and instead would only have its back-end URLs.
 * </p>
 * 
 * @deprecated
 */
@Deprecated
public interface ISegment extends IComponent, IView {

    /**
     * Property key for a segment's front-end URL. The getters below return that URL split into
     * server, path, context and namespace parts.
     */
    public static final String PROP_FRONTENDURL = "frontEndUrl";
    /** @deprecated */
    @Deprecated
    public static final String PROP_CORE = "core";
    /** @deprecated */
    @Deprecated
    public static final String PROP_WEBSERVERURL = "webServerUrl";
    /** @deprecated */
    @Deprecated
    public static final String PROP_COOKIEDOMAIN = "cookieDomain";

    /**
     * Returns the whole front-end URL. The next four getters return parts of it.
     */
    public String getFrontEndUrl();

    /**
     * Returns the server part of the front-end URL.
     */
    public String getFrontEndUrlServer();

    /**
     * Returns the path part of the front-end URL.
     */
    public String getFrontEndUrlPath();

    /**
     * Returns the context segment of the front-end URL path.
     */
    public String getFrontEndContextSegment();

    /**
     * Returns the namespace segment of the front-end URL path.
     */
    public String getFrontEndNamespaceSegment();

    /**
     * @return boolean
     */
    public boolean hasRole(String role);

    /**
     * Returns the IClusterRoles assigned to this segment. Each IClusterRole
     * should contain the IServers associated with that particular role.
     * 
     * @return the assigned IClusterRoles
     * @deprecated
     */
    @Deprecated
    public Collection<IClusterRole> getRoles();

    /**
     * @deprecated
     */
    @Deprecated
    public String getWebServerUrl();

    /**
     * @deprecated
     */
    @Deprecated
    public String getWebServerUrlServer();

    /**
     * @deprecated
     */
    @Deprecated
    public String getWebServerUrlPath();

    /**
     * @return String
     * @deprecated
     */
    @Deprecated
    public String getCookieDomain();

    /** @deprecated */
    @Deprecated
    public Collection<IServer> getServers();

    /** @deprecated */
    @Deprecated
    public IServer getServer(String name);

    /** @deprecated */
    @Deprecated
    public boolean isCoreSegment();
}
