package com.zallador.dir.agileapps.rest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.client.ClientResponseContext;
import javax.ws.rs.client.ClientResponseFilter;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.NewCookie;

/**
 * Keeps the cookies the server sets (such as the session cookie after login) and sends them with
 * every later request of the same client, so the REST session survives between calls.
 */
public class ClientCookieFilter implements ClientRequestFilter, ClientResponseFilter
{
  /**
   * Keyed by name, so a newer value of a cookie replaces the older one. Insertion order keeps the
   * Cookie header order stable. Requests of one client may run on several threads, so access is
   * guarded by this map's monitor.
   */
  private final Map<String, Cookie> cookies = new LinkedHashMap<String, Cookie>();

  @Override
  public void filter(ClientRequestContext requestContext) throws IOException
  {
    // The values are copied under the lock and the header is set outside it, so the request never
    // holds the live map.
    List<Object> values = new ArrayList<Object>();
    synchronized (cookies)
    {
      values.addAll(cookies.values());
    }
    if (!values.isEmpty())
    {
      // Replaces any Cookie header the request already had.
      requestContext.getHeaders().put(HttpHeaders.COOKIE, values);
    }
  }

  @Override
  public void filter(ClientRequestContext requestContext, ClientResponseContext responseContext) throws IOException
  {
    synchronized (cookies)
    {
      for (NewCookie cookie : responseContext.getCookies().values())
      {
        // A cookie with max age 0 is the server removing it.
        if (cookie.getMaxAge() == 0)
          cookies.remove(cookie.getName());
        else
          cookies.put(cookie.getName(), cookie.toCookie());
      }
    }
  }
}
