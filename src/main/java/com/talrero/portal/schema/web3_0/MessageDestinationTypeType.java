package com.talrero.portal.schema.web3_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

 /**
  * The message-destination-type specifies the
  *             Java interface/class expected to be implemented by the message end
  *             point.
  *
  *             For the example in the message-destination-name,
  *             The example will look like below:
  *
  *             File Location: /InventoryEjb/META-INF/ejb-jar.xml
  *
  *               &lt;message-destinations>
  *                 &lt;message-destination>
  *                   &lt;message-destination-name>
  *                     StoreManager
  *                   &lt;/message-destination-name>
  *                   &lt;message-destination-type>
  *                     javax.jms.Topic
  *                   &lt;/message-destination-type>
  *                 &lt;/message-destination>
  *               &lt;/message-destinations>
  *
  *
  *
  * <p>Java class for message-destination-typeType complex type.
  *
  * <p>The following schema fragment specifies the expected content contained within this class.
  *
  * <pre>
  * &lt;complexType name="message-destination-typeType">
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
 @XmlType(name = "message-destination-typeType")
 public class MessageDestinationTypeType
     extends FullyQualifiedClassType
 {


 }
