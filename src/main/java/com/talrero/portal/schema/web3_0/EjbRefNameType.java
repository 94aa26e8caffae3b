package com.talrero.portal.schema.web3_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

 /**
  * The ejb-ref-name element contains the name of
  *             an EJB reference. The EJB reference is an entry in the
  *             web application's environment and is relative to the
  *             java:comp/env context.  The name must be unique
  *             within the web application.
  *
  *             It is recommended that name is prefixed with "ejb/".
  *
  *
  * <p>Java class for ejb-ref-nameType complex type.
  *
  * <p>The following schema fragment specifies the expected content contained within this class.
  *
  * <pre>
  * &lt;complexType name="ejb-ref-nameType">
  *   &lt;complexContent>
  *     &lt;extension base="{http://java.sun.com/xml/ns/javaee}jndi-nameType">
  *     &lt;/extension>
  *   &lt;/complexContent>
  * &lt;/complexType>
  * </pre>
  *
  *
  */
 @XmlAccessorType(XmlAccessType.FIELD)
 @XmlType(name = "ejb-ref-nameType")
 public class EjbRefNameType
     extends JndiNameType
 {


 }
