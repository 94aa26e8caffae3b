/**
 * Puts this package's bound elements in the portlet-app namespace, qualifying local elements too.
 */
@XmlSchema(namespace = "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", elementFormDefault = XmlNsForm.QUALIFIED)
package com.talrero.portal.schema.portletapp.impl;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
