/*
 * Signals denied web access as an expected FrameworkException built from Framework resource
 * message keys, with or without the resource URI. Each constructor has a static factory.
 */
package com.talrero.portal.framework;

import com.talrero.portal.resources.Framework;

/**
 * Exception for denied web access to a resource.
 */
 @Deprecated

public class WebAccessException extends FrameworkException {
	private static final long serialVersionUID = 7664078890568017343L;

	public WebAccessException() {
        super(Framework.class, "POP.007.0009");
		setExpected(true);
    }
    
    public WebAccessException(String resourceURI) {
        // The URI is the message's only argument, in a one-element array, and is passed as given
        // even when null.
        super(Framework.class, "POP.007.0077", new String[] {resourceURI});
		setExpected(true);
    }    
	
    public static WebAccessException readAccessException() {
        return new WebAccessException();
    }

    public static WebAccessException readAccessException(String resourceURI) {
        return new WebAccessException(resourceURI);
    }
}
