package com.talrero.caf.common.net;

import java.io.Serializable;

/**
 * Holds the base URI against which relative links are resolved.
 */
public class BaseURI implements Serializable {

    private static final long serialVersionUID = 1L;

    private String m_baseURI;

    public String getBaseURI() {
        return m_baseURI;
    }

    public void setBaseURI(String baseURI) {
        m_baseURI = baseURI;
    }

    @Override
    public String toString() {
        // Gives the text "null" while no base URI has been set.
        return String.valueOf(m_baseURI);
    }
}
