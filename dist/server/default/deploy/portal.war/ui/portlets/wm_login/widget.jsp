<%@ page import="com.talrero.portal.system.PortalSystem,com.talrero.portal.bizPolicy.IContext,com.talrero.portal.bizPolicy.impl.ContextFactory,com.talrero.portal.framework.IErrorManager,com.talrero.portal.framework.IWebApplication,com.talrero.rtl.encode.HTMLEncoder,com.talrero.portal.portlet.impl.wm_login.Login,com.talrero.portal.portlet.wm_login.resources.LoginResources" %><%
    // the message of a failed sign-in, kept in the context's exception bean
    IContext context = ContextFactory.acquireContext(request);
    IErrorManager errorManager = PortalSystem.getComponentProvider(IWebApplication.class).getErrorManager();
    String message = null;
    if (errorManager.hasExceptionBean(context)) {
        message = errorManager.getExceptionBean(context).getErrorMessage();
    }
    // the authenticate handler renders this view as the whole page; in a page it is a portlet
    boolean wholePage = request.getAttribute("portlet") == null;
    // sysadmin's password change (SysadminHandler): its form when asked (changePass after the handler), else the
    // report of a change over the login form; the form goes to the login portlet, which a guest may not open, so a
    // wrong old password comes back through the authenticate handler with its message
    Login bean = wholePage ? new Login() : (Login) request.getAttribute("portlet");
    boolean changePass = bean.changeSysAdminPass(request);
    boolean changed = !changePass && bean.changePassSuccess(request);
%><% if (wholePage) { %><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Log In</title>
</head>
<body>
<% } %><div class="portlet-login">
<% if (message != null && message.length() > 0) { %><p class="portlet-msg-error"><%= HTMLEncoder.encoder().encode(message) %></p>
<% } %><% if (changePass) { %><h3><%= PortalSystem.localizeMessage(LoginResources.class, "ui.title.change.password", null, false) %></h3>
<form method="post" action="/portlet/wm_login?method=handlesysadmin&amp;changePass=true">
<input type="hidden" name="username" value="sysadmin">
<label><%= PortalSystem.localizeMessage(LoginResources.class, "ui.field.password", null, false) %> <input type="password" name="password"></label>
<label><%= PortalSystem.localizeMessage(LoginResources.class, "ui.field.new.password", null, false) %> <input type="password" name="new-password"></label>
<label><%= PortalSystem.localizeMessage(LoginResources.class, "ui.field.confirm.password", null, false) %> <input type="password" name="confirm-password"></label>
<input type="submit" value="<%= PortalSystem.localizeMessage(LoginResources.class, "ui.button.change.password", null, false).trim() %>">
</form>
<% } else { %><% if (changed) { %><p class="portlet-msg-success"><%= PortalSystem.localizeMessage(LoginResources.class, "ui.message.change.password.success", null, false) %></p>
<% } %><% if (wholePage) { %><form method="post" action="">
<% } else {
    // in a page the form follows its preferences: the login target (loginTarget, allowRequestOverride) and
    // allowAutoComplete; on the TOTP login page (login.totp) a sign-in that waits for its code asks for it
%><form method="post" action="<%= HTMLEncoder.encoder().encode(bean.getAction()) %>" autocomplete="<%= bean.getAllowAutoComplete() %>">
<% } %><label>User name <input type="text" name="username"></label>
<label>Password <input type="password" name="password"></label>
<% if (!wholePage && bean.isTotpRequest()) { %><label>One-time password <input type="text" name="totpToken" autocomplete="off"></label>
<% } %><input type="submit" value="Log In">
</form>
<% } %></div>
<% if (wholePage) { %></body>
</html>
<% } %>
