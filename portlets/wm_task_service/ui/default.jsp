<%@ page import="com.talrero.portal.portlet.wm_task_service.Task_service,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // the task engine's services: the portlet's title and its help page, which saving stores as a property
    Task_service p = (Task_service) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
    String helpPage = p.getPropertyAsString("helpPage", "");
%><div class="portlet-wm_task_service">
<h3><%= enc.encode(p.getPortletInfo().getCaption()) %></h3>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>Help page <input type="text" name="helpPage" value="<%= enc.encode(helpPage == null ? "" : helpPage) %>"></label>
<input type="submit" value="Save">
</form>
</div>
