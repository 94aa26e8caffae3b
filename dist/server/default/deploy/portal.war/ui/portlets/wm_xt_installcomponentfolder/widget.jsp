<%@ page import="com.talrero.portal.system.PortalSystem,com.talrero.portal.mech.IMechanicsManager,com.talrero.portal.mech.storage.IContainerMechanics,com.talrero.portal.service.meta2.thing.IThing,com.talrero.portal.service.meta2.thing.IThingID,com.talrero.portal.service.meta2.thing.IThingIDList,com.talrero.rtl.encode.HTMLEncoder" %><%
    // a folder of the install service (xtypeBean, one per component type): its name and the records it holds,
    // each with its "build,modified" install times (the record's info)
    com.talrero.portal.portlet.impl.wm_xt_installcomponentfolder.InstallComponentFolder p = (com.talrero.portal.portlet.impl.wm_xt_installcomponentfolder.InstallComponentFolder) request.getAttribute("portlet");
    IThing t = (IThing) request.getAttribute("xtypeBean");
    IMechanicsManager mm = (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);
    IContainerMechanics cm = (IContainerMechanics) mm.getMechanics(p.getPortletThingID());
    IThingIDList children = cm.listChildren(p.getPortletThingID());
    HTMLEncoder enc = HTMLEncoder.encoder();
%><%!
    private static String orEmpty(Object value) { return value == null ? "" : String.valueOf(value); }
%><div class="portlet-wm_xt_installcomponentfolder">
<h3><%= enc.encode(orEmpty(t.getName())) %></h3>
<ul>
<% for (int i = 0; i < children.size(); i++) {
       IThingID child = children.getThingID(i);
       IThing c = child.getThing();
%><li class="installed-component"><a href="<%= enc.encode(child.toString()) %>"><%= enc.encode(orEmpty(c.getName())) %></a> <span class="info"><%= enc.encode(orEmpty(c.getInfo())) %></span></li>
<% } %></ul>
</div>
