/*
 * Stand-in for the login framework of the shared security library (SIN JAAS support), which has
 * no Maven Central artifact. Only what this tree calls is here.
 */
package com.zallador.security.jaas.util.logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Hands out one Logger per class.
 */
public class LogMgr
{
	private static final LogMgr s_instance = new LogMgr();

	private final ConcurrentMap<String, Logger> m_loggers = new ConcurrentHashMap<String, Logger>();

	public static LogMgr getInstance()
	{
		return s_instance;
	}

	public Logger getLogger(Class<?> clazz)
	{
		return m_loggers.computeIfAbsent(clazz.getName(), Logger::new);
	}
}
