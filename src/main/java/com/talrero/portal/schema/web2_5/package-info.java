/**
 * Places the package's JAXB-mapped types in one XML namespace and makes their local elements
 * namespace-qualified.
 */
@XmlSchema(namespace = "http://java.sun.com/xml/ns/javaee", elementFormDefault = XmlNsForm.QUALIFIED)
package com.talrero.portal.schema.web2_5;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
