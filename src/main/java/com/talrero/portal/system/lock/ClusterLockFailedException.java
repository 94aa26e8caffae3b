/*
 * Signals that a cluster lock could not be obtained. The URI-and-wait-time form uses a fixed
 * message key from Service and marks itself unexpected; the general form takes any bundle, key and
 * arguments and marks itself expected.
 */
package com.talrero.portal.system.lock;

import com.talrero.portal.PortalException;
import com.talrero.portal.resources.Service;
import com.talrero.portal.system.IURI;

import java.util.ResourceBundle;

public class ClusterLockFailedException extends PortalException {

    private static final long serialVersionUID = 5327357679893338045L;

    public ClusterLockFailedException(IURI thingURI, long waitTime) {
        super(Service.class, "POP.004.0212", new Object[] { thingURI, waitTime });
        setExpected(false);
    }

    public ClusterLockFailedException(Class<? extends ResourceBundle> resourceBundleClass, String messageKey, Object[] messageArgs) {
        super(resourceBundleClass, messageKey, messageArgs);
        setExpected(true);
    }
}
