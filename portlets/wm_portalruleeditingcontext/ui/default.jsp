<%@ page import="com.talrero.portal.portlet.wm_portalruleeditingcontext.Portalruleeditingcontext,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // where the rules edited in this context are stored and which target picker they use
    Portalruleeditingcontext p = (Portalruleeditingcontext) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
    String folder = p.getRuleStorageFolder();
    String picker = p.getPropertyAsString("targetPicker", "");
%><div class="portlet-portalruleeditingcontext">
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>Rule storage folder <input type="text" name="ruleStorageFolder" value="<%= enc.encode(folder == null ? "" : folder) %>"></label>
<label>Target picker <input type="text" name="targetPicker" value="<%= enc.encode(picker == null ? "" : picker) %>"></label>
<input type="submit" value="Save">
</form>
</div>
