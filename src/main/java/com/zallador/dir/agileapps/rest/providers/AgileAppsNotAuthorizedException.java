/*
 * Subtype thrown for 401 responses, so callers can log in and retry.
 */
package com.zallador.dir.agileapps.rest.providers;

public class AgileAppsNotAuthorizedException extends AgileAppsDirException
{

  public AgileAppsNotAuthorizedException(String message)
  {
    super(message);
  }
}
