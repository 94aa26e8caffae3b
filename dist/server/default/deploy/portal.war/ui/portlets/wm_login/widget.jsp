<%@ page import="com.talrero.portal.system.PortalSystem,com.talrero.portal.bizPolicy.IContext,com.talrero.portal.bizPolicy.impl.ContextFactory,com.talrero.portal.framework.IErrorManager,com.talrero.portal.framework.IWebApplication,com.talrero.rtl.encode.HTMLEncoder,com.talrero.portal.portlet.impl.wm_login.Login" %><%
    // the message of a failed sign-in, kept in the context's exception bean
    IContext context = ContextFactory.acquireContext(request);
    IErrorManager errorManager = PortalSystem.getComponentProvider(IWebApplication.class).getErrorManager();
    String message = null;
    if (errorManager.hasExceptionBean(context)) {
        message = errorManager.getExceptionBean(context).getErrorMessage();
    }
    // the authenticate handler renders this view as the whole page; in a page it is a portlet
    boolean wholePage = request.getAttribute("portlet") == null;
%><% if (wholePage) { %><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Log In</title>
</head>
<body>
<% } %><div class="portlet-login">
<% if (message != null && message.length() > 0) { %><p class="portlet-msg-error"><%= HTMLEncoder.encoder().encode(message) %></p>
<% } %><% if (wholePage) { %><form method="post" action="">
<% } else {
    // in a page the form follows its preferences: the login target (loginTarget, allowRequestOverride) and
    // allowAutoComplete
    Login login = (Login) request.getAttribute("portlet");
%><form method="post" action="<%= HTMLEncoder.encoder().encode(login.getAction()) %>" autocomplete="<%= login.getAllowAutoComplete() %>">
<% } %><label>User name <input type="text" name="username"></label>
<label>Password <input type="password" name="password"></label>
<input type="submit" value="Log In">
</form>
</div>
<% if (wholePage) { %></body>
</html>
<% } %>
