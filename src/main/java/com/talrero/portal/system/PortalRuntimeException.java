/*
 * Unchecked portal error whose text is resolved late. The four-argument constructor keeps a
 * resource bundle class, key and arguments. getMessage and getLocalizedMessage build the text on
 * first use, through the global provider's message info when one is registered and otherwise by
 * formatting the bundle entry. The plain-text constructors leave the bundle class null and act
 * like a normal RuntimeException. notImplemented creates the error from a fixed key with the
 * method name as its argument.
 */
package com.talrero.portal.system;

import com.talrero.portal.service.global.IMessageInfo;

import java.util.ResourceBundle;

/**
 * Unchecked counterpart of PortalException: the message is a resource bundle key with arguments,
 * or a plain text; a nested exception is kept as the cause.
 */
public class PortalRuntimeException extends RuntimeException implements IPortalException
{
	private static final long serialVersionUID = 5129603184462370571L;

	protected Class<? extends ResourceBundle> m_resBundleClass;
	protected String m_messageKey;
	protected Object[] m_messageArgs;
	/**
	 * Transient cache of the resolved message info, rebuilt after deserialization on the next
	 * message call.
	 */
	protected transient IMessageInfo m_messageInfo;

	public PortalRuntimeException(Class<? extends ResourceBundle> resourceBundleClass, String messageKey)
	{
		this(null, resourceBundleClass, messageKey, null);
	}

	public PortalRuntimeException(Class<? extends ResourceBundle> resourceBundleClass, String messageKey, Object[] messageArgs)
	{
		this(null, resourceBundleClass, messageKey, messageArgs);
	}

	public PortalRuntimeException(Throwable target, Class<? extends ResourceBundle> resourceBundleClass, String messageKey)
	{
		this(target, resourceBundleClass, messageKey, null);
	}

	public PortalRuntimeException(Throwable target, Class<? extends ResourceBundle> resourceBundleClass, String messageKey,
			Object[] messageArgs)
	{
		// Passing the key as the message keeps super.getMessage non-empty; the fields below
		// override it once the bundle class is set.
		super(messageKey, target);
		m_resBundleClass = resourceBundleClass;
		m_messageKey = messageKey;
		m_messageArgs = messageArgs;
	}

	public PortalRuntimeException(String message)
	{
		super(message);
	}

	public PortalRuntimeException(String message, Throwable target)
	{
		super(message, target);
	}

	public PortalRuntimeException(Throwable target)
	{
		// Takes the cause's message, or null without a cause, rather than Throwable's default
		// cause.toString().
		super(target == null ? null : target.getMessage(), target);
	}

	/**
	 * Exception for a method that is not implemented.
	 */
	public static PortalRuntimeException notImplemented(String methodName)
	{
		// Uses the Kernel bundle, while PortalIOException.notImplemented uses the Rtl bundle with
		// another key.
		return new PortalRuntimeException(com.talrero.portal.resources.Kernel.class, "POP.001.0001", new Object[] { methodName });
	}

	public String getMessageKey()
	{
		return m_messageKey;
	}

	public Object[] getMessageArgs()
	{
		return m_messageArgs;
	}

	public String getMessage()
	{
		if (m_resBundleClass == null)
			return super.getMessage();
		// A null result, as when no global provider exists yet, is not cached, so each later call
		// tries again.
		if (m_messageInfo == null)
			m_messageInfo = PortalMessage.getMessageInfo(m_resBundleClass, m_messageKey, m_messageArgs);
		if (m_messageInfo != null)
			return m_messageInfo.getSystemMessage(true);
		return PortalMessage.format(m_resBundleClass, m_messageKey, m_messageArgs);
	}

	public String getLocalizedMessage()
	{
		// A plain-text exception answers as RuntimeException does, which by default gives the same
		// text as getMessage.
		if (m_resBundleClass == null)
			return super.getLocalizedMessage();
		if (m_messageInfo == null)
			m_messageInfo = PortalMessage.getMessageInfo(m_resBundleClass, m_messageKey, m_messageArgs);
		if (m_messageInfo != null)
			return m_messageInfo.getLocalizedMessage(true);
		return PortalMessage.format(m_resBundleClass, m_messageKey, m_messageArgs);
	}
}
