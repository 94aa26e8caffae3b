package com.talrero.portal.schema.web3_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

 /**
  * The logical name of the filter.
  *
  *
  * <p>Java class for filter-nameType complex type.
  *
  * <p>The following schema fragment specifies the expected content contained within this class.
  *
  * <pre>
  * &lt;complexType name="filter-nameType">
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
 @XmlType(name = "filter-nameType")
 public class FilterNameType
     extends NonEmptyStringType
 {


 }
