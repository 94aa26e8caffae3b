/*
 * Holds search settings as a map from SearchKey to value, with put and get typed by the key's
 * parameter.
 */
package com.talrero.portal.service.task;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class SearchContext
{
  
  private final Map<SearchKey<?>, Object> values = new HashMap<SearchKey<?>, Object>();
  
  /**
   * @see SearchKey
   * @param <T>
   * @param key
   * @param defaultVal
   * @return
   */
  public <T> T get(SearchKey<T> key, T defaultVal) 
  {
    // A missing key and a stored null both give defaultVal; key.getType().cast checks the stored
    // value against the key's class.
    return Optional.ofNullable(key.getType().cast(values.get(key))).orElse(defaultVal);
  }
  
  public <T> void put(SearchKey<T> key, T value) 
  {
    values.put(key, value);
  }

  @Override
  public String toString()
  {
    return String.format("SearchContext [values=%s]", values);
  }

}
