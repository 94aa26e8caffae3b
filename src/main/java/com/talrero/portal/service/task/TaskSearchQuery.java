/*
 * Holds a task search as an ordered list of TaskSearchQueryTerm objects plus query-wide settings:
 * result limit, permission check, principal, visibility flags, search engine type, invocation id
 * and active voting. Terms come from addQueryTerm or setTerms. On the first getTerms call of a
 * subclass whose list is still empty, they are instead gathered by bean introspection from its
 * properties typed as terms. matches, reset, validate, findTerm and toString all read terms
 * through getTerms, so any of them can trigger that one-time gathering. The copy constructor
 * clones each term through that term's own copy constructor and copies most settings, so the copy
 * can change without touching the source.
 */
package com.talrero.portal.service.task;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.rules.IBindingExpressionEvaluator;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskSearchQuery implements ITaskSearchQueryExtended, Serializable
{

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Once true, getTerms never introspects again, even if removeQueryTerm later empties the list.
     */
    private boolean m_allterms = false; // indicates whether all the terms exposed as properties were added

    /**
     * Stays -1 until setMaxResults is called; the copy constructor and toString pass the value on
     * unchanged.
     */
    protected int m_maxResults = -1;
    protected boolean m_checkPermissions = true;
    protected List<TaskSearchQueryTerm> m_terms = new ArrayList<TaskSearchQueryTerm>();
    protected String m_principalID = null;
    protected boolean m_doNotShowAcceptedByOthers = false;
    protected boolean m_showNonActiveTasks = false;
    /**
     * The copy constructor does not copy this value, so a copy starts at 0 until setInvocationID
     * is called.
     */
    protected long m_invocationID = 0;
    protected boolean m_activeVoting = false;

    private static final long serialVersionUID = 3889543109199143922L;

    private String searchEngineType; // IndexEngineType.DB.toString() by default

    public TaskSearchQuery() {
        this.searchEngineType = IndexEngineType.DB.toString();
    }

    /**
     * Calling getTerms on the source may first gather the source's property terms. The copy's own
     * flag stays false. If the source had no terms, the copy's first getTerms introspects the
     * copy's class; otherwise the copy's list is non-empty and no gathering happens.
     */
    public TaskSearchQuery(TaskSearchQuery taskQuery)
    {
        TaskSearchQueryTerm[] terms = taskQuery.getTerms();
        for (int i = 0; i < terms.length; i++)
        {
            TaskSearchQueryTerm term = terms[i];
            TaskSearchQueryTerm copy = null;
            try
            {
                // Create copy using copy-constructor
                Constructor<? extends TaskSearchQueryTerm> constructor =
                    term.getClass().getConstructor(new Class[] { term.getClass() });
                copy = constructor.newInstance(new Object[] { term });

            }
            catch (Exception e)
            {
                // no usable copy constructor - fall back to a plain TaskSearchQueryTerm copy
                logger.error("Unable to find copy constructor for search term: " +
                    term.getClass() + ": " + term + " " +
                        "If you have overridden any methods, they will be ignored. " +
                        "If you define custom task search query term class - " +
                        "it has to be declared as not inner class and have copy constructor " +
                        "like this: \"public MySearchTerm(MySearchTerm term)\"");
                // The result is a plain TaskSearchQueryTerm built from the term, so subclass
                // overrides such as matches or validate no longer apply to it.
                copy = new TaskSearchQueryTerm(term);
            }
            if (copy != null)
            {
                m_terms.add(copy);
            }
        }
        //just create a deep copy of principal id if present
        if (taskQuery.getPrincipalID() != null) {
            m_principalID = new String(taskQuery.getPrincipalID());
        }
        this.m_maxResults = taskQuery.getMaxResults();
        this.m_checkPermissions = taskQuery.isCheckPermissions();
        this.m_doNotShowAcceptedByOthers = taskQuery.isDoNotShowAcceptedByOthers();
        this.m_showNonActiveTasks = taskQuery.isShowNonActiveTasks();
        this.searchEngineType = taskQuery.getSearchEngineType();
        this.m_activeVoting = taskQuery.isActiveVoting();
    }

    @Override
    public int getMaxResults()
    {
        return this.m_maxResults;
    }

    public void setMaxResults(int maxResults)
    {
        this.m_maxResults = maxResults;
    }

    @Override
    public boolean isShowNonActiveTasks()
    {
        return this.m_showNonActiveTasks;
    }

    public void setShowNonActiveTasks(boolean nonActiveTasks)
    {
        this.m_showNonActiveTasks = nonActiveTasks;
    }

    @Override
    public boolean isCheckPermissions()
    {
        return this.m_checkPermissions;
    }

    public void setCheckPermissions(boolean permissions)
    {
        this.m_checkPermissions = permissions;
    }

    /**
     * Setting the flag first stops getTerms from ever adding property terms on top of the given
     * ones. The array is copied into a new ArrayList, so later add or remove calls leave the
     * caller's array alone, though the term objects are shared. A null array makes Arrays.asList
     * throw, after the flag is already set.
     */
    public void setTerms(TaskSearchQueryTerm[] terms)
    {
        m_allterms = true;
        m_terms = new ArrayList<TaskSearchQueryTerm>(Arrays.asList(terms));
    }

    /** Collects the terms exposed as bean properties on first use, then returns all terms. */
    @Override
    public TaskSearchQueryTerm[] getTerms()
    {
        try
        {
            // Gathering runs only while the flag is false and the list is empty. If addQueryTerm
            // runs before the first getTerms, property terms are skipped: a subclass with two term
            // properties plus one added term returns just the added term.
            if (!m_allterms && m_terms.size() == 0)
            {
                BeanInfo beanInfo = Introspector.getBeanInfo(getClass());
                PropertyDescriptor[] descArray = beanInfo.getPropertyDescriptors();

                for (int i = 0; i < descArray.length; i++)
                {
                    PropertyDescriptor pd = descArray[i];
                    if (TaskSearchQueryTerm.class.isAssignableFrom(pd.getPropertyType()))
                    {
                        // The object each getter returns is stored as is, in the order
                        // introspection lists the descriptors.
                        m_terms.add((TaskSearchQueryTerm) pd.getReadMethod().invoke(this, (Object[]) null));
                    }
                }
                // property terms are collected only once
                m_allterms = true;
            }
            // A fresh array on each call; editing it leaves m_terms unchanged, though the term
            // objects are shared.
            return  m_terms.toArray(new TaskSearchQueryTerm[m_terms.size()]);
        }
        catch (Exception e)
        {
            // Any failure is logged and yields no terms, so matches then returns true and validate
            // passes.
            logger.warn(e.getMessage(), e);
            return new TaskSearchQueryTerm[0];
        }
    }

    @Override
    public TaskSearchQueryTerm findTerm(String fieldName, String operator)
    {
        // Returns the first term in list order whose operator equals the given one (any operator
        // when null) and whose fields contain fieldName. fieldName must not be null, because
        // equals is called on it.
        TaskSearchQueryTerm[] terms = getTerms();
        for (int i = 0; i < terms.length; i++)
        {
            if ((operator == null) || (operator.equals(terms[i].getOperator())))
            {
                String[] fieldNames = terms[i].getFields();
                for (String f : fieldNames)
                {
                    if (fieldName.equals(f))
                    {
                        return terms[i];
                    }
                }
            }
        }

        return null;
    }

    @Override
    public TaskSearchQueryTerm findTerm(String fieldName)
    {
        return findTerm(fieldName, null);
    }

    @Override
    public String getPrincipalID()
    {
        return m_principalID;
    }

    public void setPrincipalID(String principalID)
    {
        this.m_principalID = principalID;
    }

    public TaskSearchQueryTerm addQueryTerm(String[] fields, String operator, Object value)
    {
        return addQueryTerm(fields, operator, value, null);
    }

    /**
     * Appends a new base term. Duplicates are allowed, and findTerm returns whichever matching
     * term comes first in the list.
     */
    public TaskSearchQueryTerm addQueryTerm(String[] fields, String operator, Object value, String tableName)
    {
        TaskSearchQueryTerm term = new TaskSearchQueryTerm();
        term.setFields(fields);
        term.setOperator(operator);
        term.setValue(value);
        term.setTableName(tableName);
        m_terms.add(term);
        return term;
    }

    public boolean removeQueryTerm(TaskSearchQueryTerm term)
    {
        // List.remove matches by equals and removes only the first match, returning false if
        // nothing matched.
        return m_terms.remove(term);
    }

    @Override
    public boolean matches(FacesContext facesContext) throws Exception
    {
        // Terms are joined by AND and evaluation stops at the first false: with terms A true and B
        // false, a third term C is never asked. An empty query matches, and an exception from a
        // term propagates.
        TaskSearchQueryTerm[] terms = getTerms();
        boolean result = true;
        for (int i = 0; i < terms.length; i++)
        {
            result &= terms[i].matches(facesContext);
            if (result == false)
            {
                break; // nothing else to do
            }
        }
        return result;
    }

    public boolean matches(Map contextMap, IBindingExpressionEvaluator resolver) throws Exception
    {
        TaskSearchQueryTerm[] terms = getTerms();
        boolean result = true;
        for (int i = 0; i < terms.length; i++)
        {
            // Same AND rule and early stop as the FacesContext form, with the map and evaluator
            // handed to each term.
            result &= terms[i].matches(contextMap, resolver);
            if (result == false)
            {
                break; // nothing else to do
            }
        }
        return result;
    }

    @Override
    public void reset()
    {
        // Goes through getTerms, so a reset can itself trigger property-term gathering.
        TaskSearchQueryTerm[] terms = getTerms();
        for (int i = 0; i < terms.length; i++)
        {
            terms[i].reset();
        }

    }

    @Override
    public String toString()
    {
        // Example: max -1, principal u1 and terms printing a and b give "Task Search Query
        // [max:-1][user:u1] searchTerms: {a; b}". Terms whose text StringTools.notEmpty rejects
        // are left out.
        StringBuffer b = new StringBuffer();
        b.append("Task Search Query [max:")
            .append(m_maxResults)
            .append("]");
        if (getPrincipalID() != null)
        {
            b.append("[user:")
            .append(getPrincipalID())
            .append("]");
        }
        b.append(" searchTerms: {");
        TaskSearchQueryTerm[] terms = getTerms();
        for (int i = 0; i < terms.length; i++)
        {
            String s = terms[i].toString();
            if (StringTools.notEmpty(s))
            {
                b.append(s);
                if (i < terms.length - 1)
                {
                    b.append("; ");
                }
            }
        }
        b.append("}");

        return b.toString();
    }

    @Override
    public void validate() throws Exception
    {
        // Stops at the first term whose validate throws, so later terms go unchecked.
        TaskSearchQueryTerm[] terms = getTerms();
        for (int i = 0; i < terms.length; i++)
        {
            terms[i].validate();
        }
    }

    @Override
    public boolean isDoNotShowAcceptedByOthers() {
        return m_doNotShowAcceptedByOthers;
    }

    public void setDoNotShowAcceptedByOthers(boolean doNotShow) {
        m_doNotShowAcceptedByOthers = doNotShow;
    }

    @Override
    public long getInvocationID() {
        return m_invocationID;
    }

    public void setInvocationID(long m_invocationid) {
        this.m_invocationID = m_invocationid;
    }

    /**
     * @return the search engine type for this query
     */
    @Override
    public String getSearchEngineType() {
        return searchEngineType;
    }

    /**
     * @param searchProvider the search engine type for this query
     */
    public void setSearchEngineType(String searchProvider) {
        this.searchEngineType = searchProvider;
    }

    @Override
    public boolean isActiveVoting()
    {
        return m_activeVoting;
    }

    public void setActiveVoting(boolean m_activeVoting)
    {
        this.m_activeVoting = m_activeVoting;
    }

}
