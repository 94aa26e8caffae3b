<%@ page import="com.talrero.portal.portlet.wm_emaildeliverer.Emaildeliverer,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // the deliverer's SMTP settings; saving stores them as the portlet's properties (updateProperties)
    Emaildeliverer p = (Emaildeliverer) request.getAttribute("portlet");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><div class="portlet-emaildeliverer">
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>Number of SMTP threads <input type="text" name="smtpWorkerPoolSize" value="<%= enc.encode(String.valueOf(p.getSmtpWorkerPoolSize())) %>"></label>
<label>Max number of recipients per e-mail <input type="text" name="maxRecipientsPerEmail" value="<%= enc.encode(String.valueOf(p.getMaxRecipientsPerEmail())) %>"></label>
<label>Queue name <input type="text" name="queueName" value="<%= enc.encode(String.valueOf(p.getQueueName())) %>"></label>
<input type="submit" value="Save">
</form>
</div>
