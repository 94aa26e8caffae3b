<%@ page import="com.talrero.portal.portlet.impl.wm_ruleadmin.RuleAdmin,com.talrero.portal.mech.rules.IRuleMechanics,com.talrero.portal.mech.IMechanicsManager,com.talrero.portal.mech.rules.IRuleView,com.talrero.portal.portlet.impl.wm_xt_rule.RuleThing,com.talrero.portal.service.meta2.thing.IThingID,com.talrero.portal.service.portlet.IPortletURL,com.talrero.portal.system.PortalSystem,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory,java.util.ResourceBundle" %><%
    // the wizard's first page: the rules of the rule folder in their evaluation order, with the pages that add,
    // modify, clone and order them; the folder itself is saved as a property (updateProperties)
    RuleAdmin p = (RuleAdmin) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
    String token = AXSRFTVendingMachineFactory.getUnit().produceToken(request);
    String folder = p.getRuleFolderURI();
    ResourceBundle text = ResourceBundle.getBundle(p.getRuleTextResourceBundle(), request.getLocale(), RuleAdmin.class.getClassLoader());
    IPortletURL addPage = p.createRenderUrl();
    addPage.setPortletLayout("addRule");
    IPortletURL orderPage = p.createRenderUrl();
    orderPage.setPortletLayout("evalOrder");
%><div class="portlet-wm_ruleadmin">
<p><%= enc.encode(text.getString(p.getViewRulesTextKey())) %></p>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= token %>">
<label>Rule folder <input type="text" name="ruleFolderURI" value="<%= enc.encode(folder == null ? "" : folder) %>"></label>
<input type="submit" value="Save">
</form>
<p><a href="<%= addPage %>"><%= enc.encode(text.getString("tab.title.createrule")) %></a> | <a href="<%= orderPage %>"><%= enc.encode(text.getString("tab.title.evalorder")) %></a></p>
<table class="rules">
<tr><th><%= enc.encode(text.getString("hdr.title.rulename")) %></th><th>Target</th><th><%= enc.encode(text.getString("hdr.title.tools")) %></th></tr>
<%
    if (folder != null && folder.length() > 0) {
        IMechanicsManager mm = (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);
        IRuleMechanics rules = (IRuleMechanics) mm.getMechanics("wm_xt_portalrules");
        for (IRuleView rule : rules.getOrderedRules((IThingID) PortalSystem.getPortalSystem().acquireURI(folder))) {
            String ruleURI = rule.getURI().toString();
            IPortletURL modifyPage = p.createRenderUrl();
            modifyPage.setPortletLayout("modifyRule");
            modifyPage.setParameter("ruleURI", ruleURI, true);
            IPortletURL clonePage = p.createRenderUrl();
            clonePage.setPortletLayout("cloneRule");
            clonePage.setParameter("ruleURI", ruleURI, true);
            IPortletURL remove = p.createActionUrl();
            remove.setPortletMethod("removeRule");
            remove.setParameter("ruleURI", ruleURI, true);
            String target = ((RuleThing) ((IThingID) rule.getURI()).getThing()).getTargetURI();
%><tr class="rule"><td><a href="<%= enc.encode(ruleURI) %>"><%= enc.encode(String.valueOf(rule.getProperty("name"))) %></a></td>
<td><%= enc.encode(target == null ? "" : target) %></td>
<td><a href="<%= modifyPage %>"><%= enc.encode(text.getString("menu.modifyrule")) %></a> <a href="<%= clonePage %>"><%= enc.encode(text.getString("menu.clonerule")) %></a>
<form method="post" action="<%= remove %>"><input type="hidden" name="axsrft" value="<%= token %>"><input type="submit" value="<%= enc.encode(text.getString("menu.removerule")) %>"></form></td></tr>
<%
        }
    }
%></table>
</div>
