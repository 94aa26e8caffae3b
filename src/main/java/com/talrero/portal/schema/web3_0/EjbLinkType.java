package com.talrero.portal.schema.web3_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

 /**
  * The ejb-link element is used in the ejb-ref
  *             element to specify that an EJB reference is linked to
  *             enterprise bean.
  *
  *             The name in the ejb-link element is composed of a
  *             path name specifying the ejb-jar containing the referenced enterprise
  *             bean with the ejb-name of the target bean appended and
  *             separated from the path name by "#".  The path name is
  *             relative to the WAR containing the web application
  *             that is referencing the enterprise bean.  This allows
  *             multiple enterprise beans with the same ejb-name to be
  *             uniquely identified.
  *
  *
  * <p>Java class for ejb-linkType complex type.
  *
  * <p>The following schema fragment specifies the expected content contained within this class.
  *
  * <pre>
  * &lt;complexType name="ejb-linkType">
  *   &lt;simpleContent>
  *     &lt;restriction base="&lt;http://www.w3.org/2001/XMLSchema>string">
  *     &lt;/restriction>
  *   &lt;/simpleContent>
  * &lt;/complexType>
  * </pre>
  *
  *
  */
 @XmlAccessorType(XmlAccessType.FIELD)
 @XmlType(name = "ejb-linkType")
 public class EjbLinkType
     extends String
 {

 }
