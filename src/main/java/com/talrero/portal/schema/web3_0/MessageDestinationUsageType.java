package com.talrero.portal.schema.web3_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

 /**
  * The message-destination-usage specifies that
  *             a message-destination-ref is used only to consume from,
  *             only produce to, or to both consume from and produce to
  *             the message-destination.  Value is one of the
  *             following:
  *                  Consumes
  *                  Produces
  *                  ConsumesProduces
  *
  *             The value of message-destination-usage element
  *             must be one of the following:
  *             Consumes
  *             Produces
  *             ConsumesProduces
  *
  *             This information should be used by the application
  *             assembler to wire this reference to the right type
  *             of endpoint.
  *
  *             If not specified, default value ConsumesProduces
  *             should be assumed.
  *
  *             If the message-destination-usage element does not
  *             contain one of the above values, then the deployment tool
  *             must report an error.
  *
  *             For the example in the message-destination-linkType,
  *             the complete example will look like below:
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
  *
  * <p>Java class for message-destination-usageType complex type.
  *
  * <p>The following schema fragment specifies the expected content contained within this class.
  *
  * <pre>
  * &lt;complexType name="message-destination-usageType">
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
 @XmlType(name = "message-destination-usageType")
 public class MessageDestinationUsageType
     extends String
 {

 }
