<%@ page import="com.talrero.portal.portlet.impl.wm_ruleadmin.RuleAdmin,com.talrero.portal.mech.rules.IRuleMechanics,com.talrero.portal.mech.IMechanicsManager,com.talrero.portal.mech.rules.IRuleView,com.talrero.portal.service.meta2.thing.IThingID,com.talrero.portal.service.portlet.IPortletURL,com.talrero.portal.system.PortalSystem,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory,java.util.ResourceBundle" %><%
    // the page that orders the rules of the rule folder: their URIs, first evaluated first (evalOrder)
    RuleAdmin p = (RuleAdmin) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
    ResourceBundle text = ResourceBundle.getBundle(p.getRuleTextResourceBundle(), request.getLocale(), RuleAdmin.class.getClassLoader());
    IMechanicsManager mm = (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);
    IRuleMechanics rules = (IRuleMechanics) mm.getMechanics("wm_xt_portalrules");
    StringBuilder order = new StringBuilder();
    for (IRuleView rule : rules.getOrderedRules((IThingID) PortalSystem.getPortalSystem().acquireURI(p.getRuleFolderURI()))) {
        if (order.length() > 0) order.append(',');
        order.append(rule.getURI().toString());
    }
    IPortletURL action = p.createActionUrl();
    action.setPortletMethod("evalOrder");
%><div class="portlet-wm_ruleadmin">
<p><%= enc.encode(text.getString(p.getEvalOrderTextKey())) %></p>
<form method="post" action="<%= action %>">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label><%= enc.encode(text.getString("tab.title.changeruleorder")) %> <input type="text" name="orderedRulesCSV" value="<%= enc.encode(order.toString()) %>"></label>
<input type="submit" value="Save">
</form>
</div>
