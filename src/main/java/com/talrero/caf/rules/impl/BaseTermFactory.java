/*
 * Converts term trees to XML and back, and creates terms of one class through reflection. toXml
 * writes one element per term and hands each child to the factory of that child's own definition.
 * fromXml resolves each element to a definition through the rule builder, creates the term,
 * restores its kind-specific and variable attributes, and recurses into child elements through
 * termFromElement. A round trip keeps child order. Constant values and variable defaults are
 * written with toString and read back as strings, except that a BaseConstant parses its own string
 * form.
 */
package com.talrero.caf.rules.impl;

import com.talrero.caf.rules.IBindingExpression;
import com.talrero.caf.rules.IConstant;
import com.talrero.caf.rules.IProperty;
import com.talrero.caf.rules.IRuleBuilder;
import com.talrero.caf.rules.ITerm;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.ITermFactory;
import com.talrero.caf.rules.ITermObjectReference;
import com.talrero.caf.rules.IVariableInfo;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.constant.BaseConstant;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Creates terms of a given class through its (ITermDef) constructor, and writes/reads the XML
 * form of a term: an element named after the term definition ID whose attributes carry the
 * constant, property or object name and the variable info, and whose child elements are the
 * child terms.
 */
public class BaseTermFactory implements ITermFactory
{
    /**
     * These names are the stored form that both toXml and fromXml rely on, so a change to one must
     * match the other.
     */
    public static final String ATTR_CONSTANT = "constant";
    public static final String ATTR_DISPLAY_NAME = "displayName";
    public static final String ATTR_DESCRIPTION = "description";
    public static final String ATTR_PROPERTY_NAME = "propertyName";
    public static final String ATTR_OBJECT_NAME = "objectName";
    public static final String ATTR_IS_METHOD = "isMethod";
    /**
     * The dotted "variableInfo." prefix keeps variable attributes apart from the term's own
     * attributes.
     */
    public static final String ATTR_VAR_ENABLED = "variableInfo.enabled";
    public static final String ATTR_VAR_NAME = "variableInfo.name";
    public static final String ATTR_VAR_DISPLAY_NAME = "variableInfo.displayName";
    public static final String ATTR_VAR_DEFAULT = "variableInfo.defaultValue";

    /**
     * Must have a public constructor taking an ITermDef, because createTerm looks up that
     * constructor alone.
     */
    protected Class<? extends ITerm> m_termClass;

    public BaseTermFactory(Class<? extends ITerm> termClass)
    {
        m_termClass = termClass;
    }

    public ITerm createTerm(ITermDef termDef) throws RuleException
    {
        try
        {
            // getConstructor finds only public constructors. A missing constructor or an abstract
            // class ends in a RuleException wrapping the reflective exception.
            Constructor<? extends ITerm> ctor = m_termClass.getConstructor(ITermDef.class);
            return ctor.newInstance(termDef);
        }
        catch (InvocationTargetException e)
        {
            // An exception thrown inside the term's constructor becomes the cause itself, not the
            // reflection wrapper.
            throw new RuleException(e.getTargetException());
        }
        catch (Exception e)
        {
            throw new RuleException(e);
        }
    }

    public void toXml(ITerm term, StringBuffer buffer) throws RuleException
    {
        ITermDef def = term.getTermDef();
        // The definition ID is used directly as the element name, so it must be a valid XML name.
        buffer.append('<').append(def.getID());
        if (term instanceof ITermObjectReference)
        {
            appendAttr(buffer, ATTR_OBJECT_NAME, ((ITermObjectReference)term).getObjectName());
        }
        if (term instanceof IProperty)
        {
            appendAttr(buffer, ATTR_PROPERTY_NAME, ((IProperty)term).getPropertyName());
        }
        // A constant that has child terms, or whose value is null, gets no constant attribute.
        // Integer 42 is written as constant="42".
        if (term instanceof IConstant && !(term.getTerms().size() > 0))
        {
            Object constant = ((IConstant)term).getConstant();
            if (constant != null)
                appendAttr(buffer, ATTR_CONSTANT, constant.toString());
        }
        // Written only when true; reading treats an absent attribute as false.
        if (term instanceof IBindingExpression && ((IBindingExpression)term).isMethod())
        {
            appendAttr(buffer, ATTR_IS_METHOD, "true");
        }
        // Written on every element. fromXml ignores both and takes them from the definition that
        // it finds by ID.
        appendAttr(buffer, ATTR_DISPLAY_NAME, def.getDisplayName());
        appendAttr(buffer, ATTR_DESCRIPTION, def.getDescription());
        IVariableInfo var = term.getVariableInfo();
        if (var != null)
        {
            // Enabled is always written when variable info exists, so the reader recognizes
            // variable info even when the name is null.
            appendAttr(buffer, ATTR_VAR_ENABLED, String.valueOf(var.isEnabled()));
            appendAttr(buffer, ATTR_VAR_NAME, var.getName());
            appendAttr(buffer, ATTR_VAR_DISPLAY_NAME, var.getDisplayName());
            if (var.getDefaultValue() != null)
                appendAttr(buffer, ATTR_VAR_DEFAULT, var.getDefaultValue().toString());
        }
        // A leaf self-closes. A BaseTermDef with ID "num", no display name or description, holding
        // 5 gives <num constant="5" displayName="num" />.
        if (term.getTerms().isEmpty())
        {
            buffer.append(" />");
            return;
        }
        buffer.append('>');
        for (ITerm child : term.getTerms())
        {
            // Each child uses its own definition's factory, so a tree that mixes kinds writes each
            // node in that kind's form.
            child.getTermDef().getTermFactory().toXml(child, buffer);
        }
        buffer.append("</").append(def.getID()).append('>');
    }

    public ITerm fromXml(Element element, IRuleBuilder ruleBuilder) throws RuleException
    {
        // When reached through termFromElement, the element's definition names this very factory,
        // so the class createTerm builds fits that definition.
        ITermDef def = findTermDef(element, ruleBuilder);
        ITerm term = createTerm(def);
        if (term instanceof ITermObjectReference && element.hasAttribute(ATTR_OBJECT_NAME))
        {
            ((ITermObjectReference)term).setObjectName(element.getAttribute(ATTR_OBJECT_NAME));
        }
        if (term instanceof IProperty && element.hasAttribute(ATTR_PROPERTY_NAME))
        {
            ((IProperty)term).setPropertyName(element.getAttribute(ATTR_PROPERTY_NAME));
        }
        if (term instanceof IConstant && element.hasAttribute(ATTR_CONSTANT))
        {
            String text = element.getAttribute(ATTR_CONSTANT);
            // A BaseConstant parses the text into its own value type; other constants keep the raw
            // string.
            if (term instanceof BaseConstant)
                ((BaseConstant)term).setConstantFromString(text);
            else
                ((IConstant)term).setConstant(text);
        }
        // DOM returns an empty string for an absent attribute, so a missing isMethod gives false.
        if (term instanceof IBindingExpression)
        {
            ((IBindingExpression)term).setMethod("true".equalsIgnoreCase(element.getAttribute(ATTR_IS_METHOD)));
        }
        // Variable info is rebuilt when either enabled or name is present. A missing enabled
        // attribute reads as false.
        if (element.hasAttribute(ATTR_VAR_ENABLED) || element.hasAttribute(ATTR_VAR_NAME))
        {
            VariableInfo var = new VariableInfo();
            var.setEnabled("true".equalsIgnoreCase(element.getAttribute(ATTR_VAR_ENABLED)));
            if (element.hasAttribute(ATTR_VAR_NAME))
                var.setName(element.getAttribute(ATTR_VAR_NAME));
            if (element.hasAttribute(ATTR_VAR_DISPLAY_NAME))
                var.setDisplayName(element.getAttribute(ATTR_VAR_DISPLAY_NAME));
            // The default comes back as a String: an Integer 10 written as "10" is read as "10".
            if (element.hasAttribute(ATTR_VAR_DEFAULT))
                var.setDefaultValue(element.getAttribute(ATTR_VAR_DEFAULT));
            term.setVariableInfo(var);
        }
        // Only element children become terms; whitespace text and XML comments between them are
        // skipped.
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                term.add(termFromElement((Element)child, ruleBuilder));
            }
        }
        return term;
    }

    /**
     * Reads any term element, using the factory of the definition the element names.
     */
    public static ITerm termFromElement(Element element, IRuleBuilder ruleBuilder) throws RuleException
    {
        ITermDef def = findTermDef(element, ruleBuilder);
        return def.getTermFactory().fromXml(element, ruleBuilder);
    }

    /**
     * Object references and properties may share a definition ID ("default"), so the name
     * attribute the element carries decides which kind is meant.
     */
    protected static ITermDef findTermDef(Element element, IRuleBuilder ruleBuilder) throws RuleException
    {
        // The tag name is the definition ID that toXml wrote.
        String id = element.getTagName();
        ITermDef def = null;
        // The object-name attribute is checked first, so an element carrying both name attributes
        // is looked up as an object reference. A null from either specific lookup falls back on
        // the general one.
        if (element.hasAttribute(ATTR_OBJECT_NAME))
            def = ruleBuilder.getTermObjectDef(id);
        else if (element.hasAttribute(ATTR_PROPERTY_NAME))
            def = ruleBuilder.getPropertyDef(id);
        if (def == null)
            def = ruleBuilder.getTermDef(id);
        // Neither lookup knew the ID, so parsing stops here rather than building a term without a
        // definition.
        if (def == null)
            throw new RuleException("Unknown term: " + id);
        return def;
    }

    protected static void appendAttr(StringBuffer buffer, String name, String value)
    {
        // A null value writes no attribute at all, so on reading that field is left unset.
        if (value == null)
            return;
        buffer.append(' ').append(name).append("=\"").append(escape(value)).append('"');
    }

    /**
     * Escapes character by character, which keeps each "&" from being escaped twice. Newline,
     * carriage return and tab become character references because XML attribute normalization
     * would otherwise turn them into spaces. The apostrophe stays as is because values are
     * double-quoted. a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
     */
    public static String escape(String value)
    {
        StringBuilder sb = new StringBuilder(value.length() + 8);
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\n': sb.append("&#10;"); break;
                case '\r': sb.append("&#13;"); break;
                case '\t': sb.append("&#9;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
