package com.talrero.portal.service.access;

import com.zallador.mws.osgi.MWSServiceHelper;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * Static entry point that hands each call on to whichever IAclManagerFactory is found at call
 * time.
 */
public class AclManagerFactory {
    /**
     * Returns an array containing class names for all available implementations of <tt>IAclManager</tt>.
     */
    public static String[] getAvailableAclManagers() throws Exception {
        // The factory is looked up again on every call and never cached.
        IAclManagerFactory factory = getAclManagerFactory();
        return factory.getAvailableAclManagers();
    }

    /**
     * Creates an ACL manager for the specified resource type <tt>resourceType</tt>.
     * 
     * @param resourceType
     *            Resource type handled by the <tt>IAclManager</tt> to create.
     * @return result An implementation of ACL manager.
     */
    public static IAclManager createAclManager(String resourceType) throws Exception {
        IAclManagerFactory factory = getAclManagerFactory();
        return factory.createAclManager(resourceType);
    }

    /**
     * Creates an ACL manager for the specified resource type <tt>resourceType</tt>.
     * 
     * @param resourceType
     *            Resource type handled by the <tt>IAclManager</tt> to create.
     * @param userID
     *            String corresponding to user ID of the User.
     * @return result An implementation of ACL manager.
     */
    public static IAclManager createAclManager(String userID, String resourceType) throws Exception {
        IAclManagerFactory factory = getAclManagerFactory();
        return factory.createAclManager(userID, resourceType);
    }

    /**
     * When the library-mode system property is set to any value, the first ServiceLoader provider
     * wins; otherwise, or when no provider is registered, the OSGi service is used.
     */
    private static IAclManagerFactory getAclManagerFactory() {

        if (System.getProperty("com.talrero.library.mode") != null) {
            ServiceLoader<IAclManagerFactory> load = ServiceLoader.load(IAclManagerFactory.class);
            Iterator<IAclManagerFactory> iterator = load.iterator();

            // With several registered providers, only the first in iteration order is used.
            if (iterator.hasNext()) {
                return iterator.next();
            }
        }
        // The OSGi lookup may give null, and callers would then fail on the dereference.
        IAclManagerFactory externalFactory = MWSServiceHelper.lookupOSGIService(IAclManagerFactory.class);

        return externalFactory;
    }

}
