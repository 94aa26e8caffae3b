<%@ page import="com.talrero.portal.portlet.wm_dbdircleartext.Dbdircleartext,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // the database directory's clear-text password check (its query and data source come from the directory service): the portlet's title and its help page, which saving stores as a property
    Dbdircleartext p = (Dbdircleartext) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
    String helpPage = p.getPropertyAsString("helpPage", "");
%><div class="portlet-wm_dbdircleartext">
<h3><%= enc.encode(p.getPortletInfo().getCaption()) %></h3>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>Help page <input type="text" name="helpPage" value="<%= enc.encode(helpPage == null ? "" : helpPage) %>"></label>
<input type="submit" value="Save">
</form>
</div>
