/*
 * Declares a renderable page: init binds it to an INBSPRuntime, prepare takes a parameter map,
 * render runs it, and clear resets it. The print overloads write primitives, arrays, strings and
 * objects, and any of them may fail with IOException.
 */
package com.talrero.portal.framework.presentation;

import java.io.IOException;
import java.util.Map;

public abstract interface INBSPage
{
  public abstract void init(INBSPRuntime runtime);

  public abstract void print(boolean value)
    throws IOException;

  public abstract void print(byte value)
    throws IOException;

  public abstract void print(char value)
    throws IOException;

  public abstract void print(int value)
    throws IOException;

  public abstract void print(long value)
    throws IOException;

  public abstract void print(float value)
    throws IOException;

  public abstract void print(double value)
    throws IOException;

  public abstract void print(byte[] bytes)
    throws IOException;

  public abstract void print(byte[] bytes, int offset, int length)
    throws IOException;

  public abstract void print(char[] chars)
    throws IOException;

  public abstract void print(char[] chars, int offset, int length)
    throws IOException;

  public abstract void print(Object value)
    throws IOException;

  public abstract void print(String value)
    throws IOException;

  public abstract String babble(String key);

  /**
   * The get, getString and set members read and write named values; getString and the typed get
   * also take a default value.
   */
  public abstract Object get(String name);

  /**
   * The boolean flag mirrors the one on INBSPRuntime.lookup.
   */
  public abstract Object get(String name, boolean flag);

  public abstract String getString(String name, String defaultValue);

  public abstract String getString(String name, String defaultValue, boolean flag);

  public abstract Object get(String name, Class<?> type, Object defaultValue);

  public abstract void set(String name, Object value);

  public abstract void prepare(Map<String, Object> params);

  public abstract void render()
    throws Exception;

  /**
   * Overload of render taking a page name, like INBSPRuntime.render.
   */
  public abstract void render(String page)
    throws Exception;

  public abstract void clear();
}
