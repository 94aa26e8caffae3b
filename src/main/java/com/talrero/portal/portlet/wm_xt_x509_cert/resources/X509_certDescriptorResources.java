/*
 * Supplies the localized strings for an X509 certificate portlet descriptor as key/value pairs:
 * its title, category and description, then a display name, description and default value for each
 * preference, and names for the setting groups and layouts. Keys share the prefix javax.portlet.,
 * followed by preference.name, preference.description or preference.value, then the preference id.
 * Editor hints use propertyeditor.param.<preference>.<hint>.
 */
package com.talrero.portal.portlet.wm_xt_x509_cert.resources;

import java.util.ListResourceBundle;

/**
 * Being a ListResourceBundle, the pairs returned below are looked up by key. Most values are
 * Strings, but the two visualStyle array entries are String[], so those must be read with
 * getStringArray rather than getString.
 */
public class X509_certDescriptorResources extends ListResourceBundle
{
  /**
   * Method retrieves contents for portlet descriptor.
   *
   */
  @Override
  protected Object[][] getContents()
  {
    // The visualStyle titles and values arrays are parallel by index: "Default Container View"
    // maps to dbo_view.jsp, which is also the default value. The name pattern needs a first
    // character that is not whitespace, then 0 to 99 characters that are not vertical whitespace,
    // so 1 to 100 in all. A leading space fails, and so do 101 characters. The description pattern
    // allows 0 to 255 characters on one line. parentID's ".+" rejects an empty value, so a folder
    // must be chosen.
    return new Object[][]
    {
      {"javax.portlet.title", "X509 Certificate"},
      {"javax.portlet.short-title", "X509 Certificate"},
      {"javax.portlet.category", "Dynamic Business Objects"},
      {"javax.portlet.description", "X509 Certificate: X509 Certificate"},
      {"javax.portlet.preference.name.visualStyle", "Visual Style"},
      {"javax.portlet.preference.description.visualStyle", ""},
      {"javax.portlet.preference.value.visualStyle", "dbo_view.jsp"},
      {"javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexp", ""},
      {"javax.portlet.preference.propertyeditor.param.visualStyle.validationRegexpMsg", ""},
      {"javax.portlet.preference.propertyeditor.param.visualStyle.titles", new String[] {"Default Container View","Custom Container View"}},
      {"javax.portlet.preference.propertyeditor.param.visualStyle.values", new String[] {"dbo_view.jsp","dbo_custom_view.jsp"}},
      {"javax.portlet.preference.name.name", "Name"},
      {"javax.portlet.preference.description.name", ""},
      {"javax.portlet.preference.value.name", ""},
      {"javax.portlet.preference.propertyeditor.param.name.validationRegexp", "[^\\s][^\\v]{0,99}"},
      {"javax.portlet.preference.propertyeditor.param.name.validationRegexpMsg", "Name cannot be empty or longer than 100 characters."},
      {"javax.portlet.preference.name.description", "Description"},
      {"javax.portlet.preference.description.description", ""},
      {"javax.portlet.preference.value.description", ""},
      {"javax.portlet.preference.propertyeditor.param.description.validationRegexp", "[^\\v]{0,255}"},
      {"javax.portlet.preference.propertyeditor.param.description.validationRegexpMsg", "Description cannot be longer than 255 characters."},
      {"javax.portlet.preference.propertyeditor.param.description.rows", "8"},
      {"javax.portlet.preference.name.parentID", "Parent Folder"},
      {"javax.portlet.preference.description.parentID", ""},
      {"javax.portlet.preference.value.parentID", ""},
      {"javax.portlet.preference.propertyeditor.param.parentID.basetypes", "folder"},
      {"javax.portlet.preference.propertyeditor.param.parentID.validationRegexp", ".+"},
      {"javax.portlet.preference.propertyeditor.param.parentID.validationRegexpMsg", "Please select a folder in which to publish."},
      {"javax.portlet.preference.name.certificateType", "Certificate Type"},
      {"javax.portlet.preference.description.certificateType", ""},
      {"javax.portlet.preference.value.certificateType", ""},
      {"javax.portlet.preference.name.serialNumber", "Serial Number"},
      {"javax.portlet.preference.description.serialNumber", ""},
      {"javax.portlet.preference.value.serialNumber", ""},
      {"javax.portlet.preference.name.issuerDN", "Issuer DN"},
      {"javax.portlet.preference.description.issuerDN", ""},
      {"javax.portlet.preference.value.issuerDN", ""},
      {"javax.portlet.preference.name.subjectDN", "Subject DN"},
      {"javax.portlet.preference.description.subjectDN", ""},
      {"javax.portlet.preference.value.subjectDN", ""},
      {"javax.portlet.preference.name.notBefore", "Not Before"},
      {"javax.portlet.preference.description.notBefore", ""},
      {"javax.portlet.preference.value.notBefore", ""},
      {"javax.portlet.preference.name.notAfter", "Not After"},
      {"javax.portlet.preference.description.notAfter", ""},
      {"javax.portlet.preference.value.notAfter", ""},
      {"javax.portlet.preference.name.encoded", "Encoded"},
      {"javax.portlet.preference.description.encoded", ""},
      {"javax.portlet.preference.value.encoded", ""},
      {"javax.portlet.group.name.general", "General"},
      {"javax.portlet.group.name.location", "Location"}, 
      {"javax.portlet.group.name.extended", "Extended"},
      {"javax.portlet.layout.name.dbo_view", "dbo_view"},
      {"javax.portlet.layout.name.dbo_custom_view", "dbo_custom_view"}
    };
  }
}
