/*
 * Checks how a query template with keys in braces becomes parameterized SQL: each key turns into a
 * ? and its value is added to the parameter list, and a key inside a quoted literal splits that
 * literal into a concatenation whose form depends on the server type.
 */
package com.talrero.portal.portlet.wm_xt_dbdirsvc.service;

import static org.junit.Assert.assertEquals;

import com.talrero.portal.service.sql.ISqlWorker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class QueryParamHelperTest {

    @Test
    public void literalStartingWithKeyKeepsItsClosingQuote() {
        List<String> params = new ArrayList<String>();
        String sql = QueryParamHelper.assembleParamValues("SELECT * FROM users WHERE name LIKE '{query}%'",
                new String[] { DbDirService.ATTRIB_QUERY }, new String[] { "jo" }, params, ISqlWorker.SERVERTYPE_ORACLE);
        // For Oracle the literal '{query}%' begins with the key, so the key becomes ? and the rest
        // of the literal, '%', stays quoted and is joined with ||.
        assertEquals("SELECT * FROM users WHERE name LIKE ? || '%'", sql);
        assertEquals(Arrays.asList("jo"), params);
    }

    @Test
    public void mysqlLiteralWithOneOfSeveralKeysBecomesOneConcat() {
        List<String> params = new ArrayList<String>();
        String sql = QueryParamHelper.assembleParamValues("SELECT * FROM users WHERE dn = 'uid={uid}' OR dn = {dn}",
                new String[] { DbDirService.ATTRIB_UID, DbDirService.ATTRIB_DN }, new String[] { "jo", "uid=jo" }, params,
                ISqlWorker.SERVERTYPE_MYSQL);
        // For MySQL the text before the key, 'uid=', is joined to ? with CONCAT, while the
        // unquoted {dn} becomes a bare ?.
        assertEquals("SELECT * FROM users WHERE dn = CONCAT('uid=',?) OR dn = ?", sql);
        // Values arrive in the order their placeholders appear, which here is also the order of
        // the key array.
        assertEquals(Arrays.asList("jo", "uid=jo"), params);
    }
}
