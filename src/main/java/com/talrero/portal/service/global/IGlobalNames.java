/*
 * String keys naming the message formatter, resource loader and language pack manager components.
 */
package com.talrero.portal.service.global;

public interface IGlobalNames {

  public static final String MESSAGE_FORMATTER      = "messageFormatter";
  public static final String RESOURCE_LOADER        = "resourceLoader";
  public static final String LANGUAGE_PACK_MANAGER  = "languagePackManager";
}
