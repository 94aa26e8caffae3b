/*
 * Wraps the list of display fields so JAXB writes it as a displayFields element with one repeated
 * displayField child per entry. The constructor starts with an empty ArrayList, and
 * getDisplayFields hands out that live list, so changes made through it also change what add and
 * remove work on.
 */
package com.talrero.portal.service.meta2.dbo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType()
@XmlRootElement(name = "displayFields")
@XmlAccessorType(XmlAccessType.FIELD)
public class DisplayFieldsType 
{
	@XmlElement(name = "displayField")
	private List<DisplayField> displayFields;

	public DisplayFieldsType()
	{
		displayFields = new ArrayList<DisplayField>();
	}

    public List<DisplayField> getDisplayFields()
    {
        return displayFields;
    }
    
    public void add(DisplayField obj)
    {
    	this.displayFields.add(obj);
    }
    
    public void remove(DisplayField obj)
    {
    	this.displayFields.remove(obj);
    }
}
