/**
 * Binds this package's JAXB types to one XML namespace, with namespace-qualified local elements.
 */
@XmlSchema(namespace = "http://java.sun.com/xml/ns/javaee", elementFormDefault = XmlNsForm.QUALIFIED)
package com.talrero.portal.schema.web3_0;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
