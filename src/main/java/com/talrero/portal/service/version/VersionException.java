/*
 * Base exception that the version interfaces declare, derived from PortalException. Each
 * constructor forwards to the matching PortalException constructor.
 */
package com.talrero.portal.service.version;

import com.talrero.portal.PortalException;

import java.util.ResourceBundle;

public class VersionException extends PortalException {

	private static final long serialVersionUID = 7284989510616007014L;
	
	public VersionException(Throwable target){

		super(target);
	}
	public VersionException(Class<? extends ResourceBundle> resourceBundleClass, String errorCode){

		super(resourceBundleClass,errorCode);
	}
    public VersionException(Class<? extends ResourceBundle> resourceBundleClass, String errorCode,
                            Object[] params) {


        super(resourceBundleClass, errorCode, params);
    }

    /**
     * The two deprecated constructors take raw message text rather than a resource bundle class
     * and error code.
     */
    @Deprecated
    public VersionException(String message)
    {
        super(message);
    }

    @Deprecated
    public VersionException(String message, Throwable target)
    {
        super(message, target);
    }
}
