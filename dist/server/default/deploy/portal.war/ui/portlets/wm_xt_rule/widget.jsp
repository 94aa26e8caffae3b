<%@ page import="com.talrero.portal.portlet.impl.wm_xt_rule.Rule,com.talrero.portal.portlet.impl.wm_xt_rule.RuleThing,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // a rule: its target and the expressions it matches (the rule object, xtypeBean, its columns of T_WM_XT_RULE);
    // saving stores them on the rule (updateProperties)
    Rule p = (Rule) request.getAttribute("portlet");
    RuleThing t = (RuleThing) request.getAttribute("xtypeBean");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><%!
    private static String orEmpty(String value) { return value == null ? "" : value; }
%><div class="portlet-wm_xt_rule">
<h3><%= enc.encode(orEmpty(t.getName())) %></h3>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>targetURI <input type="text" name="targetURI" value="<%= enc.encode(orEmpty(t.getTargetURI())) %>"></label>
<label>doAndQuery <input type="text" name="doAndQuery" value="<%= t.getDoAndQuery() %>"></label>
<label>userDnExpression <input type="text" name="userDnExpression" value="<%= enc.encode(orEmpty(t.getUserDnExpression())) %>"></label>
<label>groupDnExpression <input type="text" name="groupDnExpression" value="<%= enc.encode(orEmpty(t.getGroupDnExpression())) %>"></label>
<label>domainNameExpression <input type="text" name="domainNameExpression" value="<%= enc.encode(orEmpty(t.getDomainNameExpression())) %>"></label>
<label>userAttributeExpressions <input type="text" name="userAttributeExpressions" value="<%= enc.encode(orEmpty(t.getUserAttributeExpressions())) %>"></label>
<label>requestHeaderExpressions <input type="text" name="requestHeaderExpressions" value="<%= enc.encode(orEmpty(t.getRequestHeaderExpressions())) %>"></label>
<input type="submit" value="Save">
</form>
</div>
