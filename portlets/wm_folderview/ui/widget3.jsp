<%@ page import="com.talrero.portal.portlet.impl.wm_folderview.FolderView,com.talrero.portal.service.meta2.view.IThingView,com.talrero.portal.service.meta2.thing.IThingID,com.talrero.portal.service.view.IView,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory,java.util.Iterator" %><%
    // thumbnails: each child of the folder the portlet shows as the default icon over its name, and page links;
    // the folder and the visual style are saved as properties
    FolderView p = (FolderView) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
    IThingID folder = p.getProxyThingID();
    String icon = p.getDefaultIcon();
    String target = p.getNewWindow() ? (p.getReuseWindow() ? "folderview" : "_blank") : "_self";
%><div class="portlet-wm_folderview">
<h3><%= folder == null ? "" : enc.encode(folder.getThing().getName()) %></h3>
<div class="folderview-thumbnails">
<% for (Iterator<? extends IView> i = p.list(); i.hasNext(); ) {
       IThingView v = (IThingView) i.next(); %><div class="folderview-thumbnail"><a href="<%= enc.encode(v.getURI().toString()) %>" target="<%= target %>"><img alt="" src="<%= enc.encode(icon) %>"><br><%= enc.encode(v.getThingID().getThing().getName()) %></a></div>
<% } %></div>
<div class="folderview-paging"><% p.printPages(out, 5); %></div>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>Folder <input type="text" name="listViewTargetURI" value="<%= enc.encode(p.getPropertyAsString("listViewTargetURI", "")) %>"></label>
<label>Visual style <input type="text" name="visualStyle" value="<%= p.getVisualStyle() %>"></label>
<input type="submit" value="Save">
</form>
</div>
