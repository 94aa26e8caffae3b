/*
 * Builds the term definitions a rule can use, creates rules and terms from them, and converts
 * rules to and from XML. The five definition maps (comparators, logical operators, constants,
 * properties, object references) start as null and are filled on first access by overridable
 * create methods, each keyed by definition ID. Term creation and term XML writing are passed to
 * the factory held by each definition, while reading goes through BaseTermFactory.termFromElement
 * with this builder. RuleParser takes the builder and looks up definitions by ID while it parses,
 * so the IDs registered here are the words the rule text can use.
 */
package com.talrero.caf.rules.impl;

import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.IRuleBuilder;
import com.talrero.caf.rules.IRuleParser;
import com.talrero.caf.rules.ITerm;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.comparator.BaseComparator;
import com.talrero.caf.rules.impl.comparator.BaseComparatorDef;
import com.talrero.caf.rules.impl.comparator.ContainsComparator;
import com.talrero.caf.rules.impl.comparator.LessThenComparator;
import com.talrero.caf.rules.impl.comparator.MatchesComparator;
import com.talrero.caf.rules.impl.constant.BindingExpressionConstant;
import com.talrero.caf.rules.impl.constant.BooleanConstant;
import com.talrero.caf.rules.impl.constant.ObjectArrayConstant;
import com.talrero.caf.rules.impl.constant.StringConstant;
import com.talrero.caf.rules.impl.logicalOp.BaseLogicalOp;
import com.talrero.caf.rules.impl.object.DefaultTermObjectReference;
import com.talrero.caf.rules.impl.property.DefaultProperty;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Default rule builder. Holds the term definitions by category (comparators, logical operators,
 * constants, properties, object references) and reads and writes the rule XML:
 * <pre>
 * &lt;rule name="..."&gt;
 *   &lt;condition&gt;term&lt;/condition&gt;
 *   &lt;result&gt;term&lt;/result&gt;
 *   &lt;attributes&gt;&lt;attribute name="..."&gt;value&lt;/attribute&gt;&lt;/attributes&gt;
 * &lt;/rule&gt;
 * </pre>
 * Attributes of the rule element itself are read as rule attributes too.
 */
public class RuleBuilder implements IRuleBuilder
{
    /**
     * Element names shared by toXml and fromXML, so a rule written by one is read back by the
     * other.
     */
    public static final String ELEM_RULE = "rule";
    public static final String ELEM_CONDITION = "condition";
    public static final String ELEM_RESULT = "result";
    public static final String ELEM_ATTRIBUTES = "attributes";
    public static final String ELEM_ATTRIBUTE = "attribute";

    /**
     * Each map stays null until its getter runs; the getter then stores the default map and
     * returns that same live instance, so definitions added to it later are visible to every
     * lookup.
     */
    private Map<String, ITermDef> m_comparators;
    private Map<String, ITermDef> m_logicalOps;
    private Map<String, ITermDef> m_constants;
    private Map<String, ITermDef> m_properties;
    private Map<String, ITermDef> m_termObjectRefs;

    public RuleBuilder()
    {
    }

    /**
     * Most comparators share one BaseComparator factory and differ only by the ID in their
     * definition; less-then, contains and matches each get a factory of their own class.
     */
    protected Map<String, ITermDef> createDefaultComparators()
    {
        Map<String, ITermDef> map = new LinkedHashMap<String, ITermDef>();
        BaseTermFactory base = new BaseTermFactory(BaseComparator.class);
        addTermDefToMap(new BaseComparatorDef("equals comparison", BaseComparator.EQUALS, base), map);
        addTermDefToMap(new BaseComparatorDef("not equals comparison", BaseComparator.NOT_EQUALS, base), map);
        addTermDefToMap(new BaseComparatorDef("greater then comparison", BaseComparator.GREATER_THEN, base), map);
        addTermDefToMap(new BaseComparatorDef("greater then or equals comparison", BaseComparator.GREATER_THEN_EQUALS, base), map);
        addTermDefToMap(new BaseComparatorDef("less then comparison", BaseComparator.LESS_THEN,
            new BaseTermFactory(LessThenComparator.class)), map);
        addTermDefToMap(new BaseComparatorDef("less then or equals comparison", BaseComparator.LESS_THEN_EQUALS, base), map);
        // The IDs "contains" and "matches" are literal here, and RuleParser accepts them as infix
        // words because getComparatorDef finds them under these IDs.
        addTermDefToMap(new BaseComparatorDef("contains comparison", "contains",
            new BaseTermFactory(ContainsComparator.class)), map);
        addTermDefToMap(new BaseComparatorDef("regular expression match", "matches",
            new BaseTermFactory(MatchesComparator.class)), map);
        return map;
    }

    /**
     * All five logical operators come from one BaseLogicalOp factory; the definition ID alone
     * tells AND, OR, NOT and the two emptiness tests apart.
     */
    protected Map<String, ITermDef> createDefaultLogicalOps()
    {
        Map<String, ITermDef> map = new LinkedHashMap<String, ITermDef>();
        BaseTermFactory factory = new BaseTermFactory(BaseLogicalOp.class);
        addTermDefToMap(new BaseTermDef("AND logical operator", BaseLogicalOp.AND, factory), map);
        addTermDefToMap(new BaseTermDef("OR logical operator", BaseLogicalOp.OR, factory), map);
        addTermDefToMap(new BaseTermDef("NOT logical operator", BaseLogicalOp.NOT, factory), map);
        addTermDefToMap(new BaseTermDef("is empty", BaseLogicalOp.EMPTY, factory), map);
        addTermDefToMap(new BaseTermDef("is not empty", BaseLogicalOp.NOT_EMPTY, factory), map);
        return map;
    }

    /**
     * RuleParser fetches these by the literal IDs "string", "boolean", "bindingExpression" and
     * "objectArray", so renaming one breaks parsing of that kind of operand.
     */
    protected Map<String, ITermDef> createDefaultConstants()
    {
        Map<String, ITermDef> map = new LinkedHashMap<String, ITermDef>();
        addTermDefToMap(new BaseTermDef("a string value", "string", new BaseTermFactory(StringConstant.class)), map);
        addTermDefToMap(new BaseTermDef("a boolean value (true or false)", "boolean",
            new BaseTermFactory(BooleanConstant.class)), map);
        addTermDefToMap(new BaseTermDef("an external binding expression", "bindingExpression",
            new BaseTermFactory(BindingExpressionConstant.class)), map);
        addTermDefToMap(new BaseTermDef("a list of values", "objectArray",
            new BaseTermFactory(ObjectArrayConstant.class)), map);
        return map;
    }

    protected Map<String, ITermDef> createDefaultProperties()
    {
        Map<String, ITermDef> map = new LinkedHashMap<String, ITermDef>();
        addTermDefToMap(new DefaultProperty.PropertyDef(), map);
        return map;
    }

    protected Map<String, ITermDef> createDefaultTermObjectRefs()
    {
        Map<String, ITermDef> map = new LinkedHashMap<String, ITermDef>();
        addTermDefToMap(new DefaultTermObjectReference.TermObjectReferenceDef(), map);
        return map;
    }

    /**
     * Map.put replaces silently, so a second definition with the same ID wins; registerTermDef is
     * the variant that refuses duplicates.
     */
    protected void addTermDefToMap(ITermDef termDef, Map<String, ITermDef> map)
    {
        map.put(termDef.getID(), termDef);
    }

    /**
     * Adds a definition, refusing a second definition under an ID already in the map.
     */
    protected void registerTermDef(ITermDef termDef, Map<String, ITermDef> map) throws RuleException
    {
        // The check runs before put, so when the exception is thrown the existing definition is
        // left in place.
        if (map.containsKey(termDef.getID()))
            throw new RuleException("Term already registered: " + termDef.getID());
        map.put(termDef.getID(), termDef);
    }

    public Map<String, ITermDef> getComparators()
    {
        if (m_comparators == null)
            m_comparators = createDefaultComparators();
        return m_comparators;
    }

    public Map<String, ITermDef> getLogicalOps()
    {
        if (m_logicalOps == null)
            m_logicalOps = createDefaultLogicalOps();
        return m_logicalOps;
    }

    public Map<String, ITermDef> getConstants()
    {
        if (m_constants == null)
            m_constants = createDefaultConstants();
        return m_constants;
    }

    public Map<String, ITermDef> getProperties()
    {
        if (m_properties == null)
            m_properties = createDefaultProperties();
        return m_properties;
    }

    public Map<String, ITermDef> getTermObjectRefs()
    {
        if (m_termObjectRefs == null)
            m_termObjectRefs = createDefaultTermObjectRefs();
        return m_termObjectRefs;
    }

    public IRule createRule() throws RuleException
    {
        return new Rule();
    }

    /**
     * The definition's own factory decides which term class is built, so a definition can be
     * swapped without touching callers.
     */
    public ITerm createTerm(ITermDef termDef) throws RuleException
    {
        if (termDef == null)
            throw new RuleException("No term definition given");
        return termDef.getTermFactory().createTerm(termDef);
    }

    /**
     * Each lookup returns null for an unknown ID rather than throwing; RuleParser turns such a
     * null into a parse error.
     */
    public ITermDef getComparatorDef(String id) throws RuleException
    {
        return getComparators().get(id);
    }

    public ITermDef getLogicalOpDef(String id) throws RuleException
    {
        return getLogicalOps().get(id);
    }

    public ITermDef getConstantDef(String id) throws RuleException
    {
        return getConstants().get(id);
    }

    public ITermDef getPropertyDef(String id) throws RuleException
    {
        return getProperties().get(id);
    }

    public ITermDef getTermObjectDef(String id) throws RuleException
    {
        return getTermObjectRefs().get(id);
    }

    /**
     * Looks a definition up in every category: logical operators, comparators, constants,
     * object references, properties.
     */
    public ITermDef getTermDef(String id) throws RuleException
    {
        // The search order decides ties: an ID registered both as a logical operator and as a
        // comparator resolves to the logical operator, and properties are searched last.
        ITermDef def = getLogicalOps().get(id);
        if (def == null)
            def = getComparators().get(id);
        if (def == null)
            def = getConstants().get(id);
        if (def == null)
            def = getTermObjectRefs().get(id);
        if (def == null)
            def = getProperties().get(id);
        return def;
    }

    public IRuleParser getRuleParserInstance() throws RuleException
    {
        return new RuleParser(this);
    }

    /**
     * Produces a rule element with no XML attributes of its own; condition and result are left out
     * when null, and the attributes element is always written, so a bare rule gives
     * "<rule><attributes></attributes></rule>".
     */
    public String toXml(IRule rule) throws RuleException
    {
        StringBuffer sb = new StringBuffer(512);
        sb.append('<').append(ELEM_RULE).append('>');
        if (rule.getConditionTerm() != null)
        {
            sb.append('<').append(ELEM_CONDITION).append('>');
            // The term writes itself, and its children, through its definition's factory into the
            // shared buffer.
            rule.getConditionTerm().getTermDef().getTermFactory().toXml(rule.getConditionTerm(), sb);
            sb.append("</").append(ELEM_CONDITION).append('>');
        }
        if (rule.getResultTerm() != null)
        {
            sb.append('<').append(ELEM_RESULT).append('>');
            rule.getResultTerm().getTermDef().getTermFactory().toXml(rule.getResultTerm(), sb);
            sb.append("</").append(ELEM_RESULT).append('>');
        }
        sb.append('<').append(ELEM_ATTRIBUTES).append('>');
        for (Map.Entry<String, Object> entry : rule.getAttributes().entrySet())
        {
            // Only String, Number and Boolean values are written, as text, so an Integer 5 is
            // stored as "5" and comes back from fromXML as the String "5".
            Object value = entry.getValue();
            // only plain values survive storage; objects such as IDs are set again on load
            if (entry.getKey() == null || !(value instanceof String || value instanceof Number || value instanceof Boolean))
                continue;
            // Both the attribute name and its value go through escape before they are placed in
            // the markup.
            sb.append('<').append(ELEM_ATTRIBUTE).append(" name=\"").append(BaseTermFactory.escape(entry.getKey()))
                .append("\">").append(BaseTermFactory.escape(value.toString())).append("</").append(ELEM_ATTRIBUTE).append('>');
        }
        sb.append("</").append(ELEM_ATTRIBUTES).append('>');
        sb.append("</").append(ELEM_RULE).append('>');
        return sb.toString();
    }

    /**
     * The root tag name is not checked. Its XML attributes are copied first and the attribute
     * elements after, so a name present in both ends up with the element's value, and every value
     * read back is a String.
     */
    public IRule fromXML(String xml) throws RuleException
    {
        Element root = parse(xml);
        IRule rule = createRule();
        NamedNodeMap attrs = root.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++)
        {
            Node attr = attrs.item(i);
            rule.getAttributes().put(attr.getNodeName(), attr.getNodeValue());
        }
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node node = children.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE)
                continue;
            Element elem = (Element)node;
            String name = elem.getTagName();
            // A repeated condition or result element replaces the term read from the earlier one.
            if (ELEM_CONDITION.equals(name))
                rule.setConditionTerm(firstTerm(elem));
            else if (ELEM_RESULT.equals(name))
                rule.setResultTerm(firstTerm(elem));
            else if (ELEM_ATTRIBUTES.equals(name))
            {
                // getElementsByTagName collects every descendant attribute element, not only
                // direct children of the attributes element.
                NodeList attrElems = elem.getElementsByTagName(ELEM_ATTRIBUTE);
                for (int j = 0; j < attrElems.getLength(); j++)
                {
                    Element attrElem = (Element)attrElems.item(j);
                    rule.getAttributes().put(attrElem.getAttribute("name"), attrElem.getTextContent());
                }
            }
        }
        return rule;
    }

    /**
     * Writes the term alone, without the rule wrapper, using the same factory delegation as toXml.
     */
    public String termToXml(ITerm term) throws RuleException
    {
        StringBuffer sb = new StringBuffer(256);
        term.getTermDef().getTermFactory().toXml(term, sb);
        return sb.toString();
    }

    /**
     * Here the document's root element is itself the term, unlike fromXML where terms sit inside
     * condition or result.
     */
    public ITerm termFromXML(String xml) throws RuleException
    {
        return BaseTermFactory.termFromElement(parse(xml), this);
    }

    /**
     * Text, whitespace and comment nodes are skipped and only the first element child is read.
     * With no element child the result is null, which Rule treats as an always-true condition or a
     * null result.
     */
    private ITerm firstTerm(Element parent) throws RuleException
    {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node node = children.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE)
                return BaseTermFactory.termFromElement((Element)node, this);
        }
        return null;
    }

    /**
     * Null or blank input is refused before parsing, and the text is trimmed so whitespace in
     * front of an XML declaration does not make the parse fail.
     */
    private Element parse(String xml) throws RuleException
    {
        if (xml == null || xml.trim().isEmpty())
            throw new RuleException("No XML to read");
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(false);
            dbf.setExpandEntityReferences(false);
            // With this feature set, any document containing a DOCTYPE is refused, so no DTD or
            // entity declarations get processed; a parser that lacks the feature throws from
            // setFeature, and that error is caught below.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml.trim())));
            return doc.getDocumentElement();
        }
        catch (Exception e)
        {
            // Configuration, I/O and parse errors all reach callers as RuleException.
            throw new RuleException(e);
        }
    }
}
