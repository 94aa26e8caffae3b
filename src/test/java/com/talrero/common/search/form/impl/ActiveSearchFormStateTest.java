/*
 * Builds a form state from a map of submitted fields and checks what it reads back; a filter's
 * operator and value are taken from the position its name has in filter_names.
 */
package com.talrero.common.search.form.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Values of a submitted search form: keywords, refine_<field> values and parallel filter lists. */
public class ActiveSearchFormStateTest {

    private static ActiveSearchFormState form() {
        Map<String, Object> submitted = new HashMap<String, Object>();
        submitted.put("keywords", "open orders");
        submitted.put("filter_names", "status,owner,amount");
        // The spaces around contains are expected to be trimmed.
        submitted.put("filter_operators", "eq, contains ,gt");
        // The escaped comma stays inside the value, so the list keeps three entries and owner,
        // second in filter_names, gets smith, john.
        submitted.put("filter_values", "open,smith\\, john,100");
        // An array value, expected back joined with commas.
        submitted.put("refine_priority", new String[] { "high", "urgent" });
        submitted.put("refine_region", "emea");
        return new ActiveSearchFormState(submitted);
    }

    @Test
    public void filtersAreReadByPositionOfTheirName() {
        ActiveSearchFormState form = form();

        assertEquals("open orders", form.getKeywordsValue());
        assertEquals("contains", form.getFilterFieldOperation("owner"));
        assertEquals("smith, john", form.getFilterFieldValue("owner"));
        assertEquals("gt", form.getFilterFieldOperation("amount"));
        assertEquals("100", form.getFilterFieldValue("amount"));
        assertNull(form.getFilterFieldValue("created"));
        assertNull(form.getFilterFieldOperation("created"));
    }

    @Test
    public void refineValuesComeFromPrefixedFields() {
        ActiveSearchFormState form = form();

        assertEquals("emea", form.getRefineFieldValue("region"));
        assertEquals("high,urgent", form.getRefineFieldValue("priority"));
        // An absent refine field gives an empty string, while absent keywords and filters give
        // null.
        assertEquals("", form.getRefineFieldValue("owner"));
    }

    @Test
    public void formWithoutFiltersHasNone() {
        ActiveSearchFormState form = new ActiveSearchFormState(new HashMap<String, Object>());

        assertNull(form.getKeywordsValue());
        assertNull(form.getFilterFieldValue("status"));
    }
}
