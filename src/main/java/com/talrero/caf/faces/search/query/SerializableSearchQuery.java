package com.talrero.caf.faces.search.query;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.faces.FacesException;

/**
 * A search query that can be saved as a state string: the Base64 form of the serialized keyword
 * terms, OR flag and (for refined searches) refine fields. Refine field values must therefore be
 * serializable and of a class the state filter (STATE_FILTER) lets through.
 */
public class SerializableSearchQuery implements ISearchQuery, Serializable
{
    private static final long serialVersionUID = 1L;

    private static final String KEY_KEYWORDS = "keywords";
    private static final String KEY_USE_OR = "useOr";
    private static final String KEY_REFINE = "refine";

    /**
     * The classes a state string may hold: the state map with its keywords and OR flag, and the
     * refine field values (text, date ranges, principal lists with their URIs, search terms). The
     * maps and lists check their Map$Entry[] and Object[] tables.
     */
    private static final ObjectInputFilter STATE_FILTER = ObjectInputFilter.Config.createFilter(
        "java.util.HashMap;java.util.LinkedHashMap;java.util.Map$Entry;java.util.ArrayList;java.lang.Object;"
            + "java.util.Date;java.lang.String;java.lang.Boolean;java.lang.Number;java.lang.Integer;"
            + "com.talrero.caf.faces.data.dir.*;com.talrero.caf.faces.data.object.DateRange;"
            + "com.talrero.caf.faces.data.task.impl.DynamicSearchQueryTerm;com.talrero.portal.system.URI;"
            + "com.talrero.portal.system.impl.URI;com.talrero.portal.service.meta2.thing.impl.ThingID;"
            + "com.talrero.portal.service.content.impl.ContentURI;com.talrero.portal.service.version.impl.VersionURI;!*");

    protected String[] m_keywordTerms;
    protected Map<String, Object> m_refineFields = new LinkedHashMap<String, Object>();
    protected Boolean m_useOrCondition;

    public String[] getKeywordTerms()
    {
        return m_keywordTerms;
    }

    public void setKeywordTerms(String[] keywordTerms)
    {
        m_keywordTerms = keywordTerms;
    }

    public Map<String, Object> getRefineFields()
    {
        return m_refineFields;
    }

    public Boolean getUseOrCondition()
    {
        return m_useOrCondition;
    }

    public void setUseOrCondition(Boolean useOrCondition)
    {
        m_useOrCondition = useOrCondition;
    }

    public String toSearchStateString(SearchStateOptions options)
    {
        Map<String, Object> state = new LinkedHashMap<String, Object>();
        state.put(KEY_KEYWORDS, m_keywordTerms);
        state.put(KEY_USE_OR, m_useOrCondition);
        if (options != null && options.isRefinedSearch())
            state.put(KEY_REFINE, new LinkedHashMap<String, Object>(m_refineFields));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes))
        {
            out.writeObject(state);
        }
        catch (IOException e)
        {
            throw new FacesException("Search state cannot be saved", e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /**
     * Replaces this query's terms with those of the state string; an empty string clears them.
     */
    @SuppressWarnings("unchecked")
    public void populateFromSearchStateString(String searchState)
    {
        m_keywordTerms = null;
        m_useOrCondition = null;
        m_refineFields.clear();
        if (searchState == null || searchState.trim().isEmpty())
            return;
        Object decoded;
        try (ObjectInputStream in = new ContextObjectInputStream(
            new ByteArrayInputStream(Base64.getMimeDecoder().decode(searchState.trim()))))
        {
            in.setObjectInputFilter(STATE_FILTER);
            decoded = in.readObject();
        }
        catch (IOException | ClassNotFoundException | IllegalArgumentException e)
        {
            throw new FacesException("Invalid search state", e);
        }
        if (!(decoded instanceof Map))
            throw new FacesException("Invalid search state: " + decoded.getClass().getName());
        Map<String, Object> state = (Map<String, Object>)decoded;
        m_keywordTerms = (String[])state.get(KEY_KEYWORDS);
        m_useOrCondition = (Boolean)state.get(KEY_USE_OR);
        Object refine = state.get(KEY_REFINE);
        if (refine instanceof Map)
            m_refineFields.putAll((Map<String, Object>)refine);
    }

    /**
     * Resolves classes through the thread's context class loader, where application value
     * types live.
     */
    private static class ContextObjectInputStream extends ObjectInputStream
    {
        ContextObjectInputStream(ByteArrayInputStream in) throws IOException
        {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(java.io.ObjectStreamClass desc) throws IOException, ClassNotFoundException
        {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl != null)
            {
                try
                {
                    return Class.forName(desc.getName(), false, cl);
                }
                catch (ClassNotFoundException e)
                {
                    // fall back to the default resolution
                }
            }
            return super.resolveClass(desc);
        }
    }
}
