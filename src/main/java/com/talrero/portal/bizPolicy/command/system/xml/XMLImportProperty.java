/*
 * Imports a single property element of an XML import document onto the thing given as parent, and
 * records the value it would replace. importNode resolves the element's value, decodes character
 * references and substitutes variables, can merge the value with the existing one through
 * MessageFormat, and writes it through the thing's basic policy, possibly as another user.
 * acceptRecord runs the same value resolution through resolveImportValue. When the result differs
 * from what the thing holds now, acceptRecord appends a property element with the current value to
 * the recording output. Each path uses the thing's own policy when it is an IBasicPolicy, and
 * otherwise the policy registered as basic.
 */
package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.caf.common.EqualsUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.system.xml.record.IXMLImportElementVisitor;
import com.talrero.portal.bizPolicy.command.system.xml.record.RecordingContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.encode.CharRefEncoder;
import com.talrero.rtl.util.xml.XMLUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * Registered as the xmlImport command of type property in the system category, under the
 * restricted command security realm.
 */
@Component(service=ICommand.class, property = {"name:String=xmlImport", "type:String=property", "category:String=system", "securityRealm:String=securityrealm.command.restricted", "axsrft:Boolean=true" }, immediate=true)
public class XMLImportProperty extends XMLImport
{
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    // Attribute name that turns on merging the new value with the existing one through
    // MessageFormat.
    public static final String FORMAT = "format";
    // Attribute name of the user whose context performs the write; when it is empty, the caller's
    // context is used.
    public static final String USER_ID = "userID";

    // Both lifecycle hooks only delegate to the XMLImport base.
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException
    {
        super.activate(config);
    }

    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }

    // Writes the property and always returns null, so the element yields no URI of its own; name,
    // resourceBundleClass, key, format, userID and unless are all read from configElem.
    protected IURI importNode(IContext context, Element configElem, IURI parent,
        List<IURI> uriList) throws BizException, PortalException, PortalAccessException
    {

        // With unless="exists" the write is skipped when the parent already holds a non-null,
        // non-empty value under the same name; an empty existing value is still overwritten.
        if ("exists".equals(configElem.getAttribute("unless")))
        {
            IBizPolicyManager bizPolicyManager = PortalSystem
                .getComponentProvider(IBizPolicyManager.class);
            // The code falls back to the policy named basic when the parent's own policy is not an
            // IBasicPolicy, because view and updateProperties are needed from it.
            IBizPolicy bizPolicy = bizPolicyManager.getBizPolicy(parent);
            IBasicPolicy basicPolicy = null;
            if (bizPolicy instanceof IBasicPolicy)
                basicPolicy = (IBasicPolicy) bizPolicy;
            else
                basicPolicy = (IBasicPolicy) bizPolicyManager
                    .getBizPolicy("basic");
            IView objectView = basicPolicy.view(context, parent);

            String propertyName = configElem.getAttribute("name");
            Object existingValue = objectView.getProperty(propertyName);
            if (existingValue != null
                && !StringTools.isEmptyString(existingValue))
            {
                logger.info("XMLImport: Skipping update because property named '"
                    + propertyName
                    + "' was found in thing '"
                    + parent.toString()
                    + "' and unless='exists'.");

                return null;
            }
        }

        // Starts true, so an element without userID always writes with the caller's context.
        boolean doUpdateProperties = true;
        IContext userContext = context;

        String userID = configElem.getAttribute(USER_ID);

        if (StringTools.notEmpty(userID))
        {
            // only update when the named user's context can be acquired
            doUpdateProperties = false;
            try
            {
                // A PortalException here is logged as a missing user and leaves doUpdateProperties
                // false, so the element is skipped instead of aborting the import; a null context
                // is skipped the same way.
                userContext = ContextFactory.acquireContext(userID);
                if (userContext != null)
                {
                    // refresh the traits of the acquired user context
                    userContext.getTraits().updateTraits(1,
                        false);
                    doUpdateProperties = true;
                }
            }
            catch (PortalException exception)
            {
                logger.error("User with User ID of " + userID + " does not exist.");
                logger.error(exception.getMessage());
            }
        }

        if (doUpdateProperties)
        {
            String propertyName = configElem.getAttribute("name");
            // resolvePropertyValue comes from the base class and may give a String, a String[] or
            // another object; only the first two are processed below.
            Object propertyValue = resolvePropertyValue(configElem);
            String rbClass = configElem.getAttribute("resourceBundleClass");
            String key = configElem.getAttribute("key");

            // Character references are decoded only when resourceBundleClass or key is missing;
            // with both present the value is not decoded, though variables are still replaced.
            boolean bEncode = (StringTools.isEmpty(rbClass)
                || StringTools.isEmpty(key) ? true : false);
            if (propertyValue != null)
            {
                if (propertyValue instanceof String[])
                {
                    String[] propertyValues = (String[]) propertyValue;
                    // Array entries are rewritten in place, so the array that resolvePropertyValue
                    // returned is itself changed.
                    for (int ix = 0; ix < propertyValues.length; ix++)
                        propertyValues[ix] = processPropertyValue(context,
                            propertyValues[ix], bEncode);
                }
                else if (propertyValue instanceof String)
                {
                    propertyValue = processPropertyValue(context,
                        (String) propertyValue, bEncode);
                }
            }
            IBizPolicyManager bizPolicyManager = PortalSystem
                .getComponentProvider(IBizPolicyManager.class);
            IBizPolicy bizPolicy = bizPolicyManager.getBizPolicy(parent);
            IBasicPolicy basicPolicy = null;
            if (bizPolicy instanceof IBasicPolicy)
                basicPolicy = (IBasicPolicy) bizPolicy;
            else
                basicPolicy = (IBasicPolicy) bizPolicyManager
                    .getBizPolicy("basic");
            Map<String, Object> property = new HashMap<String, Object>();
            String format = configElem.getAttribute(FORMAT);
            // The new value acts as a MessageFormat pattern with the existing value as argument
            // {0}; for example a value of "{0},reports" over an existing "home" becomes
            // "home,reports". Arrays skip this step, and so does any existing value that is not a
            // String, which leaves the new value unchanged.
            if (StringTools.notEmpty(format)
                && propertyValue instanceof String)
            {
                // The existing value is read with the caller's context even when the write below
                // uses userContext.
                IView objectView = basicPolicy.view(context, parent);
                Object existingValue = objectView.getProperty(propertyName);
                if (existingValue instanceof String)
                {
                    propertyValue = MessageFormat.format(
                        (String) propertyValue, existingValue);
                }
            }
            property.put(propertyName, propertyValue);

            // Only this write uses userContext, so an element with a userID updates the property
            // as that user.
            basicPolicy.updateProperties(userContext, parent, property);
        }
        return null;
    }

    // Decodes character references when bEncode is set, then hands the result to the base class's
    // replaceVariables with the caller's context.
    protected String processPropertyValue(IContext context,
        String propertyValue, boolean bEncode)
    {
        if (bEncode)
        {
            propertyValue = CharRefEncoder.encoder().decode(propertyValue);
        }
        return replaceVariables(context, propertyValue);
    }

    // Captures the current state of a property: nothing is written when there is no context thing
    // or when EqualsUtil.areEqual finds the incoming value equal to the existing one.
    public void acceptRecord(IXMLImportElementVisitor visitor)
        throws BizException, PortalException, PortalAccessException
    {
        logger.debug("recordState called for: " + this.getClass().getSimpleName());

        RecordingContext recordingContext = visitor.getContext();
        IContext context = recordingContext.getUserContext();
        IURI currentThingURI = recordingContext.getContextURI();
        Element propertyElement = recordingContext.getCurrentElement();

        String propertyName = propertyElement.getAttribute("name");
        // Passing a null parent means the format merge in resolveImportValue is not applied, so an
        // element with a format attribute is compared by its raw resolved value.
        Object propertyValue = resolveImportValue(recordingContext.getUserContext(), null, propertyElement);

        if (currentThingURI != null)
        {
            IBizPolicyManager bizPolicyManager = PortalSystem
                .getComponentProvider(IBizPolicyManager.class);
            IBizPolicy bizPolicy = bizPolicyManager.getBizPolicy(currentThingURI);
            IBasicPolicy basicPolicy = null;
            if (bizPolicy instanceof IBasicPolicy)
                basicPolicy = (IBasicPolicy) bizPolicy;
            else
                basicPolicy = (IBasicPolicy) bizPolicyManager
                    .getBizPolicy("basic");
            IView objectView = basicPolicy.view(context, currentThingURI);
            Object existingValue = objectView.getProperty(propertyName);
            if (!EqualsUtil.areEqual(propertyValue, existingValue))
            {
                // The appended property element holds the thing's current value, not the incoming
                // one.
                Element recordElement = (Element) XMLUtil.createElement(
                    recordingContext.getOutputParent(), "property");
                recordElement.setAttribute("name", propertyName);
                String recordedValue = StringTools.toString(existingValue); 
                // a missing value comes back as the string "null"; record it as no value
                if("null".equals(recordedValue))
                    recordedValue = null;
                recordElement.setAttribute("value", recordedValue);
            }
        }
    }

    // Repeats importNode's value resolution without writing anything. It resolves the value,
    // decodes it according to resourceBundleClass and key, replaces variables and can apply the
    // format merge against the parent's existing value. It returns null when resolvePropertyValue
    // does.
    protected Object resolveImportValue(IContext context, IURI parent,
        Element configElem) throws PortalException
    {
        // The name is used only to read the existing value for the format merge.
        String propertyName = configElem.getAttribute("name");
        Object propertyValue = resolvePropertyValue(configElem);
        String rbClass = configElem.getAttribute("resourceBundleClass");
        String key = configElem.getAttribute("key");

        boolean bEncode = (StringTools.isEmpty(rbClass)
            || StringTools.isEmpty(key) ? true : false);
        if (propertyValue != null)
        {
            if (propertyValue instanceof String[])
            {
                String[] propertyValues = (String[]) propertyValue;
                for (int ix = 0; ix < propertyValues.length; ix++)
                    propertyValues[ix] = processPropertyValue(context,
                        propertyValues[ix], bEncode);
            }
            else if (propertyValue instanceof String)
            {
                propertyValue = processPropertyValue(context,
                    (String) propertyValue, bEncode);
            }
        }

        // the format is only applied when there is a parent
        if (parent != null)
        {
            IBizPolicyManager bizPolicyManager = PortalSystem
                .getComponentProvider(IBizPolicyManager.class);
            IBizPolicy bizPolicy = bizPolicyManager.getBizPolicy(parent);
            IBasicPolicy basicPolicy = null;
            if (bizPolicy instanceof IBasicPolicy)
                basicPolicy = (IBasicPolicy) bizPolicy;
            else
                basicPolicy = (IBasicPolicy) bizPolicyManager
                    .getBizPolicy("basic");
            String format = configElem.getAttribute(FORMAT);
            if (StringTools.notEmpty(format)
                && propertyValue instanceof String)
            {
                IView objectView = basicPolicy.view(context, parent);
                Object existingValue = objectView.getProperty(propertyName);
                if (existingValue instanceof String)
                {
                    propertyValue = MessageFormat.format(
                        (String) propertyValue, existingValue);
                }
            }
        }

        return propertyValue;
    }
}
