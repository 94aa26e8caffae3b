package com.talrero.portal.schema.properties;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface in the com.talrero.portal.schema.properties
 * package.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * JAXB looks up the registry through this public no-argument constructor.
	 */
	public ObjectFactory() {

	}

    /**
     * Create a new instance of {@link Entry }
     * 
     */
    public Entry createEntry() {
        return new Entry();
    }
    
	/**
	 * This is the factory for the properties root element.
	 */
	public Properties createProperties() {
		return new Properties();
	}
}
