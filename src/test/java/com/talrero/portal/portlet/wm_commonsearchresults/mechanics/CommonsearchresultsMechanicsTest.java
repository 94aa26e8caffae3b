/*
 * Checks that CommonsearchresultsMechanics caches search results per user and that
 * freshenCachedResults invalidates the cache of every user, not just one. Each user is a proxy
 * controller bean with its own property map, and the search context is a proxy that counts its
 * search calls.
 */
package com.talrero.portal.portlet.wm_commonsearchresults.mechanics;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.talrero.common.search.ISearchContext;
import com.talrero.portal.service.portlet.IPortletControllerBean;

public class CommonsearchresultsMechanicsTest {

    /** A controller bean that keeps its properties in a map. */
    private static IPortletControllerBean bean() {
        // A new map per call, so two beans never share stored properties; getProperty and
        // setProperty go to it and all other methods return null.
        Map<Object, Object> props = new HashMap<Object, Object>();
        return (IPortletControllerBean) Proxy.newProxyInstance(IPortletControllerBean.class.getClassLoader(),
            new Class<?>[] {IPortletControllerBean.class}, (proxy, m, args) -> {
                if (m.getName().equals("getProperty")) {
                    return props.get(args[0]);
                }
                if (m.getName().equals("setProperty")) {
                    props.put(args[0], args[1]);
                }
                return null;
            });
    }

    @Test
    public void freshenReachesEveryUsersCachedResults() throws Exception {
        // A one-element array so the lambda below can count calls.
        int[] searches = new int[1];
        ISearchContext context = (ISearchContext) Proxy.newProxyInstance(ISearchContext.class.getClassLoader(),
            new Class<?>[] {ISearchContext.class}, (proxy, m, args) -> {
                if (m.getName().equals("search")) {
                    searches[0]++;
                    return new ArrayList<Object>();
                }
                return null;
            });
        CommonsearchresultsMechanics mech = new CommonsearchresultsMechanics();
        IPortletControllerBean userA = bean();
        IPortletControllerBean userB = bean();
        String query = "keywords=a,maxResults=5,id=1";
        mech.getCachedSearchResults(context, query, userA);
        // userB's second call is served from the cache, so only two searches run for three calls.
        mech.getCachedSearchResults(context, query, userB);
        mech.getCachedSearchResults(context, query, userB);
        assertEquals(2, searches[0]);

        // After freshening, each user's next call searches again and userB's repeat is cached
        // again: 2 + 2 = 4.
        mech.freshenCachedResults();
        mech.getCachedSearchResults(context, query, userA);
        mech.getCachedSearchResults(context, query, userB);
        mech.getCachedSearchResults(context, query, userB);
        assertEquals(4, searches[0]);
    }
}
