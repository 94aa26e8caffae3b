/*
 * Sets HTTP response headers from portal rules that match the current user. The static method
 * looks up the rule mechanics, fetches the matching rules from the configured response-header rule
 * folder, and reads name/value pairs from each rule's target URI string. It merges all pairs into
 * one map before writing any header, so the response gets each header name once.
 */
package com.talrero.portal.framework.presentation.util;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.rules.IRuleMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IRule;
import com.talrero.portal.system.PortalSystem;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResponseHeaderRulesResolver {
    public static void resolveHeadersForRequest(HttpServletRequest request, HttpServletResponse response,
            IMechanicsManager mechanicsMenager) throws PortalException {
        IContext context = ContextFactory.acquireContext(request);
        // If the returned mechanics is not an IRuleMechanics, the method returns without touching
        // the response.
        IMechanics ruleMech = mechanicsMenager.getMechanics("wm_xt_portalrules");
        if (ruleMech instanceof IRuleMechanics) {
            IRuleMechanics rulesMech = (IRuleMechanics) ruleMech;
            IThingID rendererRuleContainerID = (IThingID) PortalSystem.getPortalSystem().acquireURI("responseheaders.rule.folder");
            Collection<IThingID> allMatchingRulesForUser = rulesMech.getAllMatchingRulesForUser(rendererRuleContainerID,
                    context.getUserID());
            // A null or empty rule collection leaves the response headers unchanged.
            if (allMatchingRulesForUser != null && !allMatchingRulesForUser.isEmpty()) {
                // When several rules supply the same header name, the value from the rule iterated
                // last wins, because HashMap.put replaces the earlier entry.
                Map<String, String> headersMap = new HashMap<String, String>();
                Iterator<IThingID> iterator = allMatchingRulesForUser.iterator();
                while (iterator.hasNext()) {
                    IThingID ruleID = iterator.next();
                    IRule rule = (IRule) ruleID.getThing();
                    String targetURI = rule.getTargetURI();
                    // A rule whose target URI is empty contributes no headers.
                    if (!StringTools.isEmpty(targetURI)) {
                        Map<String, String> stringToMap = ListTools.stringToMap(targetURI);
                        Set<Entry<String,String>> entrySet = stringToMap.entrySet();
                        for (Entry<String, String> entry : entrySet) {
                            headersMap.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
                Set<Entry<String, String>> entrySet = headersMap.entrySet();
                for (Entry<String, String> entry : entrySet) {
                    // setHeader replaces any value already set on the response under that name.
                    response.setHeader(entry.getKey(), entry.getValue());
                }
            }
        }
    }
}
