<%@ page import="com.talrero.portal.portlet.impl.wm_ruleadmin.RuleAdmin,com.talrero.portal.service.portlet.IPortletURL,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory,java.util.ResourceBundle" %><%
    // the page that makes a rule: its name, target and expressions, created in the rule folder (addRule)
    RuleAdmin p = (RuleAdmin) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
    ResourceBundle text = ResourceBundle.getBundle(p.getRuleTextResourceBundle(), request.getLocale(), RuleAdmin.class.getClassLoader());
    IPortletURL action = p.createActionUrl();
    action.setPortletMethod("addRule");
%><div class="portlet-wm_ruleadmin">
<p><%= enc.encode(text.getString(p.getAddRuleTextKey())) %></p>
<form method="post" action="<%= action %>">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<input type="hidden" name="xtype" value="wm_xt_rule">
<label><%= enc.encode(text.getString("title.name")) %> <input type="text" name="name" value=""></label>
<label><%= enc.encode(text.getString("title.description")) %> <input type="text" name="description" value=""></label>
<label>targetURI <input type="text" name="targetURI" value=""></label>
<label>userDnExpression <input type="text" name="userDnExpression" value=""></label>
<label>groupDnExpression <input type="text" name="groupDnExpression" value=""></label>
<input type="submit" value="<%= enc.encode(text.getString("button.createrule")) %>">
</form>
</div>
