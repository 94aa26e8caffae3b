package com.talrero.portal.schema.web3_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

 /**
  * The orderingOrderingType element defines
  *             a list of relative ordering names for purposes of ordering.
  *
  *             The ordering-name element may not be used with
  *             either the before or after elements contain the
  *             'others' element, but may be used with either
  *             or both if the before or after elements do not
  *             contain the others element.
  *
  *             The ordering-others element identifies where in the
  *             ordering partition that this module should be
  *             placed.  It may not be used if both the before
  *             and after have named elements.
  *
  *
  * <p>Java class for ordering-orderingType complex type.
  *
  * <p>The following schema fragment specifies the expected content contained within this class.
  *
  * <pre>
  * &lt;complexType name="ordering-orderingType">
  *   &lt;complexContent>
  *     &lt;extension base="{http://www.w3.org/2001/XMLSchema}string">
  *       &lt;choice maxOccurs="unbounded" minOccurs="0">
  *         &lt;element name="name" type="{http://java.sun.com/xml/ns/javaee}java-identifierType"/>
  *         &lt;element name="others" type="{http://java.sun.com/xml/ns/javaee}ordering-othersType"/>
  *       &lt;/choice>
  *     &lt;/extension>
  *   &lt;/complexContent>
  * &lt;/complexType>
  * </pre>
  *
  *
  */
 @XmlAccessorType(XmlAccessType.FIELD)
 @XmlType(name = "ordering-orderingType", propOrder = {
     "name",
     "others"
 })
 public class OrderingOrderingType {

     // Holds the name entries in document order. Stays null until read through the getter, and
     // JAXB leaves it null when no name element is present.
     protected List<JavaIdentifierType> name;
     // Null when the others element is absent. The class comment forbids combining it with names
     // in both before and after, but nothing here enforces that rule.
     protected OrderingOthersType others;

     /**
      * Gets the value of the name property.
      *
      * <p>
      * This accessor method returns a reference to the live list,
      * not a snapshot. Therefore any modification you make to the
      * returned list will be present inside the JAXB object.
      * This is why there is not a <CODE>set</CODE> method for the name property.
      *
      * <p>
      * For example, to add a new item, do as follows:
      * <pre>
      *    getName().add(newItem);
      * </pre>
      *
      *
      * <p>
      * Objects of the following type(s) are allowed in the list
      * {@link JavaIdentifierType }
      *
      *
      */
     public List<JavaIdentifierType> getName() {
         // Lazy creation means an unmarshalled object with no names still returns an empty list
         // rather than null. The field itself can remain null, so code reading the field directly
         // must handle null.
         if (name == null) {
             name = new ArrayList<JavaIdentifierType>();
         }
         // Returns the live list, so changes made through it are marshalled. There is no setter,
         // so replacing the contents means clearing the list and adding to it.
         return this.name;
     }

     /**
      * Gets the value of the others property.
      *
      * @return
      *     possible object is
      *     {@link OrderingOthersType }
      *
      */
     public OrderingOthersType getOthers() {
         // Null means no others element was present.
         return others;
     }

     /**
      * Sets the value of the others property.
      *
      * @param value
      *     allowed object is
      *     {@link OrderingOthersType }
      *
      */
     public void setOthers(OrderingOthersType value) {
         this.others = value;
     }

 }
