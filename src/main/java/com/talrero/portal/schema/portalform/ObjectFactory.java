/*
 * Registry JAXB scans to build the form-layout bindings; each method returns a new object with
 * every attribute unset.
 */
package com.talrero.portal.schema.portalform;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {


    public PropertyEditorType createPropertyEditorType() {
        return new PropertyEditorType();
    }


    /**
     * Unset cell attributes read back through getters as "" for width and cssClass, "Left" for
     * align and "Middle" for valign.
     */
    public CellType createCellType() {
        return new CellType();
    }


    /**
     * An unset table width reads as "100%", and unset padding, spacing and border read as 0.
     */
    public TableType createTableType() {
        return new TableType();
    }


    public PortalForm createPortalForm() {
        return new PortalForm();
    }


    public PropertyEditorParameterType createPropertyEditorParameterType() {
        return new PropertyEditorParameterType();
    }

}
