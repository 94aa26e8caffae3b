package com.talrero.portal.schema.bcgadget;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}gadgetName"/>
 *         &lt;element ref="{}gadgetTitle"/>
 *         &lt;element ref="{}gadgetSettingsTitle"/>
 *         &lt;element ref="{}gadgetDescription"/>
 *         &lt;element ref="{}gadgetID"/>
 *         &lt;element ref="{}gadgetModules"/>
 *         &lt;element ref="{}gadgetScripts"/>
 *         &lt;element ref="{}gadgetCSS"/>
 *         &lt;element ref="{}gadgetIcon"/>
 *         &lt;element ref="{}gadgetGroup"/>
 *         &lt;element ref="{}gadgetType"/>
 *         &lt;element ref="{}gadgetURL"/>
 *         &lt;element ref="{}parameters"/>
 *       &lt;/sequence>
 *       &lt;attribute name="containerAlias" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "gadgetName", "gadgetTitle", "gadgetSettingsTitle", "gadgetDescription", "gadgetID",
        "gadgetModules", "gadgetScripts", "gadgetCSS", "gadgetIcon", "gadgetGroup", "gadgetType", "gadgetURL",
        "parameters" })
@XmlRootElement(name = "gadgetDefinition")
public class GadgetDefinition
{

    // The propOrder on the class fixes the element order on output; renaming or reordering these
    // fields means changing propOrder to match.
    @XmlElement(required = true)
    protected String gadgetName;
    @XmlElement(required = true)
    protected String gadgetTitle;
    @XmlElement(required = true)
    protected String gadgetSettingsTitle;
    @XmlElement(required = true)
    protected String gadgetDescription;
    @XmlElement(required = true)
    protected String gadgetID;
    // Modules, scripts and CSS are wrapper objects, each holding a list of plain strings, so an
    // empty wrapper and a missing wrapper are two different states.
    @XmlElement(required = true)
    protected GadgetModules gadgetModules;
    @XmlElement(required = true)
    protected GadgetScripts gadgetScripts;
    @XmlElement(required = true)
    protected GadgetCSS gadgetCSS;
    // The nillable flag lets an empty icon be written as an explicit xsi:nil element, so the
    // element stays present as the schema's sequence needs.
    @XmlElement(required = true, nillable = true)
    protected String gadgetIcon;
    // As with the icon, a null group is written as a nil element rather than left out.
    @XmlElement(required = true, nillable = true)
    protected String gadgetGroup;
    @XmlElement(required = true)
    protected String gadgetType;
    @XmlElement(required = true)
    protected String gadgetURL;
    // Parameters is required, yet every child inside it is optional, so an empty parameters
    // element is valid.
    @XmlElement(required = true)
    protected Parameters parameters;
    // The alias is an attribute rather than an element, so it sits outside propOrder and its
    // position has no effect on order.
    @XmlAttribute(name = "containerAlias")
    protected String containerAlias;

    /**
     * Gets the value of the gadgetName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getGadgetName()
    {
        return gadgetName;
    }

    /**
     * Sets the value of the gadgetName property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setGadgetName(String value)
    {
        this.gadgetName = value;
    }

    /**
     * Gets the value of the gadgetTitle property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getGadgetTitle()
    {
        return gadgetTitle;
    }

    /**
     * Sets the value of the gadgetTitle property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setGadgetTitle(String value)
    {
        this.gadgetTitle = value;
    }

    /**
     * Gets the value of the gadgetSettingsTitle property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getGadgetSettingsTitle()
    {
        return gadgetSettingsTitle;
    }

    /**
     * Sets the value of the gadgetSettingsTitle property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setGadgetSettingsTitle(String value)
    {
        this.gadgetSettingsTitle = value;
    }

    /**
     * Gets the value of the gadgetDescription property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getGadgetDescription()
    {
        return gadgetDescription;
    }

    /**
     * Sets the value of the gadgetDescription property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setGadgetDescription(String value)
    {
        this.gadgetDescription = value;
    }

    /**
     * Gets the value of the gadgetID property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getGadgetID()
    {
        return gadgetID;
    }

    /**
     * Sets the value of the gadgetID property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setGadgetID(String value)
    {
        this.gadgetID = value;
    }

    /**
     * Gets the value of the gadgetModules property.
     * 
     * @return possible object is {@link GadgetModules }
     * 
     */
    public GadgetModules getGadgetModules()
    {
        return gadgetModules;
    }

    /**
     * Sets the value of the gadgetModules property.
     * 
     * @param value
     *            allowed object is {@link GadgetModules }
     * 
     */
    public void setGadgetModules(GadgetModules value)
    {
        this.gadgetModules = value;
    }

    /**
     * Gets the value of the gadgetScripts property.
     * 
     * @return possible object is {@link GadgetScripts }
     * 
     */
    public GadgetScripts getGadgetScripts()
    {
        return gadgetScripts;
    }

    /**
     * Sets the value of the gadgetScripts property.
     * 
     * @param value
     *            allowed object is {@link GadgetScripts }
     * 
     */
    public void setGadgetScripts(GadgetScripts value)
    {
        this.gadgetScripts = value;
    }

    /**
     * Gets the value of the gadgetCSS property.
     * 
     * @return possible object is {@link GadgetCSS }
     * 
     */
    public GadgetCSS getGadgetCSS()
    {
        return gadgetCSS;
    }

    /**
     * Sets the value of the gadgetCSS property.
     * 
     * @param value
     *            allowed object is {@link GadgetCSS }
     * 
     */
    public void setGadgetCSS(GadgetCSS value)
    {
        this.gadgetCSS = value;
    }

    /**
     * Gets the value of the gadgetIcon property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getGadgetIcon()
    {
        return gadgetIcon;
    }

    /**
     * Sets the value of the gadgetIcon property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setGadgetIcon(String value)
    {
        this.gadgetIcon = value;
    }

    /**
     * Gets the value of the gadgetGroup property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getGadgetGroup()
    {
        return gadgetGroup;
    }

    /**
     * Sets the value of the gadgetGroup property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setGadgetGroup(String value)
    {
        this.gadgetGroup = value;
    }

    /**
     * Gets the value of the gadgetType property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getGadgetType()
    {
        return gadgetType;
    }

    /**
     * Sets the value of the gadgetType property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setGadgetType(String value)
    {
        this.gadgetType = value;
    }

    /**
     * Gets the value of the gadgetURL property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getGadgetURL()
    {
        return gadgetURL;
    }

    /**
     * Sets the value of the gadgetURL property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setGadgetURL(String value)
    {
        this.gadgetURL = value;
    }

    /**
     * Gets the value of the parameters property.
     * 
     * @return possible object is {@link Parameters }
     * 
     */
    public Parameters getParameters()
    {
        return parameters;
    }

    /**
     * Sets the value of the parameters property.
     * 
     * @param value
     *            allowed object is {@link Parameters }
     * 
     */
    public void setParameters(Parameters value)
    {
        this.parameters = value;
    }

    /**
     * Gets the value of the containerAlias property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getContainerAlias()
    {
        // An absent containerAlias attribute leaves the field null, and callers then get this
        // fixed alias in its place. Setting null therefore brings back the default rather than
        // clearing the value.
        if (containerAlias == null)
        {
            // The default is returned but never stored, so marshalling an object that never had an
            // alias set still omits the attribute.
            return "gadget.definition.container";
        }
        else
        {
            return containerAlias;
        }
    }

    /**
     * Sets the value of the containerAlias property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setContainerAlias(String value)
    {
        this.containerAlias = value;
    }

    /**
     * <p>
     * Java class for anonymous complex type.
     * 
     * <p>
     * The following schema fragment specifies the expected content contained
     * within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="style" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "style" })
    public static class GadgetCSS
    {

        // No XmlElement here, in line with the schema's minOccurs of 0: zero style entries is a
        // valid GadgetCSS.
        protected List<String> style;

        /**
         * Gets the value of the style property.
         * 
         * <p>
         * This accessor method returns a reference to the live list, not a
         * snapshot. Therefore any modification you make to the returned list
         * will be present inside the JAXB object. This is why there is not a
         * <CODE>set</CODE> method for the style property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * 
         * <pre>
         * getStyle().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link String }
         * 
         * 
         */
        public List<String> getStyle()
        {
            // The list is created lazily on first access, so this getter never returns null and
            // callers add items to the returned list directly.
            if (style == null)
            {
                style = new ArrayList<String>();
            }
            return this.style;
        }

    }

    /**
     * <p>
     * Java class for anonymous complex type.
     * 
     * <p>
     * The following schema fragment specifies the expected content contained
     * within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="module" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "module" })
    public static class GadgetModules
    {

        // The schema wants at least one module, but nothing here enforces it; an empty list still
        // marshals.
        @XmlElement(required = true)
        protected List<String> module;

        /**
         * Gets the value of the module property.
         * 
         * <p>
         * This accessor method returns a reference to the live list, not a
         * snapshot. Therefore any modification you make to the returned list
         * will be present inside the JAXB object. This is why there is not a
         * <CODE>set</CODE> method for the module property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * 
         * <pre>
         * getModule().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link String }
         * 
         * 
         */
        public List<String> getModule()
        {
            // Lazy creation: reading an empty wrapper yields an empty list, never null.
            if (module == null)
            {
                module = new ArrayList<String>();
            }
            return this.module;
        }

    }

    /**
     * <p>
     * Java class for anonymous complex type.
     * 
     * <p>
     * The following schema fragment specifies the expected content contained
     * within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="script" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "script" })
    public static class GadgetScripts
    {

        // At least one script is expected by the schema, but an empty list is accepted in memory.
        @XmlElement(required = true)
        protected List<String> script;

        /**
         * Gets the value of the script property.
         * 
         * <p>
         * This accessor method returns a reference to the live list, not a
         * snapshot. Therefore any modification you make to the returned list
         * will be present inside the JAXB object. This is why there is not a
         * <CODE>set</CODE> method for the script property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * 
         * <pre>
         * getScript().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link String }
         * 
         * 
         */
        public List<String> getScript()
        {
            // This getter never returns null; the list it returns is the one stored in the field.
            if (script == null)
            {
                script = new ArrayList<String>();
            }
            return this.script;
        }

    }

    /**
     * <p>
     * Java class for anonymous complex type.
     * 
     * <p>
     * The following schema fragment specifies the expected content contained
     * within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="servers" type="{}parameter-servers-type" minOccurs="0"/>
     *         &lt;element name="events" type="{}parameter-events-type" minOccurs="0"/>
     *         &lt;element ref="{}parameter" maxOccurs="unbounded" minOccurs="0"/>
     *         &lt;element ref="{}configParams" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "servers", "events", "parameter", "configParams" })
    public static class Parameters
    {

        // Servers and events are optional single children; null means the element is left out when
        // written.
        protected ParameterServersType servers;
        protected ParameterEventsType events;
        // This list and configParams may repeat without limit or be absent, and their order is
        // kept on output.
        protected List<ParameterGenericType> parameter;
        protected List<ParameterConfigType> configParams;

        /**
         * Gets the value of the servers property.
         * 
         * @return possible object is {@link ParameterServersType }
         * 
         */
        public ParameterServersType getServers()
        {
            return servers;
        }

        /**
         * Sets the value of the servers property.
         * 
         * @param value
         *            allowed object is {@link ParameterServersType }
         * 
         */
        public void setServers(ParameterServersType value)
        {
            this.servers = value;
        }

        /**
         * Gets the value of the events property.
         * 
         * @return possible object is {@link ParameterEventsType }
         * 
         */
        public ParameterEventsType getEvents()
        {
            return events;
        }

        /**
         * Sets the value of the events property.
         * 
         * @param value
         *            allowed object is {@link ParameterEventsType }
         * 
         */
        public void setEvents(ParameterEventsType value)
        {
            this.events = value;
        }

        /**
         * Gets the value of the parameter property.
         * 
         * <p>
         * This accessor method returns a reference to the live list, not a
         * snapshot. Therefore any modification you make to the returned list
         * will be present inside the JAXB object. This is why there is not a
         * <CODE>set</CODE> method for the parameter property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * 
         * <pre>
         * getParameter().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link ParameterGenericType }
         * 
         * 
         */
        public List<ParameterGenericType> getParameter()
        {
            // Created on demand so that callers can call add without a null check.
            if (parameter == null)
            {
                parameter = new ArrayList<ParameterGenericType>();
            }
            return this.parameter;
        }

        /**
         * Gets the value of the configParams property.
         * 
         * <p>
         * This accessor method returns a reference to the live list, not a
         * snapshot. Therefore any modification you make to the returned list
         * will be present inside the JAXB object. This is why there is not a
         * <CODE>set</CODE> method for the configParams property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * 
         * <pre>
         * getConfigParams().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link ParameterConfigType }
         * 
         * 
         */
        public List<ParameterConfigType> getConfigParams()
        {
            // Created on demand, the same way as the parameter list above.
            if (configParams == null)
            {
                configParams = new ArrayList<ParameterConfigType>();
            }
            return this.configParams;
        }

    }

}
