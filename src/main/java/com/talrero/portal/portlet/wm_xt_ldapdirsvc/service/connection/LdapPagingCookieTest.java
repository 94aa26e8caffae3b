/*
 * Checks that paging a directory search through the service's query provider and an
 * LdapPagingCookie yields the same entry count as a direct JNDI paged search against the same test
 * server. Each test picks a server type, whether to stop at TARGET_SIZE, and whether the service
 * cache is on, then calls verifyLdapQueryForLdapServer. That method first counts entries with
 * getLdapUsingSunLdapImpl, then walks the service results page by page, moving the cookie's start
 * and end, and compares the totals. The cache setting found at the start is put back in a finally
 * block. The ctx field is shared with tearDown, so a context left open by a failed direct search
 * still gets closed.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection;

import com.talrero.common.search.query.ISearchQuery;
import com.talrero.common.search.query.impl.SearchQuery;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.LdapdirsvcThing;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.LdapDirServiceBaseTest;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection.cookie.LdapPagingCookie;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection.cookie.VLV;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.test.service.connection.LdapTestServer;

import javax.naming.NamingEnumeration;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.HasControls;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;
import javax.naming.ldap.SortControl;
import javax.naming.ldap.SortResponseControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LdapPagingCookieTest extends LdapDirServiceBaseTest {
    private Logger              logger       = LoggerFactory.getLogger(getClass());

    /**
     * Entry count for the limited tests; the direct search must return exactly this many, so the
     * test server needs at least 123 matching entries.
     */
    private static final int    TARGET_SIZE  = 123;

    /**
     * Context of the direct JNDI search; getLdapUsingSunLdapImpl nulls it after closing, so a
     * non-null value here at tearDown means that search failed before reaching its try block.
     */
    private LdapContext         ctx;

    public LdapPagingCookieTest() {
        super(LdapPagingCookieTest.class.getName());
    }

    @Override
    protected void setUp() throws Exception {
        // Set before super.setUp() so the flag is already in place when the base setup runs; each
        // test connects to its own service in verifyLdapQueryForLdapServer instead.
        connectOnSetup = false;
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        if (ctx != null) {
            ctx.close();
        }
        super.tearDown();
    }

    /**
     * The "Correct" tests pass limitCountSearch false and compare every matching entry; the
     * "Target" tests below pass true and stop at TARGET_SIZE; the second flag turns the service
     * cache off (CacheDisabled) or on (CacheEnabled).
     */
    public void testShouldReturnCorrectSearchResultCountUsingMwsLdapImplWithCacheDisabledForOpenLdap()
            throws Exception {
        verifyLdapQueryForLdapServer(new LdapTestServer(LdapTestServer.LdapServerType.OPEN_LDAP),
                false, false);
    }

    public void testShouldReturnCorrectSearchResultCountUsingMwsLdapImplWithCacheDisabledForOracleOpenDsLdap()
            throws Exception {
        verifyLdapQueryForLdapServer(new LdapTestServer(LdapTestServer.LdapServerType.ORACLE_OPEN_DS),
                false, false);
    }

    public void testShouldReturnCorrectSearchResultCountUsingMwsLdapImplWithCacheDisabledForMicrosoftAdsiLdap()
            throws Exception {
        verifyLdapQueryForLdapServer(new LdapTestServer(LdapTestServer.LdapServerType.MICROSOFT_ADSI),
                false, false);
    }

    public void testShouldReturnCorrectSearchResultCountUsingMwsLdapImplWithCacheDisabledForNovellEDirectoryLdap()
            throws Exception {
        verifyLdapQueryForLdapServer(new LdapTestServer(
                LdapTestServer.LdapServerType.NOVELL_EDIRECTORY), false, false);
    }

    public void testShouldReturnCorrectSearchResultCountUsingMwsLdapImplWithCacheDisabledForApacheDSLdap()
            throws Exception {
        verifyLdapQueryForLdapServer(new LdapTestServer(LdapTestServer.LdapServerType.APACHE_DS),
                false, false);
    }

    public void testShouldReturnTargetSearchResultCountUsingMwsLdapImplWithCacheDisabledForOpenLdap()
            throws Exception {
        verifyLdapQueryForLdapServer(new LdapTestServer(LdapTestServer.LdapServerType.OPEN_LDAP),
                true, false);
    }

    public void testShouldReturnTargetSearchResultCountUsingMwsLdapImplWithCacheDisabledForOracleOpenDsLdap()
            throws Exception {
        verifyLdapQueryForLdapServer(new LdapTestServer(LdapTestServer.LdapServerType.ORACLE_OPEN_DS),
                true, false);
    }

    public void testShouldReturnTargetSearchResultCountUsingMwsLdapImplWithCacheDisabledForMicrosoftAdsiLdap()
            throws Exception {
        verifyLdapQueryForLdapServer(new LdapTestServer(LdapTestServer.LdapServerType.MICROSOFT_ADSI),
                true, false);
    }

    public void testShouldReturnTargetSearchResultCountUsingMwsLdapImplWithCacheDisabledForNovellEDirectoryLdap()
            throws Exception {
        verifyLdapQueryForLdapServer(new LdapTestServer(
                LdapTestServer.LdapServerType.NOVELL_EDIRECTORY), true, false);
    }

    public void testShouldReturnTargetSearchResultCountUsingMwsLdapImplWithCacheDisabledForApacheDSLdap()
            throws Exception {
        verifyLdapQueryForLdapServer(new LdapTestServer(LdapTestServer.LdapServerType.APACHE_DS),
                true, false);
    }

    public void testShouldReturnCorrectSearchResultCountUsingMwsLdapImplWithCacheEnabledForOpenLdap()
            throws Exception {
        verifyLdapQueryForLdapServer(new LdapTestServer(LdapTestServer.LdapServerType.OPEN_LDAP),
                false, true);
    }

    public void testShouldReturnCorrectSearchResultCountUsingMwsLdapImplWithCacheEnabledForOracleOpenDsLdap()
            throws Exception {
        verifyLdapQueryForLdapServer(new LdapTestServer(LdapTestServer.LdapServerType.ORACLE_OPEN_DS),
                false, true);
    }

    public void testShouldReturnCorrectSearchResultCountUsingMwsLdapImplWithCacheEnabledForMicrosoftAdsiLdap()
            throws Exception {
        verifyLdapQueryForLdapServer(new LdapTestServer(LdapTestServer.LdapServerType.MICROSOFT_ADSI),
                false, true);
    }

    public void testShouldReturnCorrectSearchResultCountUsingMwsLdapImplWithCacheEnabledForNovellEDirectoryLdap()
            throws Exception {
        verifyLdapQueryForLdapServer(new LdapTestServer(
                LdapTestServer.LdapServerType.NOVELL_EDIRECTORY), false, true);
    }

    public void testShouldReturnCorrectSearchResultCountUsingMwsLdapImplWithCacheEnabledForApacheDSLdap()
            throws Exception {
        verifyLdapQueryForLdapServer(new LdapTestServer(LdapTestServer.LdapServerType.APACHE_DS),
                false, true);
    }

    public void testShouldReturnTargetSearchResultCountUsingMwsLdapImplWithCacheEnabledForOpenLdap()
            throws Exception {
        verifyLdapQueryForLdapServer(new LdapTestServer(LdapTestServer.LdapServerType.OPEN_LDAP),
                true, true);
    }

    public void testShouldReturnTargetSearchResultCountUsingMwsLdapImplWithCacheEnabledForOracleOpenDsLdap()
            throws Exception {
        verifyLdapQueryForLdapServer(new LdapTestServer(LdapTestServer.LdapServerType.ORACLE_OPEN_DS),
                true, true);
    }

    public void testShouldReturnTargetSearchResultCountUsingMwsLdapImplWithCacheEnabledForMicrosoftAdsiLdap()
            throws Exception {
        verifyLdapQueryForLdapServer(new LdapTestServer(LdapTestServer.LdapServerType.MICROSOFT_ADSI),
                true, true);
    }

    public void testShouldReturnTargetSearchResultCountUsingMwsLdapImplWithCacheEnabledForNovellEDirectoryLdap()
            throws Exception {
        verifyLdapQueryForLdapServer(new LdapTestServer(
                LdapTestServer.LdapServerType.NOVELL_EDIRECTORY), true, true);
    }

    public void testShouldReturnTargetSearchResultCountUsingMwsLdapImplWithCacheEnabledForApacheDSLdap()
            throws Exception {
        verifyLdapQueryForLdapServer(new LdapTestServer(LdapTestServer.LdapServerType.APACHE_DS),
                true, true);
    }

    /**
     * Counts entries directly, then pages through the service, asserting on each page and on the
     * final total; the cache is switched to cacheEnabled for the run and restored to its earlier
     * state even when an assertion fails.
     */
    private void verifyLdapQueryForLdapServer(LdapTestServer ldapServer, boolean limitCountSearch,
            boolean cacheEnabled)
            throws Exception {
        IThingID serviceId = (IThingID) PortalSystem.getPortalSystem().acquireURI(
                (String) ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.SERVICE_ALIAS));
        // get cache status
        boolean cacheWasEnabled = ((LdapdirsvcThing) serviceId.getThing()).getServiceEnabled();
        try {
            // enable/disable cache as desired
            if (cacheEnabled) {
                enableCache(ldapServer);
            } else {
                disableCache(ldapServer);
            }
            // first, get total count of users using ldap tool
            int targetSize = 0;
            if (limitCountSearch) {
                // With a count limit the direct search must stop at exactly TARGET_SIZE; a smaller
                // result means the server lacks enough entries and the test fails here.
                targetSize = getLdapUsingSunLdapImpl(ldapServer, TARGET_SIZE);
                assertEquals(TARGET_SIZE, targetSize);
            } else {
                targetSize = getLdapUsingSunLdapImpl(ldapServer);
            }
            // then use IDirService to query
            ldapService = connectToLdapDirService((String) ldapServer.getLdapConfig().get(
                    LdapTestServer.LdapConfig.SERVICE_NAME));
            // Query built from the configured keyword; the paging range comes from the cookie, not
            // from this query.
            ISearchQuery searchQuery = new SearchQuery(
                    (String) ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.KEYWORD),
                    null, null, 21474836, false);

            IDirPrincipalList list = null;
            // build paging information.
            LdapPagingCookie cookie = null;
            // The int passed to createPagingCookie depends on the server type: 2 for SUN_LDAP and
            // ORACLE_DSEE, 1 for Novell eDirectory, OpenLDAP and ApacheDS, and 3 for all others,
            // which here covers Microsoft ADSI and Oracle OpenDS. The returned cookie may be a
            // VLV, which the loop below checks for.
            if (LdapTestServer.LdapServerType.SUN_LDAP.equals(ldapServer.getType()) ||
                    LdapTestServer.LdapServerType.ORACLE_DSEE.equals(ldapServer.getType())) {
                cookie = LdapPagingCookie.createPagingCookie(ldapService.getDirServiceID(), 2);
            } else if (LdapTestServer.LdapServerType.NOVELL_EDIRECTORY.equals(ldapServer.getType())
                    || LdapTestServer.LdapServerType.OPEN_LDAP.equals(ldapServer.getType()) ||
                    LdapTestServer.LdapServerType.APACHE_DS.equals(ldapServer.getType())) {
                cookie = LdapPagingCookie.createPagingCookie(ldapService.getDirServiceID(), 1);
            } else {
                cookie = LdapPagingCookie.createPagingCookie(ldapService.getDirServiceID(), 3);
            }
            int total = 0;
            // Ranges start at 1. Unlimited mode asks for one page at a time, so with a page size
            // of 50 the first range is 1 to 50; limited mode asks for 1 to targetSize, e.g. 1 to
            // 123, in one range.
            cookie.setStart(1);
            int pageSize = ((Integer) ldapServer.getLdapConfig().get(
                    LdapTestServer.LdapConfig.PAGE_SIZE)).intValue();
            cookie.setPageSize(pageSize);
            cookie.setEndOfSearch(false);
            cookie.setSort((String) ldapServer.getLdapConfig().get(
                    LdapTestServer.LdapConfig.SORT_ATTRIBUTE));
            if (limitCountSearch) {
                cookie.setEnd(targetSize);
            } else {
                cookie.setEnd(total + cookie.getPageSize());
            }

            do {
                // ok, query now
                list = ldapService.getDirQueryProvider().search(0, searchQuery, cookie);
                // A null page is accepted only when the cookie says the search ended; otherwise
                // assertNotNull below fails with the requested range in its message.
                if (null == list && cookie.isEndOfSearch()) {
                    // if we cannot return any result with out cookie reaching end of search,
                    // assertNotNull() will throw
                    break;
                }
                assertNotNull("should retrieve result for range " + cookie.getStart() + " to "
                        + cookie.getEnd(), list);
                total += list.size();

                // Stops when the target is reached, when a VLV cookie reports end of search, or
                // when end of search comes with a short page. Example with page size 50 and 130
                // entries: pages of 50, 50 and 30 arrive, and the third one (30 < 50 with end of
                // search) breaks with total 130.
                if ((limitCountSearch && total >= targetSize) ||
                        (cookie instanceof VLV && cookie.isEndOfSearch())
                        || (cookie.isEndOfSearch() && list.size() < pageSize)) {
                    break;
                }

                // update cookie state and continue looping
                cookie.setStart(total + 1);
                // Guards against a cookie that never reaches the end. In limited mode the end
                // stays at targetSize and the test fails once total passes targetSize plus a page,
                // e.g. 123 + 50 = 173; in unlimited mode the end moves forward one page and the
                // test fails as soon as total exceeds the direct count.
                if (limitCountSearch) {
                    cookie.setEnd(targetSize);
                    if (total > targetSize + cookie.getPageSize()) {
                        fail("should return "
                                + targetSize
                                + ". however the search is still ongoing, might run into infinite loop???  [cookie] = "
                                + cookie);
                    }
                } else {
                    cookie.setEnd(total + cookie.getPageSize());
                    if (total > targetSize) {
                        fail("should return "
                                + targetSize
                                + ". however the search is still ongoing, might run into infinite loop???  [cookie] = "
                                + cookie);
                    }
                }
                // Page size and sort are set again before every request instead of relying on what
                // the cookie holds after the previous search.
                cookie.setPageSize(pageSize);
                cookie.setSort((String) ldapServer.getLdapConfig().get(
                        LdapTestServer.LdapConfig.SORT_ATTRIBUTE));
            } while (null != list && list.size() > 0);
            // Only unlimited runs must match the direct count exactly; Novell eDirectory and
            // Microsoft ADSI are excused from the end-of-search check and need only the matching
            // count.
            if (!limitCountSearch) {
                // OK, finally, compare
                assertEquals("should return the correct result count for " + ldapServer,
                        targetSize, total);
                if (!(LdapTestServer.LdapServerType.NOVELL_EDIRECTORY.equals(ldapServer
                        .getType()) || LdapTestServer.LdapServerType.MICROSOFT_ADSI
                        .equals(ldapServer.getType()))) {
                    assertTrue("cookie should reached the end of search.", cookie.isEndOfSearch());
                }
            } else {
                // In limited mode the last page may go past the target, so only a lower bound is
                // asserted.
                assertTrue(targetSize <= total);
            }
        } finally {
            // reset to cache status to what it was before
            if (cacheWasEnabled) {
                enableCache(ldapServer);
            } else {
                disableCache(ldapServer);
            }
        }
        return;
    }

    /**
     * Counts every matching entry: a target of 0 means no count limit in SearchControls and never
     * triggers the early stop in the loop.
     */
    private int getLdapUsingSunLdapImpl(LdapTestServer ldapServer) throws Exception {
        return getLdapUsingSunLdapImpl(ldapServer, 0);
    }

    /**
     * Runs the configured search over plain JNDI, picking request controls by server type, and
     * follows the paged-results cookie page by page until the server returns none or targetSize
     * entries are counted. It returns the count and fails the test when nothing is found.
     */
    private int getLdapUsingSunLdapImpl(LdapTestServer ldapServer, int targetSize) throws Exception {
        byte[] cookie = null;
        int total = 0;
        int pageSize = ((Integer) ldapServer.getLdapConfig().get(
                LdapTestServer.LdapConfig.PAGE_SIZE)).intValue();
        // Kept in the field before the try block, so if setting the request controls throws,
        // tearDown still closes this context.
        ctx = new InitialLdapContext(ldapServer.getContextEnv(), null);
        // Use paged results
        if (LdapTestServer.LdapServerType.SUN_LDAP.equals(ldapServer.getType()) ||
                LdapTestServer.LdapServerType.ORACLE_DSEE.equals(ldapServer.getType())) {
            // No paging control is sent, so the cookie stays null unless the server sends a
            // paged-results response anyway, and the loop runs once.
            ctx.setRequestControls(new Control[]{});
        } else if (LdapTestServer.LdapServerType.MICROSOFT_ADSI.equals(ldapServer.getType())) {
            // ADSI gets a critical sort on cn but no paging control, so it too normally finishes
            // in one pass.
            ctx.setRequestControls(new Control[]{new SortControl("cn", true)});
        } else if (LdapTestServer.LdapServerType.OPEN_LDAP.equals(ldapServer.getType())
                || LdapTestServer.LdapServerType.NOVELL_EDIRECTORY.equals(ldapServer.getType()) ||
                LdapTestServer.LdapServerType.APACHE_DS.equals(ldapServer.getType()))
            ctx.setRequestControls(new Control[]{new PagedResultsControl(pageSize, true)});
        else
            ctx.setRequestControls(new Control[]{
                    new PagedResultsControl(pageSize, true),
                    new SortControl((String) ldapServer.getLdapConfig().get(
                            LdapTestServer.LdapConfig.SORT_ATTRIBUTE), true)});

        // Specify the attributes to be returned
        // Specify the search scope
        SearchControls searchControls = new SearchControls();
        searchControls.setReturningAttributes((String[]) ldapServer.getLdapConfig().get(
                LdapTestServer.LdapConfig.FILTER_ATTRIBUTES));
        searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        // A target of 0 leaves the count unlimited; a positive target lets the server end the
        // search early, which may surface as SizeLimitExceededException, handled below.
        searchControls.setCountLimit(targetSize);
        searchControls.setTimeLimit(((Integer) ldapServer.getLdapConfig().get(
                LdapTestServer.LdapConfig.SEARCH_TIMEOUT)).intValue());
        boolean endOfSearch = false;
        try {
            do {
                /* perform the search */
                NamingEnumeration<SearchResult> results = ctx.search(
                        (String) ldapServer.getLdapConfig().get(
                                LdapTestServer.LdapConfig.SEARCH_QUERY_NAME),
                        (String) ldapServer.getLdapConfig().get(
                                LdapTestServer.LdapConfig.SEARCH_QUERY_FILTER), searchControls);
                logger.debug("search using sun impl: request controls = "
                        + ctx.getResponseControls());// for debugging
                logger.debug("cookie = " + cookie);

                /* count each retrieved entry */
                while (results != null && results.hasMore()) {
                    SearchResult entry = results.next();
                    logger.debug("entry retrieved: " + entry.toString());// for
                                                                         // debugging
                    total++;
                    // Stops counting at the target and sets endOfSearch so the outer loop does not
                    // ask for another page.
                    if (targetSize > 0 && total >= targetSize) {
                        // wait until retrieve search result, only for limiting the result
                        // return.
                        endOfSearch = true;
                        break;
                    }
                    if (entry instanceof HasControls) {
                    } else
                        continue;
                } // end of while
                // examine the response controls
                Control[] responseControls = ctx.getResponseControls();
                // Reads the paging cookie for the next request and turns a failed sort into the
                // exception the server reported.
                if (responseControls != null) {
                    logger.debug("retrieved " + total + " entries.");
                    logger.debug("search using sun impl: response controls: ");
                    for (int i = 0; i < responseControls.length; i++) {
                        logger.debug("responseControls[" + i + "] = "
                                + responseControls[i].toString());// for debugging
                        if (responseControls[i] instanceof PagedResultsResponseControl) {
                            PagedResultsResponseControl prrc = (PagedResultsResponseControl) responseControls[i];
                            // The JNDI cookie is null when the server has no more entries, which
                            // ends the do-while loop.
                            cookie = prrc.getCookie();
                        } else if (responseControls[i] instanceof SortResponseControl) {
                            SortResponseControl src = (SortResponseControl) responseControls[i];
                            if (!src.isSorted()) {
                                throw src.getException();
                            }
                        }
                    }
                }
                // set the request controls for the next page
                if (LdapTestServer.LdapServerType.SUN_LDAP.equals(ldapServer.getType()) ||
                        LdapTestServer.LdapServerType.ORACLE_DSEE.equals(ldapServer.getType())) {
                    // Controls for the next page are rebuilt per server type; only the paging
                    // types resend the cookie just received, and the last branch sorts on uid
                    // rather than the configured sort attribute.
                    ctx.setRequestControls(new Control[0]);
                } else if (LdapTestServer.LdapServerType.MICROSOFT_ADSI.equals(ldapServer.getType())) {
                    ctx.setRequestControls(new Control[]{new SortControl("cn", true)});
                } else if (LdapTestServer.LdapServerType.OPEN_LDAP.equals(ldapServer.getType()) ||
                        LdapTestServer.LdapServerType.NOVELL_EDIRECTORY.equals(ldapServer.getType()) ||
                        LdapTestServer.LdapServerType.APACHE_DS.equals(ldapServer.getType()))
                    ctx.setRequestControls(new Control[]{new PagedResultsControl(pageSize, cookie,
                            true)});
                else
                    ctx.setRequestControls(new Control[]{
                            new PagedResultsControl(pageSize, cookie, Control.CRITICAL),
                            new SortControl("uid", Control.CRITICAL)});

            } while (cookie != null && !endOfSearch);
        } catch (SizeLimitExceededException e) {
            // for situations that the search is forced to end by count limit.
            if (targetSize == 0) {
                // if it is not a 'forced' end of search, it means that the search engine failed
                // to handle the paging cookie successfully.
                throw e;
            } else if (total != targetSize) {
                // The exception is swallowed only when a target was given and exactly that many
                // entries were counted. With no target, or any other count, it is rethrown.
                throw e;
            }
        } finally {
            // Closing and nulling here keeps tearDown from closing the same context again.
            ctx.close();
            ctx = null;
        }
        // OK, but these above doesn't ensure that there is any result.
        if (0 == total) {
            // A zero count would make every later comparison pass trivially, so an empty server
            // fails the test outright.
            fail("there is no user created in this LDAP server: " + ldapServer);
        }
        return total;
    }
}
