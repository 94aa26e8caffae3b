package com.talrero.portal.schema.web3_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

 /**
  * The persistence-context-type specifies the
  *             transactional nature of a persistence context reference.
  *
  *               Transaction: Requires access to a transaction in order for
  *             a persistence context to be used.  If there is no
  *             transaction when a method of this persistence context is
  *             invoked, a TransactionRequiredException is thrown.
  *
  *                  Extended: Does not require access to a transaction outside
  *             of those initiated explicitly by the application.  If
  *             there is no transaction when a method of this persistence
  *             context is being invoked, the persistence context is used
  *             without being enlisted in a transaction.
  *
  *             The default for the persistence-context-type is Transaction.
  *
  *
  * <p>Java class for persistence-context-typeType complex type.
  *
  * <p>The following schema fragment specifies the expected content contained within this class.
  *
  * <pre>
  * &lt;complexType name="persistence-context-typeType">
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
 @XmlType(name = "persistence-context-typeType")
 public class PersistenceContextTypeType
     extends String
 {

 }
