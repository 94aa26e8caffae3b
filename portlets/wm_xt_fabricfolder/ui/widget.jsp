<%@ page import="com.talrero.portal.portlet.wm_xt_fabricfolder.Fabricfolder,com.talrero.portal.portlet.wm_xt_fabricfolder.FabricfolderThing,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // the object's own properties (the folder object, xtypeBean); saving stores them on the object (updateProperties)
    Fabricfolder p = (Fabricfolder) request.getAttribute("portlet");
    FabricfolderThing t = (FabricfolderThing) request.getAttribute("xtypeBean");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><%!
    private static String orEmpty(String value) { return value == null ? "" : value; }
%><div class="portlet-wm_xt_fabricfolder">
<h3><%= enc.encode(orEmpty(t.getName())) %></h3>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>isTaskFolder <input type="text" name="isTaskFolder" value="<%= t.getIsTaskFolder() %>"></label>
<label>isOpenable <input type="text" name="isOpenable" value="<%= t.getIsOpenable() %>"></label>
<input type="submit" value="Save">
</form>
</div>
