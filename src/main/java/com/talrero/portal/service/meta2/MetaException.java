/*
 * Signals failures in the meta2 services as a PortalException subclass. Every constructor passes
 * its arguments unchanged to the superclass constructor with the same parameters. Message lookup
 * from a ResourceBundle class, key and optional arguments, the wrapped cause and sneakyMode are
 * therefore all handled by PortalException.
 */
package com.talrero.portal.service.meta2;

import com.talrero.portal.PortalException;

import java.util.ResourceBundle;

public class MetaException extends PortalException
{
	private static final long serialVersionUID = -6241438078899260764L;

	public MetaException(Throwable target, boolean sneakyMode)
	{
		super(target, sneakyMode);
	}

	public MetaException(Throwable target, Class<? extends ResourceBundle> serviceBundleClass, String messageKey)
	{
		super(target, serviceBundleClass, messageKey);
	}

	public MetaException(Class<? extends ResourceBundle> serviceBundleClass, String messageKey)
	{
		super(serviceBundleClass, messageKey);
	}

	public MetaException(Class<? extends ResourceBundle> serviceBundleClass, String messageKey, Object[] messageArgs)
	{
		super(serviceBundleClass, messageKey, messageArgs);
	}

	public MetaException(Throwable target)
	{
		super(target);
	}

	/**
	 * The deprecated constructors from here on take a literal message string instead of a bundle
	 * class and message key.
	 */
	@Deprecated
	public MetaException()
	{
		super();
	}

	@Deprecated
	public MetaException(String message)
	{
		super(message);
	}

	@Deprecated
	public MetaException(String message, boolean sneakyMode)
	{
		super(message, sneakyMode);
	}

	@Deprecated
	public MetaException(String message, Throwable target)
	{
		super(message, target);
	}

	@Deprecated
	public MetaException(String message, Throwable target, boolean sneakyMode)
	{
		super(message, target, sneakyMode);
	}
}
