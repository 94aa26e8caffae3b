package com.talrero.portal.schema.web2_4;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The transport-guaranteeType type specifies that the communication
 * between client and server should be NONE, INTEGRAL, or
 * CONFIDENTIAL.  NONE means that the application does not
 * require any transport guarantees.  A value of INTEGRAL means
 * that the application requires that the data sent between the
 * client and server be sent in such a way that it can't be
 * changed in transit.  CONFIDENTIAL means that the application
 * requires that the data be transmitted in a fashion that
 * prevents other entities from observing the data as it crosses the
 * network.
 * 
 * 
 * <p>Java class for transport-guaranteeType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="transport-guaranteeType">
 *   &lt;simpleContent>
 *     &lt;extension base="&lt;http://java.sun.com/xml/ns/j2ee>string">
 *     &lt;/extension>
 *   &lt;/simpleContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "transport-guaranteeType")
public class TransportGuaranteeType
    extends String {
}
