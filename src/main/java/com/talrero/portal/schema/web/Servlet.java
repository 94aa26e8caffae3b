package com.talrero.portal.schema.web;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * The servlet element: a servlet class or a JSP file, with its parameters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "icon",
    "servletName",
    "displayName",
    "description",
    "servletClass",
    "jspFile",
    "initParam",
    "loadOnStartup",
    "runAs",
    "securityRoleRef"
})
@XmlRootElement(name = "servlet")
public class Servlet {

    // Fields without @XmlElement, such as icon and description, bind to elements named after the
    // field, so a rename changes the XML.
    protected Icon icon;
    // Servlet-mapping entries refer to this servlet by this text. The match is by text, not by id.
    @XmlElement(name = "servlet-name", required = true)
    protected ServletName servletName;
    @XmlElement(name = "display-name")
    protected DisplayName displayName;
    protected Description description;
    // Both servlet-class and jsp-file are optional, and nothing here makes the caller choose one.
    // Marshalling writes whichever is non-null, with servlet-class first as propOrder puts it.
    @XmlElement(name = "servlet-class")
    protected ServletClass servletClass;
    @XmlElement(name = "jsp-file")
    protected JspFile jspFile;
    // Repeated elements bind to a list. When none are present the field stays null until the
    // getter creates it.
    @XmlElement(name = "init-param")
    protected List<InitParam> initParam;
    @XmlElement(name = "load-on-startup")
    protected LoadOnStartup loadOnStartup;
    @XmlElement(name = "run-as")
    protected RunAs runAs;
    @XmlElement(name = "security-role-ref")
    protected List<SecurityRoleRef> securityRoleRef;
    // Collapsed on unmarshal and used as the XML ID, so it must be unique across the whole
    // document, not just among servlets.
    @XmlAttribute(name = "id")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String id;

    /**
     * Gets the value of the icon property.
     */
    public Icon getIcon() {
        return icon;
    }

    /**
     * Sets the value of the icon property.
     */
    public void setIcon(Icon value) {
        this.icon = value;
    }

    /**
     * Gets the value of the servletName property.
     */
    public ServletName getServletName() {
        return servletName;
    }

    /**
     * Sets the value of the servletName property.
     */
    public void setServletName(ServletName value) {
        this.servletName = value;
    }

    /**
     * Gets the value of the displayName property.
     */
    public DisplayName getDisplayName() {
        return displayName;
    }

    /**
     * Sets the value of the displayName property.
     */
    public void setDisplayName(DisplayName value) {
        this.displayName = value;
    }

    /**
     * Gets the value of the description property.
     */
    public Description getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     */
    public void setDescription(Description value) {
        this.description = value;
    }

    /**
     * Gets the value of the servletClass property.
     */
    public ServletClass getServletClass() {
        return servletClass;
    }

    /**
     * Sets the value of the servletClass property.
     */
    public void setServletClass(ServletClass value) {
        this.servletClass = value;
    }

    /**
     * Gets the value of the jspFile property.
     */
    public JspFile getJspFile() {
        return jspFile;
    }

    /**
     * Sets the value of the jspFile property.
     */
    public void setJspFile(JspFile value) {
        this.jspFile = value;
    }

    /**
     * Gets the value of the initParam property. The live list is returned, so changes to it
     * are part of this object.
     */
    public List<InitParam> getInitParam() {
        // Created on first call, so the getter never returns null. With no setter, callers fill or
        // clear this list to change the parameters.
        if (initParam == null) {
            initParam = new ArrayList<InitParam>();
        }
        return this.initParam;
    }

    /**
     * Gets the value of the loadOnStartup property.
     */
    public LoadOnStartup getLoadOnStartup() {
        return loadOnStartup;
    }

    /**
     * Sets the value of the loadOnStartup property.
     */
    public void setLoadOnStartup(LoadOnStartup value) {
        this.loadOnStartup = value;
    }

    /**
     * Gets the value of the runAs property.
     */
    public RunAs getRunAs() {
        return runAs;
    }

    /**
     * Sets the value of the runAs property.
     */
    public void setRunAs(RunAs value) {
        this.runAs = value;
    }

    /**
     * Gets the value of the securityRoleRef property. The live list is returned, so changes to it
     * are part of this object.
     */
    public List<SecurityRoleRef> getSecurityRoleRef() {
        // Created lazily in the same way. An empty list and a null field both marshal to no
        // security-role-ref elements.
        if (securityRoleRef == null) {
            securityRoleRef = new ArrayList<SecurityRoleRef>();
        }
        return this.securityRoleRef;
    }

    /**
     * Gets the value of the id property.
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     */
    public void setId(String value) {
        this.id = value;
    }

}
