<%@ page import="com.talrero.portal.portlet.wm_pap_attrib_map.Pap_attrib_map,com.talrero.portal.portlet.wm_pap_attrib_map.Pap_attrib_mapThing,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // an attribute map: the lists of attribute names, types, display names and values; saving (updateProperties)
    // stores them as the portlet's properties, not in the object's own columns, so they are read back from there
    Pap_attrib_map p = (Pap_attrib_map) request.getAttribute("portlet");
    Pap_attrib_mapThing t = (Pap_attrib_mapThing) request.getAttribute("xtypeBean");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><%!
    private static String orEmpty(Object value) { return value == null ? "" : value.toString(); }
%><div class="portlet-wm_pap_attrib_map">
<h3><%= enc.encode(orEmpty(t.getName())) %></h3>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>Names <input type="text" name="nameList" value="<%= enc.encode(orEmpty(p.getPersitedProperty("nameList"))) %>"></label>
<label>Types <input type="text" name="typeList" value="<%= enc.encode(orEmpty(p.getPersitedProperty("typeList"))) %>"></label>
<label>Display names <input type="text" name="displayList" value="<%= enc.encode(orEmpty(p.getPersitedProperty("displayList"))) %>"></label>
<label>Values <input type="text" name="valueList" value="<%= enc.encode(orEmpty(p.getPersitedProperty("valueList"))) %>"></label>
<input type="submit" value="Save">
</form>
</div>
