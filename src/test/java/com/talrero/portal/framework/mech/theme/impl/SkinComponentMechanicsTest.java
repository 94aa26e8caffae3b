/*
 * Checks how the skin's list paging chrome reads a BasePagingCookie: the span of page links, when
 * the page count and next/previous links show, the item positions it prints, and whether paging
 * backward or forward is possible. Tests pass null where the page plays no part.
 */
package com.talrero.portal.framework.mech.theme.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import org.junit.Test;

import com.talrero.portal.service.view.impl.BasePagingCookie;
import com.talrero.rtl.script.nbsp.NBSPage;

/** List paging chrome the skin draws around paged views. */
public class SkinComponentMechanicsTest {

    private final SkinComponentMechanics skin = new SkinComponentMechanics();

    /**
     * Builds the cookie for a 1-based page, with start the first item's position and end clipped
     * to total, so cookie(35, 10, 4) spans 31 to 35.
     */
    private static BasePagingCookie cookie(int total, int pageSize, int page) {
        BasePagingCookie cookie = new BasePagingCookie();
        cookie.setTotal(total);
        cookie.setPageSize(pageSize);
        cookie.setStart((page - 1) * pageSize + 1);
        cookie.setEnd(Math.min(page * pageSize, total));
        return cookie;
    }

    /**
     * Params are name-value pairs, so an odd count runs past the array; init(null) comes before
     * any value is set.
     */
    private static NBSPage page(String... params) {
        NBSPage page = new NBSPage();
        page.init(null);
        for (int i = 0; i < params.length; i += 2)
            page.set(params[i], params[i + 1]);
        return page;
    }

    private String window(BasePagingCookie cookie) throws Exception {
        return skin.getListFirstPage(null, cookie) + ".." + skin.getListLastPage(null, cookie);
    }

    @Test
    public void pageLinksShowTenPagesAroundTheCurrentOne() throws Exception {
        // 300 items in pages of ten make 30 pages. Page 12 sits fifth in a ten-page window, page 2
        // pins the window to 1, page 29 pins it to 30, and 35 items give only 4 pages.
        assertEquals("8..17", window(cookie(300, 10, 12)));
        assertEquals("1..10", window(cookie(300, 10, 2)));
        assertEquals("21..30", window(cookie(300, 10, 29)));
        assertEquals("1..4", window(cookie(35, 10, 3)));
        assertEquals(12, skin.getListCurrentPage(null, cookie(300, 10, 12)));
    }

    @Test
    public void pageCountIsShownUnlessSwitchedOffAndOnlyForSeveralPages() throws Exception {
        assertTrue(skin.showListPage(page(), cookie(35, 10, 1)));
        assertFalse(skin.showListPage(page("showPageCount", "false"), cookie(35, 10, 1)));
        // A single page, or no cookie at all, hides the count.
        assertFalse(skin.showListPage(page(), cookie(10, 10, 1)));
        assertFalse(skin.showListPage(page(), null));
        assertFalse(skin.showListNextPrev(page(), cookie(35, 10, 1)));
        assertTrue(skin.showListNextPrev(page("showNextPrev", "true"), cookie(35, 10, 1)));
    }

    @Test
    public void positionAndPagingFollowTheCookie() throws Exception {
        StringWriter out = new StringWriter();
        NBSPage page = page();
        page.set(NBSPage.PARAM_OUT, out);

        skin.printListStart(page, cookie(35, 10, 4));
        skin.printListEnd(page, cookie(35, 10, 4));
        skin.printListStart(page, cookie(0, 10, 1));

        // "31" and "35" are the start and end of page 4 of 35 items, and the empty list prints its
        // start as "0".
        assertEquals("31350", out.toString());
        assertTrue(skin.canListPageBackward(page, cookie(35, 10, 2)));
        assertFalse(skin.canListPageBackward(page, cookie(35, 10, 1)));
        assertTrue(skin.canListPageForward(page, cookie(35, 10, 3)));
        assertFalse(skin.canListPageForward(page, cookie(35, 10, 4)));
    }
}
