<%@ page import="com.talrero.portal.portlet.wm_task_rule_editing_context.Task_rule_editing_context,com.talrero.portal.mech.IMechanicsManager,com.talrero.portal.mech.view.IViewableMechanics,com.talrero.portal.system.IURI,com.talrero.portal.system.PortalSystem,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // the task definition, rule type and rules storage folder the task rule editing context is built from;
    // the task type id is read from the definition's view, as the context reads it to name its storage
    Task_rule_editing_context p = (Task_rule_editing_context) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
    String taskDef = p.getTaskDefinitionURI();
    String ruleType = p.getRuleType();
    String folder = p.getRulesStorageFolder();
    String taskTypeID = "global";
    if (taskDef != null) {
        IURI taskDefURI = PortalSystem.getPortalSystem().acquireURI(taskDef);
        IMechanicsManager manager = (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);
        taskTypeID = String.valueOf(((IViewableMechanics) manager.getMechanics(taskDefURI)).view(taskDefURI).getProperty("task_type_id"));
    }
%><div class="portlet-wm_task_rule_editing_context">
<p>Task type: <span class="task-type-id"><%= enc.encode(taskTypeID) %></span></p>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>Task definition <input type="text" name="taskDefinitionURI" value="<%= enc.encode(taskDef == null ? "" : taskDef) %>"></label>
<label>Rule type <input type="text" name="ruleType" value="<%= enc.encode(ruleType == null ? "" : ruleType) %>"></label>
<label>Rules storage folder <input type="text" name="rulesStorageFolder" value="<%= enc.encode(folder == null ? "" : folder) %>"></label>
<input type="submit" value="Save">
</form>
</div>
