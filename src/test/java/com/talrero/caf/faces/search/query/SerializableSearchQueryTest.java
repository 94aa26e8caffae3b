/*
 * Checks that a SerializableSearchQuery written with toSearchStateString reads back through
 * populateFromSearchStateString with its keyword terms, or-flag and refine fields. The refine
 * fields include a PrincipalModelList of users and a list of DynamicSearchQueryTerm holding a
 * DateRange. The test then hands populateFromSearchStateString a Base64 string of a
 * Java-serialized HashMap holding a HashSet, and expects a FacesException instead of a result.
 */
package com.talrero.caf.faces.search.query;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.faces.FacesException;

import org.junit.Test;

import com.talrero.caf.faces.data.dir.PrincipalModelList;
import com.talrero.caf.faces.data.dir.UserModel;
import com.talrero.caf.faces.data.object.DateRange;
import com.talrero.caf.faces.data.task.impl.DynamicSearchQueryTerm;
import com.talrero.portal.system.URI;

public class SerializableSearchQueryTest {

    @Test
    public void stateStringsOfTheProjectAreReadButOtherClassesAreRejected() throws Exception {
        SerializableSearchQuery query = new SerializableSearchQuery();
        query.setKeywordTerms(new String[] { "a", "b" });
        query.setUseOrCondition(Boolean.TRUE);
        UserModel user = new UserModel();
        // The user is given only a principal URI, which is what the read copy is later compared
        // by.
        user.setPrincipalURI(new URI("/directory/system/user/uid%3Dsysadmin"));
        PrincipalModelList users = new PrincipalModelList();
        users.add(user);
        DynamicSearchQueryTerm term = new DynamicSearchQueryTerm();
        term.setFieldName("created");
        term.setFieldValue(new DateRange(new Date(0), new Date(1000)));
        List<DynamicSearchQueryTerm> terms = new ArrayList<DynamicSearchQueryTerm>();
        terms.add(term);
        query.getRefineFields().put("name", "text");
        query.getRefineFields().put("owner", users);
        query.getRefineFields().put("searchTerms", terms);
        SearchStateOptions options = new SearchStateOptions();
        // The query is written with options that mark it as a refined search, and the refine
        // fields are then expected back.
        options.setRefinedSearch(true);

        SerializableSearchQuery read = new SerializableSearchQuery();
        read.populateFromSearchStateString(query.toSearchStateString(options));
        assertArrayEquals(new String[] { "a", "b" }, read.getKeywordTerms());
        assertEquals(Boolean.TRUE, read.getUseOrCondition());
        assertEquals("text", read.getRefineFields().get("name"));
        // Users are compared by their URI text, not as objects.
        assertEquals(user.getPrincipalURIAsString(),
            ((PrincipalModelList)read.getRefineFields().get("owner")).get(0).getPrincipalURIAsString());
        List<?> readTerms = (List<?>)read.getRefineFields().get("searchTerms");
        DateRange range = (DateRange)((DynamicSearchQueryTerm)readTerms.get(0)).getFieldValue();
        // Only the range end is checked: 1000 ms after the epoch, as written.
        assertEquals(new Date(1000), range.getEnd());

        Map<String, Object> state = new HashMap<String, Object>();
        // The HashSet is the class the reader must refuse; it sits inside a HashMap under the key
        // "refine".
        state.put("refine", new HashSet<String>());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(state);
        }
        try {
            // Base64 of the serialized map; the reader must end with a FacesException, and
            // reaching the next line fails the test.
            read.populateFromSearchStateString(Base64.getEncoder().encodeToString(bytes.toByteArray()));
            fail("a state string holding a HashSet was read");
        } catch (FacesException expected) {
        }
    }
}
