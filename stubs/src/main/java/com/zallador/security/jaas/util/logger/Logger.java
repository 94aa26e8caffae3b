/*
 * Stand-in for the login framework of the shared security library (SIN JAAS support), which has
 * no Maven Central artifact. Only what this tree calls is here.
 */
package com.zallador.security.jaas.util.logger;

/**
 * Logger of the login modules; it writes through slf4j under the name of the logging class.
 */
public class Logger
{
	private final org.slf4j.Logger m_logger;

	protected Logger(String name)
	{
		m_logger = org.slf4j.LoggerFactory.getLogger(name);
	}

	public static Logger getLogger(Class<?> clazz)
	{
		return new Logger(clazz.getName());
	}

	public boolean isDebugEnabled()
	{
		return m_logger.isDebugEnabled();
	}

	public boolean isInfoEnabled()
	{
		return m_logger.isInfoEnabled();
	}

	public void debug(String message)
	{
		m_logger.debug(message);
	}

	public void info(String message)
	{
		m_logger.info(message);
	}

	public void warn(String message)
	{
		m_logger.warn(message);
	}

	public void warn(String message, Throwable t)
	{
		m_logger.warn(message, t);
	}

	public void error(String message, Throwable t)
	{
		m_logger.error(message, t);
	}
}
