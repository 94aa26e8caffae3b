/*
 * Base for dynamic MBeans that expose a managed object's JavaBean properties as attributes and its
 * public methods as operations, using reflection. Subclasses declare them in defineAttributes and
 * defineOperations. getMBeanInfo calls both once, caches the resulting MBeanInfo, and builds
 * name-keyed maps. getAttribute, setAttribute and invoke use those maps to find the Method to call
 * on the managed object. reset() drops the cached info so the next getMBeanInfo rebuilds it.
 * Reflection failures during these calls are logged instead of thrown.
 */
package com.talrero.management.jmx.mbeans;

import com.talrero.caf.common.ObjectUtil;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseMBean implements DynamicMBean, MBeanRegistration {

    private static Logger logger = LoggerFactory.getLogger(BaseMBean.class);

    /**
     * Pairs the JMX attribute description with the getter and, for writable attributes, the setter
     * called on the managed object.
     */
    public static class MBeanAttributeWrapper {
        private Method readMethod;
        private Method writeMethod;
        private MBeanAttributeInfo mBeanAttributeInfo;

        private MBeanAttributeWrapper(String name, String description, Method readMethod, Method writeMethod) throws IntrospectionException {
            this.mBeanAttributeInfo = new MBeanAttributeInfo(name, description, readMethod, writeMethod);
            this.readMethod = readMethod;
            this.writeMethod = writeMethod;
        }
    }

    public static class MBeanOperationWrapper {
        private Method method;
        private MBeanOperationInfo mBeanOperationInfo;

        private MBeanOperationWrapper(String name, Method method) throws IllegalArgumentException {
            this.mBeanOperationInfo = new MBeanOperationInfo(name, method);
            this.method = method;
        }
    }

    /**
     * Static, so it is shared by all subclasses: the first unnamed instance of any subclass gets
     * suffix 0, the next gets 1, whatever its class.
     */
    private static int counter = 0;

    private MBeanInfo info;
    private Map<String, MBeanAttributeWrapper> attributeMap;
    private Map<String, MBeanOperationWrapper> operationMap;
    private Object managedObject;
    private String name;
    private PropertyDescriptor[] propertyDescriptors;

    public BaseMBean(String name) {
        this(null, name);
    }

    public BaseMBean(Object managedObject, String name) {
        // Without a managed object, the MBean exposes its own properties and methods.
        this.managedObject = managedObject == null ? this : managedObject;
        this.name = name == null ? generateName() : name;
    }

    public String getName() {
        return name;
    }

    @Override
    public void postDeregister() {}

    @Override
    public void postRegister(Boolean registered) {}

    @Override
    public void preDeregister() throws Exception {}

    @Override
    public ObjectName preRegister(MBeanServer server, ObjectName name) throws Exception {
        return name;
    }

    /**
     * Returns the value of a specific attribute defined for this MBean.
     */
    public Object getAttribute(String attribute) throws AttributeNotFoundException,
            MBeanException,
            ReflectionException {
        Object result = null;
        // attributeMap is built by getMBeanInfo, so getMBeanInfo must have run before this.
        MBeanAttributeWrapper info = attributeMap.get(attribute);
        if (info != null) {
            try {
                result = info.readMethod.invoke(managedObject);
            } catch (Exception e) {
                logger.error("getAttribute", e);
            }
        }
        // Null both for an unknown name and for a getter that threw; no AttributeNotFoundException
        // is raised.
        return result;
    }

    /**
     * Get the values of several attributes of the Dynamic MBean.
     * <p/>
     * The default implementation of this method makes multiple calls to
     * getAttribute to get each value. A specific DynamicMBean can make a more
     * efficient implementation of this method.
     *
     * @param attributes A list of the attributes to be retrieved.
     * @return The list of attributes retrieved.
     */
    public AttributeList getAttributes(String[] attributes) {
        // An attribute whose lookup throws is logged and left out, so the result can be shorter
        // than the request.
        AttributeList results = new AttributeList(attributes.length);
        for (String attribute : attributes) {
            try {
                Object result = getAttribute(attribute);
                results.add(new Attribute(attribute, result));
            } catch (Exception e) {
                logger.error("Unable to get attribute: ", e);
            }
        }
        return results;
    }

    public MBeanInfo getMBeanInfo() {
        // Built once; later calls return the cached info until reset() clears it.
        if (this.info == null) {
            List<MBeanAttributeWrapper> attributeExList = new ArrayList<MBeanAttributeWrapper>();
            List<MBeanAttributeInfo> attributeList = new ArrayList<MBeanAttributeInfo>();
            defineAttributes(attributeExList);
            this.attributeMap = new HashMap<String, MBeanAttributeWrapper>();
            for (MBeanAttributeWrapper info : attributeExList) {
                // A later wrapper with the same name replaces the earlier one in the map, though
                // both stay in the info list.
                this.attributeMap.put(info.mBeanAttributeInfo.getName(), info);;
                attributeList.add(info.mBeanAttributeInfo);
            }
            List<MBeanOperationWrapper> operationExList = new ArrayList<MBeanOperationWrapper>();
            List<MBeanOperationInfo> operationList = new ArrayList<MBeanOperationInfo>();
            defineOperations(operationExList);
            this.operationMap = new HashMap<String, MBeanOperationWrapper>();
            for (MBeanOperationWrapper info : operationExList) {
                // Operations are keyed by name only, so overloads share one entry and the last one
                // defined is the one invoke calls.
                this.operationMap.put(info.mBeanOperationInfo.getName(), info);
                operationList.add(info.mBeanOperationInfo);
            }
            this.info = new MBeanInfo(this.name,
                    "info for " + this.name,
                    attributeList.toArray(new MBeanAttributeInfo[attributeList.size()]),
                    null,
                    operationList.toArray(new MBeanOperationInfo[operationList.size()]),
                    null);
        }
        return this.info;
    }

    /**
     * Invokes an operation on the Dynamic MBean.
     */
    public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException,
            ReflectionException {
        Object result = null;
        // The signature is ignored and lookup is by name alone. An unknown name returns null, and
        // a failed call returns null after logging a warning.
        MBeanOperationWrapper info = this.operationMap.get(actionName);
        if (info != null) {
            try {
                result = info.method.invoke(managedObject, params);
            } catch (Exception e) {
                logger.warn("invoke", e);
            }
        }
        return result;
    }


    /**
     * Set the value of a specific attribute for this MBean.
     */
    public void setAttribute(Attribute attribute) throws AttributeNotFoundException,
            InvalidAttributeValueException,
            MBeanException,
            ReflectionException {
        // An unknown attribute name is ignored without error.
        MBeanAttributeWrapper info = this.attributeMap.get(attribute.getName());
        if (info == null) {
            return;
        }
        try {
            // For an attribute generated with writeable false, writeMethod is null, so this call
            // throws and is caught here, leaving the value unchanged.
            info.writeMethod.invoke(managedObject, attribute.getValue());
        } catch (Exception e) {
            logger.error("getAttribute", e);
        }
    }

    /**
     * Sets the values of several attributes of the Dynamic MBean.
     * <p/>
     * The default implementation of this method makes multiple calls to
     * setAttribute to set each value. A specific DynamicMBean can make a more
     * efficient implementation of this method.
     *
     * @param attributes A list of the attributes to be set. Each element in the
     *                   list is an Attribute object containing the name and the value of
     *                   the attribute.
     * @return The list of attributes that were set, with their new values.
     */
    public AttributeList setAttributes(AttributeList attributes) {
        AttributeList results = new AttributeList(attributes.size());
        // Elements that are not Attribute instances are skipped.
        for(Iterator<?> iter = attributes.iterator(); iter != null && iter.hasNext();) {
            Object obj = iter.next();
            if ( obj instanceof Attribute ) {
                Attribute attribute = (Attribute)obj;
                try {
                    this.setAttribute(attribute);
                    String name =  attribute.getName();
                    // Reports the value read back after the write, so a read-only attribute shows
                    // its unchanged value.
                    Object result = this.getAttribute(name);
                    results.add(new Attribute(name,  result));
                } catch (Exception e) {
                    logger.error("Unable to set attribute: ", e);
                }
            }
        }
        return results;
    }

    /**
     * Adds no attributes by default; subclasses fill the list, for example with generateAttribute.
     */
    protected void defineAttributes(List<MBeanAttributeWrapper> attributeList){}

    protected MBeanAttributeWrapper generateAttribute(String name) {
        return generateAttribute(name, name);
    }

    protected MBeanAttributeWrapper generateAttribute(String name, String description) {
        return generateAttribute(name, description, false);
    }

    /**
     * Property descriptors for the managed object's class are loaded once and reused. With
     * writeable false the setter stays null, making the attribute read-only. Any failure in the
     * lookup or in building the info is logged and rethrown as RuntimeException, which aborts
     * getMBeanInfo.
     */
    protected MBeanAttributeWrapper generateAttribute(String name, String description, boolean writeable) {
        MBeanAttributeWrapper info = null;
        try {
            if ( this.propertyDescriptors == null ) {
                this.propertyDescriptors = ObjectUtil.getPropertyDescriptors(this.managedObject.getClass());
            }
            PropertyDescriptor descriptor = ObjectUtil.findPropertyDescriptor(this.propertyDescriptors, name);
            Method readMethod = descriptor.getReadMethod();
            Method writeMethod = writeable ? descriptor.getWriteMethod() : null;
            info = new MBeanAttributeWrapper(name, description, readMethod, writeMethod);
        } catch(Exception e) {
            logger.warn("generateAttribute", e);
            throw new RuntimeException(e);
        }
        return info;
    }

    protected void defineOperations(List<MBeanOperationWrapper> operationList) {
        // The check is on this MBean, but the method is looked up on the managed object, which
        // must therefore have a public no-argument resetCounters().
        if ( this instanceof IResetCounters ) {
            operationList.add(generateOperation("resetCounters"));
        }
    }

    /**
     * getMethod finds only public methods, including inherited ones, with exactly these parameter
     * types; a failure is logged and rethrown as RuntimeException.
     */
    protected MBeanOperationWrapper generateOperation(String name, Class<?> ... parameterTypes) {
        MBeanOperationWrapper info = null;
        try {
            Method method = this.managedObject.getClass().getMethod(name, parameterTypes);
            info = new MBeanOperationWrapper(name, method);
        } catch(Exception e) {
            logger.warn("generateOperation", e);
            throw new RuntimeException(e);
        }
        return info;
    }

    /**
     * The old attribute and operation maps stay in use until getMBeanInfo runs again.
     */
    protected void reset() {
        this.info = null;
    }

    private String generateName() {
        return getClass().getName() + counter++;
    }

}
