package com.talrero.portal.schema.web2_4;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for fully-qualified-classType complex type: the name of a Java class or interface.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fully-qualified-classType")
@XmlSeeAlso({
    // Listed so that a JAXBContext built for this type also knows these classes and can bind
    // xsi:type values to them.
    HomeType.class,
    LocalHomeType.class,
    LocalType.class,
    RemoteType.class,
    MessageDestinationTypeType.class
})
public class FullyQualifiedClassType
    extends String {


}
