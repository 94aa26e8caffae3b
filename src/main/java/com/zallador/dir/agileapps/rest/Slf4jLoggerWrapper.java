/*
 * Bridges java.util.logging to slf4j. isLoggable maps a JUL level to the matching slf4j
 * level-enabled check, using the same thresholds that log uses to pick the slf4j method, so a
 * record whose target level is off is dropped early. Only the record's message text and throwable
 * are passed on.
 */
package com.zallador.dir.agileapps.rest;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * A java.util.logging logger that hands its records to an slf4j logger, so Jersey's
 * LoggingFeature writes into the portal logs.
 */
public class Slf4jLoggerWrapper extends Logger
{
  private final org.slf4j.Logger logger;

  public Slf4jLoggerWrapper(String name, org.slf4j.Logger logger)
  {
    // No resource bundle is given, so the message text is passed on unlocalized.
    super(name, null);
    this.logger = logger;
  }

  @Override
  public boolean isLoggable(Level level)
  {
    // Thresholds run from the top: SEVERE (1000) and above go to error, WARNING (900) to warn and
    // INFO (800) to info. FINE (500) and up to below INFO go to debug, so CONFIG (700) maps to
    // debug. FINER, FINEST and lower go to trace.
    int value = level.intValue();
    if (value >= Level.SEVERE.intValue())
      return logger.isErrorEnabled();
    if (value >= Level.WARNING.intValue())
      return logger.isWarnEnabled();
    if (value >= Level.INFO.intValue())
      return logger.isInfoEnabled();
    if (value >= Level.FINE.intValue())
      return logger.isDebugEnabled();
    return logger.isTraceEnabled();
  }

  @Override
  public void log(LogRecord record)
  {
    // Checked first so a disabled level skips the slf4j call. The thresholds below must stay in
    // step with isLoggable.
    if (!isLoggable(record.getLevel()))
      return;
    String message = record.getMessage();
    Throwable thrown = record.getThrown();
    int value = record.getLevel().intValue();
    if (value >= Level.SEVERE.intValue())
      logger.error(message, thrown);
    else if (value >= Level.WARNING.intValue())
      logger.warn(message, thrown);
    else if (value >= Level.INFO.intValue())
      logger.info(message, thrown);
    else if (value >= Level.FINE.intValue())
      logger.debug(message, thrown);
    else
      logger.trace(message, thrown);
  }
}
