package com.talrero.portal.portlet.wm_xt_portalrules.rules;

import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.IRuleParser;
import com.talrero.caf.rules.ITerm;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.RuleBuilder;
import com.talrero.caf.rules.impl.object.DefaultTermObjectReference;
import com.talrero.portal.portlet.wm_xt_portalrules.rules.comparators.IsDescendantComparator;
import com.talrero.rtl.util.PerfUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The PortalRuleBuilder is the portal-specific implementation of the RuleBuilder.  This class overrides
 * some of the base implementation in order to provide some performance statistics regarding the different
 * rule operations (i.e. converting to/from XML).
 */
public class PortalRuleBuilder extends RuleBuilder
{
    /**
     * PortalRule records under category "rules", while this builder uses "/MWSInternal/rules", so
     * the two sets of timings are kept apart.
     */
    private Logger logger = LoggerFactory.getLogger(getClass());
    /** Default performance category used when recording performance statistics about rule operations */
    public static final String RULE_PERF_CATEGORY = "/MWSInternal/rules";

    /** Performance token used when doing ruleFromXML. */
    protected static final Object RULE_FROM_XML_PERF_TOKEN =
        PerfUtil.actionInit(RULE_PERF_CATEGORY, "ruleFromXML");
    
    /** Performance token used when doing termFromXML. */
    protected static final Object TERM_FROM_XML_PERF_TOKEN =
        PerfUtil.actionInit(RULE_PERF_CATEGORY, "termFromXML");
    
    /** Performance token used when doing termToXML. */
    protected static final Object TERM_TO_XML_PERF_TOKEN =
        PerfUtil.actionInit(RULE_PERF_CATEGORY, "termToXML");
    
    /** Performance token used when doing ruleToXML. */
    protected static final Object RULE_TO_XML_PERF_TOKEN =
        PerfUtil.actionInit(RULE_PERF_CATEGORY, "ruleToXML");
    
    /**
     * Builds a Map of ITermDef objects (used by the RuleParser) of all default comparators.  This class uses
     * the one defined in the CAF and adds to it with Portal/wM-specific extensions.
     * 
     * @return The Map of comparators:  Key is the unique identifier and the value is the ITermDef
     */
    @Override
    protected Map<String, ITermDef> createDefaultComparators()
    {
        // The base comparator map is extended, not replaced, so all CAF comparators stay
        // available.
        Map<String, ITermDef> comparators = super.createDefaultComparators();

        addTermDefToMap(new IsDescendantComparator.IsDescendantComparatorDef(), comparators);

        return comparators;
    }
    
    /**
     * Constructs a PortalRuleBuilder, registering the portal term objects when addPortalContext is true.  
     * @throws RuleException in accordance with super class.
     */
    public PortalRuleBuilder(boolean addPortalContext) throws RuleException
    {
    	// Without the flag, none of the portal term objects below are registered, so terms like
    	// "user" or "caf" are not recognised.
    	if(addPortalContext)
    		init();
    }
    
    /**
     * @see com.talrero.caf.rules.IRuleBuilder#getRuleParserInstance()
     */
    @Override
    public IRuleParser getRuleParserInstance() throws RuleException
    {
        return new PortalRuleParser(this);
    }
    
    /**
     * Creates an instance of a rule from XML.  Provides the base implementation with a performance
     * token.  Returns null if the XML cannot be parsed.
     * 
     * @param xml The XML to parse
     * @see com.talrero.caf.rules.impl.RuleBuilder#fromXML(java.lang.String)
     */
    @Override
    public IRule fromXML(String xml) throws RuleException
    {
        try
        {
            // Unlike the other overrides, parse errors here are logged and turned into a null
            // return; callers must check for null instead of catching RuleException.
            PerfUtil.actionStart(RULE_FROM_XML_PERF_TOKEN);
            
            return super.fromXML(xml);
        }
		catch (Exception e) {
			logger.warn(e.getMessage(),e);
		}
		finally
        {
            PerfUtil.actionEnd(RULE_FROM_XML_PERF_TOKEN);
        }
    	return null;
    }

    /**
     * @see com.talrero.caf.rules.impl.RuleBuilder#termFromXML(java.lang.String)
     */
    @Override
    public ITerm termFromXML(String xml) throws RuleException
    {
        try
        {
            PerfUtil.actionStart(TERM_FROM_XML_PERF_TOKEN);
            
            return super.termFromXML(xml);
        }
        finally
        {
            PerfUtil.actionEnd(TERM_FROM_XML_PERF_TOKEN);
        }
    }

    /**
     * @see com.talrero.caf.rules.impl.RuleBuilder#termToXml(com.talrero.caf.rules.ITerm)
     */
    @Override
    public String termToXml(ITerm term) throws RuleException
    {
        try
        {
            PerfUtil.actionStart(TERM_TO_XML_PERF_TOKEN);
            
            return super.termToXml(term);
        }
        finally
        {
            PerfUtil.actionEnd(TERM_TO_XML_PERF_TOKEN);
        }
    }
    
    /**
     * @see com.talrero.caf.rules.impl.RuleBuilder#toXml(com.talrero.caf.rules.IRule)
     */
    @Override
    public String toXml(IRule rule) throws RuleException
    {
        try
        {
            PerfUtil.actionStart(RULE_TO_XML_PERF_TOKEN);
            
            return super.toXml(rule);
        }
        finally
        {
            PerfUtil.actionEnd(RULE_TO_XML_PERF_TOKEN);
        }
    }
    
    
    /**
     * Initialises the term object references to contain references to all the term objects
     */
    protected void init() throws RuleException
    {
        // Each registration differs only in its ID; the IDs are the term names the parser accepts,
        // and "caf" is the prefix CAFRuleResolver checks.
        Map<String, ITermDef> termDefs = getTermObjectRefs();
        registerTermDef(new DefaultTermObjectReference.TermObjectReferenceDef()
        {
            @Override
            public String getID()
            {
                return "user";
            }
        }, termDefs);
        
        registerTermDef(new DefaultTermObjectReference.TermObjectReferenceDef()
        {
            @Override
            public String getID()
            {
                return "request";
            }
        }, termDefs);
        
        registerTermDef(new DefaultTermObjectReference.TermObjectReferenceDef()
        {
            @Override
            public String getID()
            {
                return "portalResource";
            }
        }, termDefs);

        registerTermDef(new DefaultTermObjectReference.TermObjectReferenceDef()
        {
            @Override
            public String getID()
            {
                return "context";
            }
        }, termDefs);
        
        registerTermDef(new DefaultTermObjectReference.TermObjectReferenceDef()
        {
            @Override
            public String getID()
            {
                return "caf";
            }
        }, termDefs);
        
    }
}
