/*
 * Registry JAXB scans to build the command bindings; each method returns a new, empty instance.
 */
package com.talrero.portal.schema.command;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {


    /**
     * The root Commands holds one Category, which in turn holds one Command.
     */
    public Commands createCommands() {
        return new Commands();
    }


    public CommandType createCommandType() {
        return new CommandType();
    }


    public CategoryType createCategoryType() {
        return new CategoryType();
    }

}
