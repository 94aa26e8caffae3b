<%@ page import="com.talrero.portal.system.PortalSystem,com.talrero.portal.framework.IErrorManager,com.talrero.portal.framework.IWebApplication,com.talrero.portal.framework.portlet.beans.PseudoPortletBean,com.talrero.portal.service.meta2.thing.IThingID,com.talrero.rtl.encode.HTMLEncoder" %><%
    // a thing that is not a portlet, shown in a page: its name, linked to it; as the error portlet (the
    // renderers' portlet.errorReport, property PortletReport) the message of the exception the renderer caught
    PseudoPortletBean p = (PseudoPortletBean) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
    IErrorManager errorManager = PortalSystem.getComponentProvider(IWebApplication.class).getErrorManager();
    if (p.getPropertyAsBoolean("PortletReport", false)) {
        String message = errorManager.hasExceptionBean(p.getPortletContext())
            ? errorManager.getExceptionBean(p.getPortletContext()).getErrorMessage() : null;
%><div class="portlet-error-report"><p class="portlet-msg-error"><%= enc.encode(message == null ? "" : message) %></p></div>
<%  } else {
        IThingID item = p.getProxyThingID();
%><div class="portlet-pseudo"><% if (item != null) { %><a href="<%= enc.encode(item.toString()) %>"><%= enc.encode(item.getThing().getName()) %></a><% } %></div>
<%  } %>
