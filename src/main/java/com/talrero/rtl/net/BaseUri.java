package com.talrero.rtl.net;

import com.talrero.caf.common.net.BaseURI;

/**
 * Simple wrapper around BaseURI exposing camel-case accessors for the base URI.
 */
public class BaseUri extends BaseURI {

	/**
     * Construct an empty BaseUri wrapper.
     */
    public BaseUri() {
     	super();
    }
	
	/**
     * Construct a BaseUri wrapper for the supplied path.
	 * 
     */
    public BaseUri(String x) {
        super();
        setBaseUri(x);
    }
	
	/**
	 * Camel-case alias; reads the same value the inherited getBaseURI returns.
	 */
	public String getBaseUri() {
		return getBaseURI();
	}
	
	/**
	 * Camel-case alias that stores the value through the inherited setBaseURI.
	 */
	public void setBaseUri(String x) {
		setBaseURI(x);
	}
	
}
