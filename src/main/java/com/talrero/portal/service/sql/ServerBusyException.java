/*
 * Exception that the SQL worker methods declare for a busy database server, next to
 * DeadlockException. It extends MetaException, and each constructor passes its cause, resource
 * bundle class, message id and arguments unchanged to the matching superclass constructor.
 */
package com.talrero.portal.service.sql;

import com.talrero.portal.service.meta2.MetaException;

import java.util.ResourceBundle;

public class ServerBusyException extends MetaException
{
	private static final long serialVersionUID = 697235612219903112L;

	public ServerBusyException(Exception cause)
	{
		super(cause);
	}

	public ServerBusyException(Class<? extends ResourceBundle> resourceBundleClass, String messageId){

		super(resourceBundleClass,messageId);
	}

	public ServerBusyException(Throwable cause, Class<? extends ResourceBundle> resourceBundleClass, String messageId){

		super(cause,resourceBundleClass,messageId);
	}
	public ServerBusyException(Class<? extends ResourceBundle> resourceBundleClass, String messageId, Object[] args){

		super(resourceBundleClass,messageId,args);

	}

    /**
     * The deprecated constructors take plain message text instead of a bundle class and message
     * id; the no-argument form passes nothing on.
     */
    @Deprecated
    public ServerBusyException()
    {
    }

    @Deprecated
    public ServerBusyException(String string, Throwable th)
    {
        super(string, th);
    }

    @Deprecated
    public ServerBusyException(String string)
    {
        super(string);
    }
}
