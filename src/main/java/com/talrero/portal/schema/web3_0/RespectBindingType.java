package com.talrero.portal.schema.web3_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

 /**
  * The respect-bindingType specifies whether or not to
  *             respect the wsdl:binding that is specified in JAX-WS.
  *             If element is present and value is set to true then
  *             wsdl:binding must be respected. If element is not present
  *             or value is set to false then env may or may not respect
  *             wsdl:binding specified in JAX-WS spec.
  *
  *
  * <p>Java class for respect-bindingType complex type.
  *
  * <p>The following schema fragment specifies the expected content contained within this class.
  *
  * <pre>
  * &lt;complexType name="respect-bindingType">
  *   &lt;complexContent>
  *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
  *       &lt;sequence>
  *         &lt;element name="enabled" type="{http://java.sun.com/xml/ns/javaee}true-falseType" minOccurs="0"/>
  *       &lt;/sequence>
  *     &lt;/restriction>
  *   &lt;/complexContent>
  * &lt;/complexType>
  * </pre>
  *
  *
  */
 @XmlAccessorType(XmlAccessType.FIELD)
 @XmlType(name = "respect-bindingType", propOrder = {
     "enabled"
 })
 public class RespectBindingType {

     // Null when the enabled element is absent. The class comment treats absence like false, so
     // the environment may ignore the binding either way.
     protected TrueFalseType enabled;

     /**
      * Gets the value of the enabled property.
      *
      * @return
      *     possible object is
      *     {@link TrueFalseType }
      *
      */
     public TrueFalseType getEnabled() {
         // Returns null when absent. Callers must treat null as not required, as the class comment
         // says, and not as an error.
         return enabled;
     }

     /**
      * Sets the value of the enabled property.
      *
      * @param value
      *     allowed object is
      *     {@link TrueFalseType }
      *
      */
     public void setEnabled(TrueFalseType value) {
         // Passing null drops the enabled element on output, which by the class comment behaves
         // like false.
         this.enabled = value;
     }

 }
