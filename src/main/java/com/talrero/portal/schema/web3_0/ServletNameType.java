package com.talrero.portal.schema.web3_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

 /**
  * The servlet-nameType contains the canonical
  *             name of the servlet.
  *
  *             Each servlet name is unique within the web application.
  *
  *             The servlet-nameType is a tokenized version of
  *             nonEmptyStringType.  The white space of the servlet-nameType
  *             must be handled as follows:
  *                 - the value cannot contain white space characters
  *                 - the value cannot start or enc with white
  *                    space characters.
  *
  *
  * <p>Java class for servlet-nameType complex type.
  *
  * <p>The following schema fragment specifies the expected content contained within this class.
  *
  * <pre>
  * &lt;complexType name="servlet-nameType">
  *   &lt;complexContent>
  *     &lt;extension base="{http://java.sun.com/xml/ns/javaee}nonEmptyStringType">
  *     &lt;/extension>
  *   &lt;/complexContent>
  * &lt;/complexType>
  * </pre>
  *
  *
  */
 @XmlAccessorType(XmlAccessType.FIELD)
 @XmlType(name = "servlet-nameType")
 public class ServletNameType
     extends NonEmptyStringType
 {


 }
