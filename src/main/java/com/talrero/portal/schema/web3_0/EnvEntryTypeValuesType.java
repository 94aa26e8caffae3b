package com.talrero.portal.schema.web3_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

 /**
  * The env-entry-type-valuesType contains a
  *             values for environment entry types.  The fully
  *             qualified class values must be one of the following:
  *
  *                  java.lang.Boolean
  *                  java.lang.String
  *                  java.lang.Character
  *                  java.lang.Integer
  *                  java.lang.Double
  *                  java.lang.Byte
  *                  java.lang.Short
  *                  java.lang.Long
  *                  java.lang.Float
  *
  *
  * <p>Java class for env-entry-type-valuesType complex type.
  *
  * <p>The following schema fragment specifies the expected content contained within this class.
  *
  * <pre>
  * &lt;complexType name="env-entry-type-valuesType">
  *   &lt;complexContent>
  *     &lt;extension base="{http://java.sun.com/xml/ns/javaee}fully-qualified-classType">
  *     &lt;/extension>
  *   &lt;/complexContent>
  * &lt;/complexType>
  * </pre>
  *
  *
  */
 @XmlAccessorType(XmlAccessType.FIELD)
 @XmlType(name = "env-entry-type-valuesType")
 public class EnvEntryTypeValuesType
     extends FullyQualifiedClassType
 {


 }
