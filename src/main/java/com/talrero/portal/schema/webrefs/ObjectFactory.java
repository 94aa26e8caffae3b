package com.talrero.portal.schema.webrefs;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the generated package.
 * <p/>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 */
@XmlRegistry
public class ObjectFactory {

  /**
   * Create a new ObjectFactory that can be used to create new instances of
   * schema derived classes for package: com.talrero.portal.schema.webrefs
   */
  public ObjectFactory() {
  }

  /**
   * Create an instance of {@link ReferenceType }
   */
  public ReferenceType createReferenceType() {
    // ReferenceType has no constructor arguments, so every attribute starts null or false until
    // set or filled by unmarshalling.
    return new ReferenceType();
  }

  /**
   * Create an instance of {@link Webreferences }
   */
  public Webreferences createWebreferences() {
    // Webreferences is the only root element in this package; its reference list is created lazily
    // on first access.
    return new Webreferences();
  }
}
