/*
 * Base class that stores a term's definition, its children and its variable info, and leaves
 * evaluation to subclasses. Children keep insertion order, which is the order BaseTermFactory
 * writes and reads them. IProperty relies on that order: the first child is the object and the
 * remaining children are the arguments.
 */
package com.talrero.caf.rules.impl;

import com.talrero.caf.rules.ITerm;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.IVariableInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Common state of every term: its definition, its ordered child terms and optional variable info.
 */
public abstract class BaseTerm implements ITerm
{
    protected ITermDef m_termDef;
    /**
     * getTerms returns this list itself, so changes through the returned collection change the
     * term.
     */
    protected List<ITerm> m_terms = new ArrayList<ITerm>();
    protected IVariableInfo m_variableInfo;

    public BaseTerm(ITermDef termDef)
    {
        m_termDef = termDef;
    }

    public ITermDef getTermDef()
    {
        return m_termDef;
    }

    public String getDescription()
    {
        // Without a definition, the class name serves as the description.
        return m_termDef != null ? m_termDef.getDescription() : getClass().getName();
    }

    public Collection<ITerm> getTerms()
    {
        return m_terms;
    }

    public void add(ITerm term)
    {
        m_terms.add(term);
    }

    public IVariableInfo getVariableInfo()
    {
        return m_variableInfo;
    }

    public void setVariableInfo(IVariableInfo variableInfo)
    {
        m_variableInfo = variableInfo;
    }

    protected ITerm getTerm(int index)
    {
        // An index outside the children throws IndexOutOfBoundsException.
        return m_terms.get(index);
    }

    @Override
    public String toString()
    {
        // Renders the ID followed by the children's list form. A term with ID "and" and two
        // children prints as "and[child1, child2]"; a term without a definition starts with "?".
        StringBuilder sb = new StringBuilder(m_termDef != null ? m_termDef.getID() : "?");
        if (!m_terms.isEmpty())
        {
            sb.append(m_terms);
        }
        return sb.toString();
    }
}
