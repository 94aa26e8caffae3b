/**
 * Puts every JAXB-mapped type in this package into the J2EE schema namespace, with
 * namespace-qualified element names.
 */
@XmlSchema(namespace = "http://java.sun.com/xml/ns/j2ee", elementFormDefault = XmlNsForm.QUALIFIED)
package com.talrero.portal.schema.web2_4;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
