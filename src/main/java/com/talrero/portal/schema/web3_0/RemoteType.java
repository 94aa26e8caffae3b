package com.talrero.portal.schema.web3_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

 /**
  * The remoteType defines the fully-qualified
  *             name of an enterprise bean's remote interface.
  *
  *
  * <p>Java class for remoteType complex type.
  *
  * <p>The following schema fragment specifies the expected content contained within this class.
  *
  * <pre>
  * &lt;complexType name="remoteType">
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
 @XmlType(name = "remoteType")
 public class RemoteType
     extends FullyQualifiedClassType
 {


 }
