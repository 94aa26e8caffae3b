package com.talrero.portal.schema.web3_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

 /**
  * The orderingType element configures
  *             the ordering element.
  *
  *
  * <p>Java class for orderingType complex type.
  *
  * <p>The following schema fragment specifies the expected content contained within this class.
  *
  * <pre>
  * &lt;complexType name="orderingType">
  *   &lt;complexContent>
  *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
  *       &lt;sequence>
  *         &lt;element name="after" type="{http://java.sun.com/xml/ns/javaee}ordering-orderingType" minOccurs="0"/>
  *         &lt;element name="before" type="{http://java.sun.com/xml/ns/javaee}ordering-orderingType" minOccurs="0"/>
  *       &lt;/sequence>
  *     &lt;/restriction>
  *   &lt;/complexContent>
  * &lt;/complexType>
  * </pre>
  *
  *
  */
 @XmlAccessorType(XmlAccessType.FIELD)
 @XmlType(name = "orderingType", propOrder = {
     "after",
     "before"
 })
 public class OrderingType {

     // Null when the after element is absent. Per the sequence, after is written before before on
     // output.
     protected OrderingOrderingType after;
     // Null when the before element is absent. Both fields may be null together, which yields an
     // empty ordering element.
     protected OrderingOrderingType before;

     /**
      * Gets the value of the after property.
      *
      * @return
      *     possible object is
      *     {@link OrderingOrderingType }
      *
      */
     public OrderingOrderingType getAfter() {
         // May return null, so callers must check before reading names or others.
         return after;
     }

     /**
      * Sets the value of the after property.
      *
      * @param value
      *     allowed object is
      *     {@link OrderingOrderingType }
      *
      */
     public void setAfter(OrderingOrderingType value) {
         this.after = value;
     }

     /**
      * Gets the value of the before property.
      *
      * @return
      *     possible object is
      *     {@link OrderingOrderingType }
      *
      */
     public OrderingOrderingType getBefore() {
         // May return null, so callers must check before reading names or others.
         return before;
     }

     /**
      * Sets the value of the before property.
      *
      * @param value
      *     allowed object is
      *     {@link OrderingOrderingType }
      *
      */
     public void setBefore(OrderingOrderingType value) {
         this.before = value;
     }

 }
