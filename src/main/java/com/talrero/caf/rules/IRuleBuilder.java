/*
 * Looks up term definitions by kind and ID, creates rules and terms, and converts rules and terms
 * to and from XML. BaseTermFactory.findTermDef first uses the object-reference and property
 * lookups, then falls back on getTermDef, and treats a null result as an unknown term.
 */
package com.talrero.caf.rules;

/**
 * Knows the available term definitions and creates, parses and serializes rules and terms.
 */
public interface IRuleBuilder
{
    public IRule createRule() throws RuleException;

    public ITerm createTerm(ITermDef termDef) throws RuleException;

    public ITermDef getComparatorDef(String id) throws RuleException;

    public ITermDef getLogicalOpDef(String id) throws RuleException;

    public ITermDef getConstantDef(String id) throws RuleException;

    public ITermDef getPropertyDef(String id) throws RuleException;

    public ITermDef getTermObjectDef(String id) throws RuleException;

    public ITermDef getTermDef(String id) throws RuleException;

    /**
     * RuleEditingContext.commitRule gets its parser here and parses both the condition text and
     * the result text with it.
     */
    public IRuleParser getRuleParserInstance() throws RuleException;

    public String toXml(IRule rule) throws RuleException;

    public IRule fromXML(String xml) throws RuleException;

    public String termToXml(ITerm term) throws RuleException;

    public ITerm termFromXML(String xml) throws RuleException;
}
