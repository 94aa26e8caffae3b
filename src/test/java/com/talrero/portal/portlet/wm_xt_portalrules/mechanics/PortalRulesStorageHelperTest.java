/*
 * Checks that the rule comparator of PortalRulesStorageHelper orders rules by their "info"
 * property: two rules without it compare equal both ways, and a rule with an order number comes
 * before one without.
 */
package com.talrero.portal.portlet.wm_xt_portalrules.mechanics;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;

import com.talrero.portal.service.view.IView;

/** Evaluation order of the cached portal rules. */
public class PortalRulesStorageHelperTest {

    /**
     * Builds a rule as a dynamic proxy. getProperty("info") returns the given text, and every
     * other call returns null, so the comparator sees only the order number.
     */
    private static IView ruleWithInfo(final String info) {
        return (IView) Proxy.newProxyInstance(IView.class.getClassLoader(), new Class<?>[] { IView.class },
            new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    return "getProperty".equals(method.getName()) && "info".equals(args[0]) ? info : null;
                }
            });
    }

    @Test
    public void rulesWithoutOrderNumberCompareEqual() {
        // RuleComparator is an inner class, so an enclosing PortalRulesStorageHelper instance is
        // needed to create it.
        PortalRulesStorageHelper.RuleComparator comparator = new PortalRulesStorageHelper().new RuleComparator();
        IView a = ruleWithInfo(null);
        IView b = ruleWithInfo(null);
        assertEquals(0, comparator.compare(a, b));
        assertEquals(0, comparator.compare(b, a));
        // The expected value is exactly -1, not just any negative number: the rule with "2" ranks
        // ahead of the rule whose info is null.
        assertEquals(-1, comparator.compare(ruleWithInfo("2"), a));
    }
}
