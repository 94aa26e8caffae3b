<%@ page import="com.talrero.portal.portlet.wm_xt_task_definition.Task_definition,com.talrero.portal.portlet.wm_xt_task_definition.Task_definitionThing,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // a task type: the task definition object (xtypeBean, its columns of T_WM_XT_TASK_DEFINITION); saving stores
    // them on the object (updateProperties)
    Task_definition p = (Task_definition) request.getAttribute("portlet");
    Task_definitionThing t = (Task_definitionThing) request.getAttribute("xtypeBean");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><%!
    private static String orEmpty(String value) { return value == null ? "" : value; }
%><div class="portlet-wm_xt_task_definition">
<h3><%= enc.encode(orEmpty(t.getName())) %></h3>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>task_type_id <input type="text" name="task_type_id" value="<%= enc.encode(orEmpty(t.getTask_type_id())) %>"></label>
<label>task_description <input type="text" name="task_description" value="<%= enc.encode(orEmpty(t.getTask_description())) %>"></label>
<label>task_app_name <input type="text" name="task_app_name" value="<%= enc.encode(orEmpty(t.getTask_app_name())) %>"></label>
<label>audit_options <input type="text" name="audit_options" value="<%= t.getAudit_options() %>"></label>
<label>isEnabled <input type="text" name="isEnabled" value="<%= t.getIsEnabled() %>"></label>
<input type="submit" value="Save">
</form>
</div>
