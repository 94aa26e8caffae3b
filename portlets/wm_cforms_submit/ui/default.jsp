<%@ page import="com.talrero.portal.portlet.wm_cforms_submit.CFormsSubmit,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // the submit and cancel buttons of a composite form, named as the bean resolves them (resource bundle key,
    // localized property or plain property); on a composite form page (property form, set by its renderer) the
    // submit button posts that form, naming this portlet as submitPortlet of FinishCompositeForm; alone, the
    // button names and URLs are saved as properties
    CFormsSubmit p = (CFormsSubmit) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
    String form = p.getPropertyAsString("form", "");
%><div class="portlet-wm_cforms_submit">
<button type="submit"<%= "".equals(form) ? "" : " form=\"" + enc.encode(form) + "\"" %> name="submitPortlet" value="<%= enc.encode(p.getURI().toString()) %>"><%= enc.encode(String.valueOf(p.getProperty("finishName"))) %></button>
<a class="cforms-cancel" href="<%= enc.encode(String.valueOf(p.getCancelUrl())) %>"><%= enc.encode(String.valueOf(p.getProperty("cancelName"))) %></a>
<% if ("".equals(form)) { %><form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>Submit button name <input type="text" name="finishName" value="<%= enc.encode(p.getPropertyAsString("finishName", "")) %>"></label>
<label>Cancel button name <input type="text" name="cancelName" value="<%= enc.encode(p.getPropertyAsString("cancelName", "")) %>"></label>
<label>Success URL <input type="text" name="finishUrlProperty" value="<%= enc.encode(p.getPropertyAsString("finishUrlProperty", "")) %>"></label>
<label>Cancel URL <input type="text" name="cancelUrlProperty" value="<%= enc.encode(p.getPropertyAsString("cancelUrlProperty", "")) %>"></label>
<input type="submit" value="Save">
</form>
<% } %></div>
