/*
 * Registry JAXB scans to build the mechanics bindings; each method returns a new, unpopulated
 * instance.
 */
package com.talrero.portal.schema.mechanics;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {


    public MechanicType createMechanicType() {
        return new MechanicType();
    }


    /**
     * Mechanics is the root element, holding one Category with one Mechanic.
     */
    public Mechanics createMechanics() {
        return new Mechanics();
    }


    public CategoryType createCategoryType() {
        return new CategoryType();
    }

}
