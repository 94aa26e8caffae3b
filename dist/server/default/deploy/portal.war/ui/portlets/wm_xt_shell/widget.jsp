<%@ page import="com.talrero.portal.portlet.wm_xt_shell.Shell,com.talrero.portal.portlet.wm_xt_shell.ShellThing,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // a shell (xtypeBean, its columns of T_WM_XT_SHELL): its parent shell, the views of its sections and the extra
    // tags of the page head; saving stores them on the shell (updateProperties, which cleans head_html)
    Shell p = (Shell) request.getAttribute("portlet");
    ShellThing t = (ShellThing) request.getAttribute("xtypeBean");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><%!
    private static String orEmpty(String value) { return value == null ? "" : value; }
%><div class="portlet-wm_xt_shell">
<h3><%= enc.encode(orEmpty(t.getName())) %></h3>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>parent <input type="text" name="parent" value="<%= enc.encode(orEmpty(t.getParent())) %>"></label>
<label>head <input type="text" name="head" value="<%= enc.encode(orEmpty(t.getHead())) %>"></label>
<label>titlebar <input type="text" name="titlebar" value="<%= enc.encode(orEmpty(t.getTitlebar())) %>"></label>
<label>left <input type="text" name="left" value="<%= enc.encode(orEmpty(t.getLeft())) %>"></label>
<label>right <input type="text" name="right" value="<%= enc.encode(orEmpty(t.getRight())) %>"></label>
<label>foot <input type="text" name="foot" value="<%= enc.encode(orEmpty(t.getFoot())) %>"></label>
<label>head_html <input type="text" name="head_html" value="<%= enc.encode(orEmpty(t.getHead_html())) %>"></label>
<label>template <input type="text" name="template" value="<%= enc.encode(orEmpty(t.getTemplate())) %>"></label>
<input type="submit" value="Save">
</form>
</div>
