/*
 * Carries a portlet's title, short title and keywords, each wrapped in its own single-string type,
 * together with a string id for the info element.
 */
package com.talrero.portal.schema.portletapp;

public interface PortletInfoType {

  com.talrero.portal.schema.portletapp.TitleType getTitle();

  void setTitle(com.talrero.portal.schema.portletapp.TitleType value);

  com.talrero.portal.schema.portletapp.ShortTitleType getShortTitle();

  void setShortTitle(com.talrero.portal.schema.portletapp.ShortTitleType value);

  com.talrero.portal.schema.portletapp.KeywordsType getKeywords();

  void setKeywords(com.talrero.portal.schema.portletapp.KeywordsType value);

  String getId();

  void setId(String value);

}
