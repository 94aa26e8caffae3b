/*
 * Checked exception for failed remote service calls, carrying only a message.
 */
package com.zallador.dir.agileapps.rest.providers;

/**
 * Remote service AgileApps exceptions
 * 
 *
 */
public class AgileAppsDirException extends Exception
{
  private static final long serialVersionUID = -4136592348038599045L;
  
  public AgileAppsDirException(String message)
  {
    super(message);
  }
}
