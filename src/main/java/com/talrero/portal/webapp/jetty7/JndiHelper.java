package com.talrero.portal.webapp.jetty7;

import java.lang.reflect.InvocationTargetException;

import javax.naming.NamingException;

import org.eclipse.jetty.plus.jndi.NamingEntry;
import org.eclipse.jetty.plus.jndi.NamingEntryUtil;
import org.eclipse.jetty.plus.jndi.Resource;

/**
 * A static helper class for binding and unbinding to JNDI repository
 */
public class JndiHelper {

    /**
     * Unbind objects from JNDI repository
     * 
     * @param jndiName the JNDI location to unbind from
     * @throws NamingException if anything bad happens
     */
	public static void unbind(final String jndiName) throws NamingException {
	    // A NamingException cannot leave Runnable.run, so it is wrapped. Only a NamingException
	    // found within the InvocationTargetException is rethrown as is; anything else is
	    // wrapped in a RuntimeException.
	    try {
	        RunInGlobalJndiContext.run(new Runnable() {
	            public void run() {
	                try {
	                    // A null scope looks the name up in the global scope. An unknown name is a
	                    // no-op.
	                    NamingEntry lookupNamingEntry = NamingEntryUtil.lookupNamingEntry(null, jndiName);
	                    if (lookupNamingEntry != null) {
	                        lookupNamingEntry.release();
	                    }
	                } catch (NamingException e) {
	                    throw new RuntimeException(e);
	                }
	            }
	        });
	    } catch(InvocationTargetException e) {
	        Throwable cause = e.getCause();
            if(cause instanceof RuntimeException && cause.getCause() instanceof NamingException) cause = cause.getCause();
            if(cause instanceof NamingException) throw (NamingException) cause;
            throw new RuntimeException(e);
	    }
	}
	
    /**
     * Binds an object to a JNDI location
     * 
     * @param jndiName the JNDI location to bind to
     * @param value the value to bind to the JNDI location
     * @throws NamingException if anything bad happens
     */
	public static void bind(final String jndiName, final Object value) 
	        throws NamingException {
	    // Same exception unwrapping as unbind: only a NamingException cause reaches the caller
	    // unchanged.
	    try {
	        RunInGlobalJndiContext.run(new Runnable() {
	            public void run() {
	                try {
	                    // this constructor will bind the data for us
	                    new Resource(jndiName, value);
	                } catch (NamingException e) {
	                    throw new RuntimeException(e);
	                }                
	            }
	        });  
	    } catch(InvocationTargetException e) {
	        Throwable cause = e.getCause();
	        if(cause instanceof RuntimeException && cause.getCause() instanceof NamingException) cause = cause.getCause();
	        if(cause instanceof NamingException) throw (NamingException) cause;
	        throw new RuntimeException(e);
	    }
	}
}
