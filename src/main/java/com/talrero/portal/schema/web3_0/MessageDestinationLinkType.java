package com.talrero.portal.schema.web3_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

 /**
  * The message-destination-link element
  *             associates a message-destination-ref with a message-destination
  *             defined within the same deployment unit.
  *
  *             The value of the message-destination-link element
  *             must be the message-destination-name of a message-destination
  *             defined in the same deployment unit.
  *
  *             For the example in the message-destination-type,
  *             the example will look like below:
  *
  *             File Location: /InventoryWebApp/WEB-INF/web.xml
  *
  *               &lt;message-destination-ref>
  *                 &lt;message-destination-ref-name>
  *                   jms/InventoryQueue
  *                 &lt;/message-destination-ref-name>
  *                 &lt;message-destination-type>
  *                   javax.jms.Queue
  *                 &lt;/message-destination-type>
  *                 &lt;message-destination-usage>
  *                   Produces
  *                 &lt;/message-destination-usage>
  *                 &lt;message-destination-link>
  *                   StoreManager
  *                 &lt;/message-destination-link>
  *               &lt;/message-destination-ref>
  *
  *             File Location: /EjbJar/META-INF/ejb-jar.xml
  *
  *               &lt;message-destinations>
  *                 &lt;message-destination>
  *                   &lt;message-destination-name>
  *                     StoreManager
  *                   &lt;/message-destination-name>
  *                 &lt;/message-destination>
  *               &lt;/message-destinations>
  *
  *
  * <p>Java class for message-destination-linkType complex type.
  *
  * <p>The following schema fragment specifies the expected content contained within this class.
  *
  * <pre>
  * &lt;complexType name="message-destination-linkType">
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
 @XmlType(name = "message-destination-linkType")
 public class MessageDestinationLinkType
     extends String
 {

 }
