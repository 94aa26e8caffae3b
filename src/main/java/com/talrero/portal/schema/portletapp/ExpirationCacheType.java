/*
 * Wraps a single int cache expiration value, read and written as given.
 */
package com.talrero.portal.schema.portletapp;

public interface ExpirationCacheType {

  int getValue();

  void setValue(int value);

}
