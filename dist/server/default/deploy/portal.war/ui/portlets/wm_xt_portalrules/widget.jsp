<%@ page import="com.talrero.portal.portlet.wm_xt_portalrules.Portalrules,com.talrero.portal.portlet.wm_xt_portalrules.PortalrulesThing,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // a portal rule: whether it is enabled, its editing context and its stored rule (the rule object, xtypeBean,
    // its columns of T_WM_XT_PORTALRULES); saving stores them on the rule (updateProperties)
    Portalrules p = (Portalrules) request.getAttribute("portlet");
    PortalrulesThing t = (PortalrulesThing) request.getAttribute("xtypeBean");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><%!
    private static String orEmpty(String value) { return value == null ? "" : value; }
%><div class="portlet-wm_xt_portalrules">
<h3><%= enc.encode(orEmpty(t.getName())) %></h3>
<pre class="rule-storage"><%= enc.encode(orEmpty(t.getRuleStorage())) %></pre>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>isEnabled <input type="text" name="isEnabled" value="<%= t.getIsEnabled() %>"></label>
<label>ruleEditingContextURI <input type="text" name="ruleEditingContextURI" value="<%= enc.encode(orEmpty(t.getRuleEditingContextURI())) %>"></label>
<label>description <input type="text" name="description" value="<%= enc.encode(orEmpty(t.getDescription())) %>"></label>
<input type="submit" value="Save">
</form>
</div>
