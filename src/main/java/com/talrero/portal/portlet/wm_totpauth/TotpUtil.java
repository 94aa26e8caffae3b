/*
 * Static helpers for the TOTP module: reading and writing attributes of directory principals,
 * checking a principal's directory type and finding or creating a role. It also bridges the
 * googleauth library's java.util.logging output into the Totp debug log. Each directory helper
 * opens its own directory session.
 */
package com.talrero.portal.portlet.wm_totpauth;

import com.warrenstrange.googleauth.GoogleAuthenticator;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.system.IURI;
import com.talrero.sc.directory.DirectorySystemFactory;
import com.talrero.sc.directory.IDirectoryPrincipal;
import com.talrero.sc.directory.IDirectoryRole;
import com.talrero.sc.directory.IDirectorySession;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class TotpUtil {
	
	/**
	 * Shared across calls and created once, so repeated enableExtendLogging calls do not attach
	 * duplicate handlers.
	 */
	static Handler logHandler;
	
    /**
     * Synchronized so concurrent callers cannot both see a null handler and attach two.
     */
    public static synchronized void enableExtendLogging () {
    	Logger l = Logger.getLogger(GoogleAuthenticator.class.getName());
    	// At CONFIG, records of CONFIG and above reach the handlers.
    	l.setLevel(Level.CONFIG);
        if( logHandler == null ) {
        	logHandler = new Handler() {
				@Override
				public void close() throws SecurityException {
				}
				@Override
				public void flush() {
				}
				@Override
				public void publish(LogRecord record) {
					// Only records below INFO are forwarded; with the logger at CONFIG that means
					// only CONFIG records.
					if( record.getLevel().intValue() < Level.INFO.intValue() ) {
						Totp.logger.debug(record.getMessage());
					}
				}
        	};
        	l.addHandler(logHandler);
        }
    }
    
    public static boolean isUser(IURI principalURI) {	
    	int type = DirectoryTools.getType(principalURI);
    	if (type == 0)
    	    return true;
    	else 
    	    return false;
    }
    
    public static String getUserAttribute(String principalID, String attrName)
	{
	    String result = null;
	    IDirectorySession ds = DirectorySystemFactory.getDirectorySystem().createSession();
	    // Looks the principal up by ID; if the lookup returns null the result stays null. The
	    // attribute value is cast to String.
	    IDirectoryPrincipal principal = ds.lookupPrincipalByID(principalID);
	    if (principal != null) {
	    	result = (String)principal.getAttribute(attrName);
	    }
	    return result;
	}
	
	public static void setUserAttribute(String principalID, String attrName, String attrValue) {
		IDirectorySession ds = DirectorySystemFactory.getDirectorySystem().createSession();
	    // Unlike getUserAttribute, this looks the principal up by name with type 0; if no
	    // principal is found, nothing is written and no error is raised.
	    IDirectoryPrincipal principal = ds.lookupPrincipalByName(principalID, 0);
	    if (principal != null) {
			Map<String, Object> props = new HashMap<String, Object>();
			props.put(attrName, attrValue);
			// Only the given attribute is in the map passed to modifyPrincipal.
			ds.modifyPrincipal(principal.getID(), props);
	    }
	}
	
	public static IDirectoryRole getOrCreateDirRole(Map<String, Object> props, String roleName) {
	    
	    IDirectoryRole newRole = null;
	    IDirectorySession ds = DirectorySystemFactory.getDirectorySystem().createSession();
	    // An existing role of that name, looked up with type 2, is returned as is; otherwise a
	    // static role is created.
	    newRole = (IDirectoryRole)ds.lookupPrincipalByName(roleName, 2);
	    if ( newRole == null) { 
	    	newRole = ds.createRole("role.static.provider", roleName, null);
	    }
	    return newRole;
	}
  
}
