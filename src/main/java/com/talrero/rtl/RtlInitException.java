/*
 * Initialization error for rtl components, built from a resource-bundle message key with
 * parameters, from a cause, or from an error state alone; each constructor hands its arguments
 * straight to InitializationException.
 */
package com.talrero.rtl;

import com.talrero.portal.system.init.InitializationException;

import java.util.ResourceBundle;

/**
 * Special exception thrown during the init() phase of a component.
 */
public class RtlInitException extends InitializationException
{
    /**
     * Generated Serial Version UID
     */
	private static final long serialVersionUID = 872872251632597188L;

    public RtlInitException(Class<? extends ResourceBundle> resourceBundleClass, String messageKey, Object[] params, int errorState)
	{
		super(resourceBundleClass, messageKey, params, errorState);
	}

    /**
     * Carries only an error state, with no message key or cause.
     */
    @Deprecated
    public RtlInitException(int errorState)
    {
        super(errorState);
    }
    
    public RtlInitException(Throwable cause) 
    {
        super(cause);
    }

    public RtlInitException(Throwable cause, int errorState)
    {
        super(cause, errorState);
    }
}
