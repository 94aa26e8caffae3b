<%@ page import="com.talrero.portal.portlet.impl.wm_ruleadmin.RuleAdmin,com.talrero.portal.service.meta2.thing.IThingID,com.talrero.portal.service.portlet.IPortletURL,com.talrero.portal.system.PortalSystem,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory,java.util.ResourceBundle" %><%
    // the page that copies the chosen rule (ruleURI) under a new name into its folder (cloneRule)
    RuleAdmin p = (RuleAdmin) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
    ResourceBundle text = ResourceBundle.getBundle(p.getRuleTextResourceBundle(), request.getLocale(), RuleAdmin.class.getClassLoader());
    String ruleURI = p.getPropertyAsString(RuleAdmin.PARAM_RULEURI);
    String ruleName = ((IThingID) PortalSystem.getPortalSystem().acquireURI(ruleURI)).getThing().getName();
    IPortletURL action = p.createActionUrl();
    action.setPortletMethod("cloneRule");
%><div class="portlet-wm_ruleadmin">
<p><%= enc.encode(text.getString(p.getCloneRuleTextKey())) %></p>
<p><%= enc.encode(text.getString("title.sourcerule")) %>: <%= enc.encode(String.valueOf(ruleName)) %></p>
<form method="post" action="<%= action %>">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<input type="hidden" name="sourceRule" value="<%= enc.encode(ruleURI) %>">
<label><%= enc.encode(text.getString("title.name")) %> <input type="text" name="newRuleName" value=""></label>
<label><%= enc.encode(text.getString("title.description")) %> <input type="text" name="newRuleDescription" value=""></label>
<input type="submit" value="<%= enc.encode(text.getString("button.clonerule")) %>">
</form>
</div>
