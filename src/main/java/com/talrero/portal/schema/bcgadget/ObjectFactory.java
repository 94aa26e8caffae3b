package com.talrero.portal.schema.bcgadget;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.talrero.portal.schema.bcgadget
 * package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory
{

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package:
     * com.talrero.portal.schema.bcgadget
     * 
     */
    public ObjectFactory()
    {
    }

    /**
     * Create an instance of {@link GadgetDefinition }
     * 
     */
    public GadgetDefinition createGadgetDefinition()
    {
        // JAXB locates these factory methods through the XmlRegistry annotation; each one returns
        // a fresh, empty instance with every field null.
        return new GadgetDefinition();
    }

    /**
     * Create an instance of {@link ParameterEventsType }
     * 
     */
    public ParameterEventsType createParameterEventsType()
    {
        return new ParameterEventsType();
    }

    /**
     * Create an instance of {@link GadgetDefinition.GadgetModules }
     * 
     */
    public GadgetDefinition.GadgetModules createGadgetDefinitionGadgetModules()
    {
        // Nested classes get factory names prefixed with their outer class to keep the names
        // unique.
        return new GadgetDefinition.GadgetModules();
    }

    /**
     * Create an instance of {@link GadgetDefinition.GadgetScripts }
     * 
     */
    public GadgetDefinition.GadgetScripts createGadgetDefinitionGadgetScripts()
    {
        return new GadgetDefinition.GadgetScripts();
    }

    /**
     * Create an instance of {@link GadgetDefinition.GadgetCSS }
     * 
     */
    public GadgetDefinition.GadgetCSS createGadgetDefinitionGadgetCSS()
    {
        return new GadgetDefinition.GadgetCSS();
    }

    /**
     * Create an instance of {@link GadgetDefinition.Parameters }
     * 
     */
    public GadgetDefinition.Parameters createGadgetDefinitionParameters()
    {
        return new GadgetDefinition.Parameters();
    }

    /**
     * Create an instance of {@link com.talrero.portal.schema.bcgadget.ParameterGenericType }
     * 
     */
    public ParameterGenericType createParameterGenericType()
    {
        return new ParameterGenericType();
    }

    /**
     * Create an instance of {@link com.talrero.portal.schema.bcgadget.EventType }
     * 
     */
    public EventType createEventType()
    {
        return new EventType();
    }

    /**
     * Create an instance of {@link com.talrero.portal.schema.bcgadget.ConfigParamType }
     * 
     */
    public ConfigParamType createConfigParamType()
    {
        return new ConfigParamType();
    }

    /**
     * Create an instance of {@link com.talrero.portal.schema.bcgadget.ParameterServersType }
     * 
     */
    public ParameterServersType createParameterServersType()
    {
        return new ParameterServersType();
    }

    /**
     * Create an instance of {@link com.talrero.portal.schema.bcgadget.ServerType }
     * 
     */
    public ServerType createServerType()
    {
        return new ServerType();
    }

    /**
     * Create an instance of {@link com.talrero.portal.schema.bcgadget.ParameterConfigType }
     * 
     */
    public ParameterConfigType createParameterConfigType()
    {
        return new ParameterConfigType();
    }

    /**
     * Create an instance of {@link ParameterEventsType.Publish }
     * 
     */
    public ParameterEventsType.Publish createParameterEventsTypePublish()
    {
        // Publish and Subscribe are nested in ParameterEventsType, so their factory names carry
        // that prefix.
        return new ParameterEventsType.Publish();
    }

    /**
     * Create an instance of {@link ParameterEventsType.Subscribe }
     * 
     */
    public ParameterEventsType.Subscribe createParameterEventsTypeSubscribe()
    {
        return new ParameterEventsType.Subscribe();
    }

}
