package com.talrero.portal.webapp.config;

import com.talrero.portal.schema.web.WebApp;
import com.talrero.portal.schema.web2_4.WebAppType;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Holds the web descriptor jaxb contexts. Creating a jaxb context is
 * expensive, so each one is created lazily and cached.
 */
public class WebDescriptorContext
{
	// constants
	private final static String WEB_JAXB_PACKAGE = "com.talrero.portal.schema.web";
	private final static String WEB2_4_JAXB_PACKAGE = "com.talrero.portal.schema.web2_4";
	private final static String WEB2_5_JAXB_PACKAGE = "com.talrero.portal.schema.web2_5";
	private final static String WEB3_0_JAXB_PACKAGE = "com.talrero.portal.schema.web3_0";
	
	private static JAXBContext webJaxbContext;
	private static JAXBContext web24JaxbContext;
	private static JAXBContext web25JaxbContext;
	private static JAXBContext web30JaxbContext;
	
	/**
	 * Gets the jaxb context for 2.4 web.xml.
	 * Dynamically load local to webapp.
	 * 
	 * @return the cached jaxb context
	 * @throws JAXBException if the context cannot be created
	 */
	public static JAXBContext getWeb24JaxbContext() throws JAXBException {
		// Unsynchronized lazy check: two threads may both build a context, and the later
		// assignment wins; each context is usable, only work is wasted.
		if( WebDescriptorContext.web24JaxbContext == null )
		{
			// create the context with this class's loader as context class loader
			ClassLoader origTCL = Thread.currentThread().getContextClassLoader();
			
			try
			{
				// JAXB locates its implementation through the thread context class loader, so it
				// is pointed at this class's loader for the build and restored in finally, even if
				// newInstance throws.
				Thread.currentThread().setContextClassLoader(WebDescriptorContext.class.getClassLoader());
				// The context path names a schema package, and the loader of a class in that
				// package is passed so the generated classes resolve in the webapp that holds
				// them.
				WebDescriptorContext.web24JaxbContext 
					= JAXBContext.newInstance(WEB2_4_JAXB_PACKAGE,
											  WebAppType.class.getClassLoader());
			} finally {
				Thread.currentThread().setContextClassLoader(origTCL);
			}
		}
		
		return WebDescriptorContext.web24JaxbContext;
	}
	
	/**
	 * Gets the jaxb context for 2.5 web.xml.
	 * Dynamically load local to webapp.
	 * 
	 * @return the cached jaxb context
	 * @throws JAXBException if the context cannot be created
	 */
	public static JAXBContext getWeb25JaxbContext() throws JAXBException {
		// Same lazy, unsynchronized pattern as the 2.4 getter, for the 2.5 schema package.
		if( WebDescriptorContext.web25JaxbContext == null )
		{
			// create the context with this class's loader as context class loader
			ClassLoader origTCL = Thread.currentThread().getContextClassLoader();
			
			try
			{
				Thread.currentThread().setContextClassLoader(WebDescriptorContext.class.getClassLoader());
				WebDescriptorContext.web25JaxbContext 
					= JAXBContext.newInstance(WEB2_5_JAXB_PACKAGE,
											  com.talrero.portal.schema.web2_5.WebAppType.class.getClassLoader());
			} finally {
				Thread.currentThread().setContextClassLoader(origTCL);
			}
		}
		
		return WebDescriptorContext.web25JaxbContext;
	}
	
	/**
	 * Gets the jaxb context for 3.0 web.xml.
	 * Dynamically load local to webapp.
	 * 
	 * @return the cached jaxb context
	 * @throws JAXBException if the context cannot be created
	 */
	public static JAXBContext getWeb30JaxbContext() throws JAXBException {
		// Same pattern for 3.0; each schema version keeps its own cached context because the
		// packages hold distinct WebAppType classes.
		if( WebDescriptorContext.web30JaxbContext == null )
		{
			// create the context with this class's loader as context class loader
			ClassLoader origTCL = Thread.currentThread().getContextClassLoader();
			
			try
			{
				Thread.currentThread().setContextClassLoader(WebDescriptorContext.class.getClassLoader());
				WebDescriptorContext.web30JaxbContext 
					= JAXBContext.newInstance(WEB3_0_JAXB_PACKAGE,
											  com.talrero.portal.schema.web3_0.WebAppType.class.getClassLoader());
			} finally {
				Thread.currentThread().setContextClassLoader(origTCL);
			}
		}
		
		return WebDescriptorContext.web30JaxbContext;
	}
	
	/**
	 * Gets the web configuration jaxb context.
	 * 
	 * @return the cached jaxb context
	 * @throws JAXBException if the context cannot be created
	 */
	public static JAXBContext getWebJaxbContext() throws JAXBException {
		// A failed creation leaves the field null, so the next call tries again rather than
		// caching the error.
		if( WebDescriptorContext.webJaxbContext == null )
		{
			// create the context with this class's loader as context class loader
			ClassLoader origTCL = Thread.currentThread().getContextClassLoader();
			
			try
			{
				Thread.currentThread().setContextClassLoader(WebDescriptorContext.class.getClassLoader());
				WebDescriptorContext.webJaxbContext 
					= JAXBContext.newInstance(WEB_JAXB_PACKAGE,
											  WebApp.class.getClassLoader());
			} finally {
				Thread.currentThread().setContextClassLoader(origTCL);
			}
		}
		
		return WebDescriptorContext.webJaxbContext;
	}
}
