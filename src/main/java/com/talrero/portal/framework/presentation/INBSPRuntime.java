/*
 * Declares a runtime that renders a named page to a writer from a parameter map and looks up named
 * values in such a map.
 */
package com.talrero.portal.framework.presentation;

import java.io.Writer;
import java.util.Map;

public abstract interface INBSPRuntime
{
  /**
   * Key names for the request and response entries of a params map.
   */
  public static final String PARAM_REQUEST = "request";
  public static final String PARAM_RESPONSE = "response";

  public abstract void render(String page, Writer writer, Map<String, Object> params)
    throws Exception;

  public abstract Object lookup(Map<String, Object> params, String name);

  public abstract Object lookup(Map<String, Object> params, String name, boolean flag);
}
