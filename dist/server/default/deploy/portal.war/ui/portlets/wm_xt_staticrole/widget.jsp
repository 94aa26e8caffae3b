<%@ page import="com.talrero.portal.service.portlet.IPortletBean,com.talrero.portal.service.meta2.thing.IThingID,com.talrero.rtl.encode.HTMLEncoder" %><%
    // a static role provider, or a static role's member list, shown in a page: its name, linked to it (its members,
    // the property principals, are read through a role being edited, which this view has not)
    IPortletBean p = (IPortletBean) request.getAttribute("portlet");
    IThingID item = p.getPortletThingID();
    HTMLEncoder enc = HTMLEncoder.encoder();
%><div class="portlet-wm_xt_staticrole"><a href="<%= enc.encode(item.toString()) %>"><%= enc.encode(item.getThing().getName()) %></a></div>
