<%@ page import="com.talrero.portal.portlet.wm_xt_userprofileprovider.Userprofileprovider,com.talrero.portal.portlet.wm_xt_userprofileprovider.UserprofileproviderThing,com.talrero.rtl.encode.HTMLEncoder,com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory" %><%
    // a user profile: name parts, address, phone, formats and login state; saving (updateProperties) stores them
    // as the portlet's properties, not in the object's own columns, so they are read back from there (the TOTP
    // secret is left out of the page)
    Userprofileprovider p = (Userprofileprovider) request.getAttribute("portlet");
    UserprofileproviderThing t = (UserprofileproviderThing) request.getAttribute("xtypeBean");
    HTMLEncoder enc = HTMLEncoder.encoder();
%><%!
    private static String orEmpty(Object value) { return value == null ? "" : value.toString(); }
%><div class="portlet-wm_xt_userprofileprovider">
<h3><%= enc.encode(orEmpty(t.getName())) %></h3>
<form method="post" action="<%= p.getURI() %>">
<input type="hidden" name="command" value="updateProperties">
<input type="hidden" name="axsrft" value="<%= AXSRFTVendingMachineFactory.getUnit().produceToken(request) %>">
<label>Middle name <input type="text" name="middle_name" value="<%= enc.encode(orEmpty(p.getPersitedProperty("middle_name"))) %>"></label>
<label>Title <input type="text" name="user_title" value="<%= enc.encode(orEmpty(p.getPersitedProperty("user_title"))) %>"></label>
<label>Name suffix <input type="text" name="name_suffix" value="<%= enc.encode(orEmpty(p.getPersitedProperty("name_suffix"))) %>"></label>
<label>Locale <input type="text" name="locale" value="<%= enc.encode(orEmpty(p.getPersitedProperty("locale"))) %>"></label>
<label>Country/region <input type="text" name="country_region_id" value="<%= enc.encode(orEmpty(p.getPersitedProperty("country_region_id"))) %>"></label>
<label>Address 1 <input type="text" name="address1" value="<%= enc.encode(orEmpty(p.getPersitedProperty("address1"))) %>"></label>
<label>Address 2 <input type="text" name="address2" value="<%= enc.encode(orEmpty(p.getPersitedProperty("address2"))) %>"></label>
<label>City <input type="text" name="city" value="<%= enc.encode(orEmpty(p.getPersitedProperty("city"))) %>"></label>
<label>State <input type="text" name="address_state" value="<%= enc.encode(orEmpty(p.getPersitedProperty("address_state"))) %>"></label>
<label>Postal code <input type="text" name="postal_code" value="<%= enc.encode(orEmpty(p.getPersitedProperty("postal_code"))) %>"></label>
<label>Address (custom) <input type="text" name="address_custom" value="<%= enc.encode(orEmpty(p.getPersitedProperty("address_custom"))) %>"></label>
<label>Phone area code <input type="text" name="phone1_areacode" value="<%= enc.encode(orEmpty(p.getPersitedProperty("phone1_areacode"))) %>"></label>
<label>Phone <input type="text" name="phone1" value="<%= enc.encode(orEmpty(p.getPersitedProperty("phone1"))) %>"></label>
<label>Phone extension <input type="text" name="phone1_extension" value="<%= enc.encode(orEmpty(p.getPersitedProperty("phone1_extension"))) %>"></label>
<label>Phone country code <input type="text" name="phone1_country_code" value="<%= enc.encode(orEmpty(p.getPersitedProperty("phone1_country_code"))) %>"></label>
<label>Date format <input type="text" name="date_format" value="<%= enc.encode(orEmpty(p.getPersitedProperty("date_format"))) %>"></label>
<label>Time format <input type="text" name="time_format" value="<%= enc.encode(orEmpty(p.getPersitedProperty("time_format"))) %>"></label>
<label>Time zone <input type="text" name="time_zone" value="<%= enc.encode(orEmpty(p.getPersitedProperty("time_zone"))) %>"></label>
<label>Number format <input type="text" name="number_format" value="<%= enc.encode(orEmpty(p.getPersitedProperty("number_format"))) %>"></label>
<label>Currency format <input type="text" name="currency_format" value="<%= enc.encode(orEmpty(p.getPersitedProperty("currency_format"))) %>"></label>
<label>Recent failed logins <input type="text" name="recentFailedLoginInfo" value="<%= enc.encode(orEmpty(p.getPersitedProperty("recentFailedLoginInfo"))) %>"></label>
<label>Disabled until <input type="text" name="disabledUntil" value="<%= enc.encode(orEmpty(p.getPersitedProperty("disabledUntil"))) %>"></label>
<label>Photo URI <input type="text" name="photoURI" value="<%= enc.encode(orEmpty(p.getPersitedProperty("photoURI"))) %>"></label>
<label>Android subscription <input type="text" name="android_subscription" value="<%= enc.encode(orEmpty(p.getPersitedProperty("android_subscription"))) %>"></label>
<label>iOS subscription <input type="text" name="ios_subscription" value="<%= enc.encode(orEmpty(p.getPersitedProperty("ios_subscription"))) %>"></label>
<input type="submit" value="Save">
</form>
</div>
