/*
 * Mutable settings for the client: an artifact factory, null until set, and a socket timeout that
 * starts at one minute and rejects negative values.
 */
package com.talrero.caf.wsclient;

import com.talrero.caf.wsclient.saml.IArtifactFactory;

/**
 * Settings of the web service client.
 */
public class WSClientConfig
{
    public static final int DEFAULT_SOCKET_TIMEOUT = 60000;

    private IArtifactFactory m_artifactFactory;
    private int m_socketTimeout = DEFAULT_SOCKET_TIMEOUT;

    public IArtifactFactory getArtifactFactory()
    {
        return m_artifactFactory;
    }

    public void setArtifactFactory(IArtifactFactory artifactFactory)
    {
        m_artifactFactory = artifactFactory;
    }

    /**
     * Socket read timeout in milliseconds (0 waits for ever).
     */
    public int getSocketTimeout()
    {
        return m_socketTimeout;
    }

    public void setSocketTimeout(int socketTimeout)
    {
        // Zero is accepted, meaning no timeout as the getter describes; only negative values
        // throw.
        if (socketTimeout < 0)
            throw new IllegalArgumentException("Negative socket timeout: " + socketTimeout);
        m_socketTimeout = socketTimeout;
    }
}
