<%@ page import="com.talrero.portal.portlet.impl.wm_ruleadmin.RuleAdmin,com.talrero.portal.portlet.impl.wm_xt_rule.RuleThing,com.talrero.portal.service.meta2.thing.IThingID,com.talrero.portal.service.portlet.IPortletURL,com.talrero.portal.system.PortalSystem,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory,java.util.ResourceBundle" %><%
    // the page that changes the chosen rule (ruleURI, kept by the controller from the link that opened this page):
    // its name, target and expressions (modifyRule)
    RuleAdmin p = (RuleAdmin) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
    ResourceBundle text = ResourceBundle.getBundle(p.getRuleTextResourceBundle(), request.getLocale(), RuleAdmin.class.getClassLoader());
    String ruleURI = p.getPropertyAsString(RuleAdmin.PARAM_RULEURI);
    RuleThing rule = (RuleThing) ((IThingID) PortalSystem.getPortalSystem().acquireURI(ruleURI)).getThing();
    IPortletURL action = p.createActionUrl();
    action.setPortletMethod("modifyRule");
%><%!
    private static String orEmpty(String value) { return value == null ? "" : value; }
%><div class="portlet-wm_ruleadmin">
<p><%= enc.encode(text.getString(p.getModifyRuleTextKey())) %></p>
<form method="post" action="<%= action %>">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label><%= enc.encode(text.getString("title.name")) %> <input type="text" name="name" value="<%= enc.encode(orEmpty(rule.getName())) %>"></label>
<label><%= enc.encode(text.getString("title.description")) %> <input type="text" name="description" value="<%= enc.encode(orEmpty(rule.getDescription())) %>"></label>
<label>targetURI <input type="text" name="targetURI" value="<%= enc.encode(orEmpty(rule.getTargetURI())) %>"></label>
<label>userDnExpression <input type="text" name="userDnExpression" value="<%= enc.encode(orEmpty(rule.getUserDnExpression())) %>"></label>
<label>groupDnExpression <input type="text" name="groupDnExpression" value="<%= enc.encode(orEmpty(rule.getGroupDnExpression())) %>"></label>
<input type="submit" value="<%= enc.encode(text.getString("button.updaterule")) %>">
</form>
</div>
