<%@ page import="com.talrero.portal.portlet.impl.wm_folderview.FolderView,com.talrero.portal.service.meta2.view.IThingView,com.talrero.portal.service.meta2.thing.IThingID,com.talrero.portal.service.view.IView,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory,java.util.Iterator" %><%
    // standard list: the children of the folder the portlet shows (its listViewTargetURI, else the current
    // resource's container), with sort links on the columns and page links; the folder and the visual style are
    // saved as properties
    FolderView p = (FolderView) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
    IThingID folder = p.getProxyThingID();
    String target = p.getNewWindow() ? (p.getReuseWindow() ? "folderview" : "_blank") : "_self";
%><div class="portlet-wm_folderview">
<h3><%= folder == null ? "" : enc.encode(folder.getThing().getName()) %></h3>
<table class="folderview-list">
<tr><th><a href="<%= enc.encode(p.getSortLink("name")) %>">Name</a></th><th><a href="<%= enc.encode(p.getSortLink("type")) %>">Type</a></th></tr>
<% for (Iterator<? extends IView> i = p.list(); i.hasNext(); ) {
       IThingView v = (IThingView) i.next(); %><tr><td><a href="<%= enc.encode(v.getURI().toString()) %>" target="<%= target %>"><%= enc.encode(v.getThingID().getThing().getName()) %></a></td><td><%= enc.encode(String.valueOf(v.getXTypeName())) %></td></tr>
<% } %></table>
<div class="folderview-paging"><% if (!"".equals(p.getPreviousLink())) { %><a href="<%= enc.encode(p.getPreviousLink()) %>">&lt;</a><% } %><% p.printPages(out, 5); %><% if (!"".equals(p.getNextLink())) { %><a href="<%= enc.encode(p.getNextLink()) %>">&gt;</a><% } %></div>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>Folder <input type="text" name="listViewTargetURI" value="<%= enc.encode(p.getPropertyAsString("listViewTargetURI", "")) %>"></label>
<label>Visual style <input type="text" name="visualStyle" value="<%= p.getVisualStyle() %>"></label>
<input type="submit" value="Save">
</form>
</div>
