/*
 * Supplies the user-interface text table through java.util.ListResourceBundle. It holds dialog and
 * picker labels, context-menu commands, image-dialog layout captions, paging and search captions,
 * user, group and role form titles with their validation messages, password-rule texts and
 * maintenance-mode notices. Keys come in two styles, numbered POP.013.NNNN and dotted or
 * underscored names, and a lookup must use the exact key: button_next and button.next are distinct
 * entries with different padding. Argument slots use {n} in most rows and %s in the password rows,
 * so each key must go through the formatter its placeholder syntax expects.
 */
package com.talrero.portal.resources;

import java.util.ListResourceBundle;

/**
 * Being final, the class cannot be subclassed to alter its table. Locale variants found by
 * ResourceBundle under this base name plus a locale suffix can still override individual keys, and
 * any key they omit falls back to the value here.
 */
public final class Ui extends ListResourceBundle {

    /**
     * ListResourceBundle builds its lookup map from these rows once, on first use, putting them in
     * array order, so a key that appears twice resolves to its last row. button.finish is listed
     * twice with the same text, so lookup gives Finish either way. A null key or value in any row
     * would make that first load throw NullPointerException. A key missing from this table and
     * from every parent bundle makes getString throw MissingResourceException.
     */
    @Override
    protected Object[][] getContents() {
        // Padding spaces, as in "  Select  ", are part of the stored value and come back
        // untouched. POP.013.0064 and POP.013.0093 hold date patterns in
        // java.text.SimpleDateFormat letter syntax, so a translation must keep the letters y, M,
        // d, H, m, s and z, which are read as fields rather than text. The page_count rows take
        // first item, last item and total: 11, 20 and 45 give Items 11 - 20 of 45. The page_*
        // arrows are HTML entities and show as angle brackets only when emitted unescaped.
        return new Object[][] {
            {"POP.013.0001",
             "Download Helper"},

            {"POP.013.0002",
             "Please wait while your file download begins."
             + "Click \"Save As\" in the dialog box that appears."},

            {"POP.013.0003",
             "Please close this window when you are done."},

            {"POP.013.0004",
             "Error"},

            {"POP.013.0005",
             "This item is either inactive or deleted and can not be viewed."},

            {"POP.013.0006",
             "Picker"},

            {"POP.013.0007",
             "  Select  "},

            {"POP.013.0008",
             "Please select a property."},

            {"POP.013.0009",
             "Please enter a value."},

            {"POP.013.0010",
             "Select Property:"},

            {"POP.013.0011",
             "No Extended Properties"},

            {"POP.013.0012",
             "  Next  "},

            {"POP.013.0013",
             "  Select  "},

            {"POP.013.0014",
             "Set Name"},

            {"POP.013.0015",
             "Name"},

            {"POP.013.0016",
             "  Apply  "},

            {"POP.013.0017",
             "  Modify  "},

            {"POP.013.0018",
             "  Cancel  "},

            {"POP.013.0019",
             "Update File"},

            {"POP.013.0020",
             "Please select the updated local file."},

            {"POP.013.0021",
             "Name"},

            {"POP.013.0022",
             "Last Modified"},

            {"POP.013.0023",
             "File"},

            {"POP.013.0024",
             "Update"},

            {"POP.013.0025",
             "Save changes to page?"},

            {"POP.013.0026",
             " Save "},

            {"POP.013.0027",
             " Cancel "},

            {"POP.013.0028",
             "Clipboard"},

            {"POP.013.0029",
             "Cut"},

            {"POP.013.0030",
             "Copy"},

            {"POP.013.0031",
             "Paste"},

            {"POP.013.0032",
             "Paste Shortcut"},

            {"POP.013.0033",
             "Delete"},

            {"POP.013.0034",
             "Add to My Favorites"},

            {"POP.013.0035",
             "Set as Home"},

            {"POP.013.0036",
             "Subscribe to this Item"},

            {"POP.013.0037",
             "Send To"},

            {"POP.013.0038",
             "Properties"},

            {"POP.013.0039",
             "Comments"},

            {"POP.013.0040",
             "Permissions"},

            {"POP.013.0041",
             "New"},

            {"POP.013.0042",
             "Folder"},

            {"POP.013.0043",
             "Page"},

            {"POP.013.0044",
             "Link"},

            {"POP.013.0045",
             "File"},

            {"POP.013.0046",
             "Edit Page"},

            {"POP.013.0047",
             "Clone Page"},

            {"POP.013.0048",
             "Add to Version Control"},

            {"POP.013.0049",
             "Update"},

            {"POP.013.0050",
             "Download"},

            {"POP.013.0051",
             "Version Control"},

            {"POP.013.0052",
             "Add to Version Control"},

            {"POP.013.0053",
             "Check Out"},

            {"POP.013.0054",
             "Undo Check Out"},

            {"POP.013.0055",
             "Check In"},

            {"POP.013.0056",
             "View History"},

            {"POP.013.0057",
             "Wiring"},

            {"POP.013.0058",
             "Cast Magic Missile"},

            {"POP.013.0059",
             "View Profile"},

            {"POP.013.0060",
             "Send E-mail"},

            {"picker_add",
             "  Add...  "},

            {"picker_modify",
             "Modify..."},

            {"picker_remove",
             "Remove"},

            {"picker_browse",
             "Browse..."},

            {"picker_alias",
             "Use Alias..."},

            {"picker_not_selected",
             "Not Selected"},

            {"POP.013.0061",
             "Please enter the new alias name."},

            {"POP.013.0062",
             "Please select an alias to remove."},

            {"POP.013.0063",
             "You cannot select {0}."},

            {"POP.013.0064",
             "yyyy-MM-dd HH:mm:ss z"},

            // Parameter this is the color code
            {"POP.013.0065",
             "Invalid color code: {0}"},

            // Parameter this is line number
            {"POP.013.0066",
             "An error has occurred in this dialog.\n\nLine: {0}"},

            {"POP.013.0067",
             "Image URL must be specified."},

            {"POP.013.0068",
             "Horizontal spacing must be a number between 0 and 999."},

            {"POP.013.0069",
             "Border thickness must be a number between 0 and 999."},

            {"POP.013.0070",
             "Vertical spacing must be a number between 0 and 999."},

            {"POP.013.0071",
             "Image URL:"},

            {"POP.013.0072",
             "Alternate Text:"},

            {"POP.013.0073",
             "Layout"},

            {"POP.013.0074",
             "Spacing"},

            {"POP.013.0075",
             "Alignment:"},

            {"POP.013.0076",
             "Not set"},

            {"POP.013.0077",
             "Left"},

            {"POP.013.0078",
             "Right"},

            {"POP.013.0079",
             "Text top"},

            {"POP.013.0080",
             "Absolute middle"},

            {"POP.013.0081",
             "Baseline"},

            {"POP.013.0082",
             "Absolute bottom"},

            {"POP.013.0083",
             "Bottom"},

            {"POP.013.0084",
             "Middle"},

            {"POP.013.0085",
             "Top"},

            {"POP.013.0086",
             "Horizontal:"},

            {"POP.013.0087",
             "Border Thickness:"},

            {"POP.013.0088",
             "Vertical:"},

            {"POP.013.0089",
             "OK"},

            {"POP.013.0090",
             "Cancel"},

            {"POP.013.0091",
             "Layout:"},

            {"POP.013.0092",
             "Method:"},

            {"POP.013.0093",
             "yyyy/MM/dd"},

            {"POP.013.0094",
             "Help"},

            {"POP.013.0095",
             "Finish"},

            {"POP.013.0096",
             "This was not meant to be viewed"},

            {"POP.013.0097",
             "Datasource {0} not found"},

            {"POP.013.0098",
             "  Explore  "},

            {"POP.013.0099",
             "Unable to construct a secure URL because the MWS secure front end URL is not available"},

            {"button_previous",
             " Previous "},
            {"button_next",
             "   Next   "},
            {"button_submit",
             "  Submit  "},
            {"button_cancel",
             "  Cancel  "},

            {"page_previous_full",
             "&lt;&lt; Previous"},
            {"page_next_full",
             "Next &gt;&gt;"},
            {"page_count_full",
             "Items {0} - {1} of {2}"},
            {"page_previous_condensed",
             "&lt;&lt;"},
            {"page_next_condensed",
             "&gt;&gt;"},
            {"page_count_condensed",
             "{0} - {1} of {2}"},
            {"search_label",
             "Jump To:"},
            {"search_submit",
             "Go"},

            {"picker_encoding_type_binary",
             "Non text (binary)"},
            {"picker_encoding_type_custom_name_label",
             "Encoding name"},

            {"create.user.title",
             "Create User"},
            {"edit.user.title",
             "Edit User"},
            {"view.user.title",
             "View User"},
            {"view.role.title",
             "View Role"},
            {"form.user.name.title",
             "User ID"},
            {"form.user.name.validationRegexpMsg",
             "Please enter a valid User ID (alphanumeric characters only)."},
            {"form.user.password.title",
             "Password"},
            {"form.user.password.validationRegexpMsg",
             "Please enter a Password."},
            {"form.user.password-current.title",
             "Current Password"},
            {"form.user.password-new.title",
             "New Password"},
            {"form.user.password-new-confirm.title",
             "Confirm New Password"},
            {"form.user.password-confirm.title",
             "Confirm Password"},
            {"form.user.password-confirm.validationFieldMsg",
             "The values of the Password and Confirm Password fields do not match. Please enter matching values."},
            {"form.user.fullName.title",
             "Full Name"},
            {"form.user.fullName.validationRegexpMsg",
             "Please enter a Full Name."},
            {"form.user.firstName.title",
             "First Name"},
            {"form.user.firstName.validationRegexpMsg",
             "Please enter a First Name."},
            {"form.user.lastName.title",
             "Last Name"},
            {"form.user.lastName.validationRegexpMsg",
             "Please enter a Last Name."},
            {"form.user.email.title",
             "E-mail Address"},
            {"form.user.email.validationRegexpMsg",
             "Please enter a valid E-mail address."},
            {"form.user.dn.title",
             "Distinguished Name (DN)"},
            {"form.user.disabled.title",
             "Login Disabled"},

            {"form.user.passwordexpire.title",
             "Password Expires At"},

            {"create.user.submit",
             " Create "},
            {"edit.user.submit",
             "  Save  "},

            {"create.group.title",
             "Create Group"},

            {"edit.group.title",
             "Edit Group"},

            {"view.group.title",
             "View Group"},

            {"form.group.name.title",
             "Group ID"},
            {"form.group.name.validationRegexpMsg",
             "Please enter a valid Group ID (alphanumeric characters only)."},
            {"form.group.groupName.title",
             "Group Name"},
            {"form.group.groupName.validationRegexpMsg",
             "Please enter a Group Name."},
            {"form.group.email.title",
             "E-mail Address"},
            {"form.group.dn.title",
             "Distinguished Name (DN)"},

            {"form.role.name.title",
             "Role Name"},
            {"form.role.dn.title",
             "Distinguished Name (DN)"},

            {"create.group.submit",
             " Create "},

            {"edit.group.submit",
             "  Save  "},

            {"help.not.available",
             "No help is available for this portlet."},

            {"button.previous",
             "Previous"},
            {"button.next",
             "Next"},
            {"button.submit",
             "Submit"},
            {"button.apply",
             "Apply"},
            {"button.modify",
             "Modify"},
            {"button.update",
             "Update"},
            {"button.select",
             "Select"},
            {"button.cancel",
             "Cancel"},
            {"button.finish",
             "Finish"},
            {"button.close",
             "Close"},
            {"button.ok",
             "OK"},
            {"button.go",
             "GO"},
            {"button.Yes",
             "Yes"},
            {"button.No",
             "No"},
            {"button.finish",
             "Finish"},
            {"button.save",
             "Save"},
            {"button.return",
             "Return"},

            {"caption.type",
             "Type"},
            {"caption.name",
             "Name"},
            {"caption.description",
             "Description"},
            {"caption.modified",
             "Modified On"},
            {"caption.tools",
             "Tools"},

            {"dbo.default.view.title",
             "View of"},
            {"dbo.default.read-only.view.title",
             "Readonly view of "},

            // data types
            {"data.type.string",
             "String"},
            {"data.type.integer",
             "Integer"},
            {"data.type.long",
             "Long"},
            {"data.type.boolean",
             "Boolean"},
            {"data.type.float",
             "Float"},
            {"data.type.double",
             "Double"},
            {"data.type.date",
             "Date"},

            // Search
            {"search.saved.user",
             "User"},
            {"search.saved.system",
             "System"},

            // labels
            {"render.html.panel.PropertyLineRenderer.labelRequired",
             "(required)"},

            {"general.new.folder",
             "New Folder"},
            {"general.new.page",
             "New Page"},
            {"general.new.link",
             "New Link"},
            {"general.new.content",
             "New File"},

            // password validation rules
            // each rule comprises 2 entries: the message itself and a shorter .desc wording
            // (%s is replaced with the configured value)

            {"password.too.short",
             "Minimum password length is %s"},
            {"password.too.short.desc",
             "minimum %s characters"},
            {"password.identical.chars",
             "The maximum number of identical sequential characters (aaa, bbb, etc) is %s"},
            {"password.identical.chars.desc",
             "maximum %s identical sequential characters"},
            {"password.max.length",
             "Maximum password length is %s"},
            {"password.max.length.desc",
             "maximum %s characters"},
            {"password.min.digits",
             "The minimum number of digits the password should contain is %s"},
            {"password.min.digits.desc",
             "minimum %s digits"},
            {"password.min.lowercase",
             "The minimum number of lowercase characters is %s"},
            {"password.min.lowercase.desc",
             "minimum %s lowercase characters"},
            {"password.min.special.chars",
             "The minimum number of special characters is %s"},
            {"password.min.special.chars.desc",
             "minimum %s special characters"},
            {"password.min.uppercase",
             "Minimum Number of Uppercase Characters is %s"},
            {"password.min.uppercase.desc",
             "minimum %s uppercase letters"},

            {"password.mix.case",
             "Your password must contain upper and lower case characters"},
            {"password.special.char",
             "Your password must contain at least one number or special character"},
            {"password.complexity.description",
             "Your password must contain"},

            // Javascript not available
            {"POP.013.0100",
             "You must enable JavaScript to use this site."},


           {"mws.maitenance.jms.connect",
            "Unable to connect JMS system"},
           {"mws.maitenance.jms.down",
            "JMS system is down"},
           {"mws.maitenance.jms.not.configured",
            "JMS configuration is not available. See the product documentation for information how to configure JMS."},
           {"mws.maitenance.paused.mode",
            "MWS was set in Maintenance Mode"}
        };
    }

}
