package com.talrero.caf.rules;

import org.w3c.dom.Element;

/**
 * Creates terms for a term definition and converts them to and from their XML form.
 */
public interface ITermFactory
{
    public ITerm createTerm(ITermDef termDef) throws RuleException;

    /**
     * Appends to the given buffer, so nested terms can write into one buffer.
     */
    public void toXml(ITerm term, StringBuffer buffer) throws RuleException;

    public ITerm fromXml(Element element, IRuleBuilder ruleBuilder) throws RuleException;
}
