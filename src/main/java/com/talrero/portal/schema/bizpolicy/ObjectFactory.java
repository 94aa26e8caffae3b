/*
 * Registry JAXB scans to build the bizpolicy bindings; each factory method returns a fresh object
 * with no fields set.
 */
package com.talrero.portal.schema.bizpolicy;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {


    public ComponentType createComponentType() {
        return new ComponentType();
    }


    public CategoryType createCategoryType() {
        return new CategoryType();
    }


    /**
     * Components is the only class here bound as an XML root element.
     */
    public Components createComponents() {
        return new Components();
    }

}
