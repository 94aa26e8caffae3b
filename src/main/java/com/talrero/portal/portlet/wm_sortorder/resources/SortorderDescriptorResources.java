/*
 * Supplies the portlet's descriptor text: title, short title, category and description, plus the
 * labels and editor settings for three preferences. These are the target folder, the finish URL
 * used after Apply and the cancel URL. Group, layout and method labels close the list. Most editor
 * parameters are empty strings or fixed flags.
 */
package com.talrero.portal.portlet.wm_sortorder.resources;

import java.util.ListResourceBundle;

/**
 * ListResourceBundle answers key lookups from the pairs that getContents returns.
 */
public class SortorderDescriptorResources extends ListResourceBundle {
/**
 * A public no-argument constructor lets ResourceBundle.getBundle create this class-based bundle by
 * reflection.
 */
public SortorderDescriptorResources() {}

// LOCALIZE THIS
protected Object[][] getContents() {
  // The target editor must hold a non-empty value, as its regexp requires at least one character.
  // It selects a single folder-type item, starting from the listed roots. The key target matches
  // SortOrder.PROPERTY_TARGET, and the method label SetOrder matches SortOrder's SetOrder method.
  return new Object[][] {
	  { "javax.portlet.title", "Allows user to specify a custom ordering for items in a folder." },
	  { "javax.portlet.short-title", "Sort Order" },
	  { "javax.portlet.category", "Page Authoring" },
	  { "javax.portlet.description", "Sort Order: Allows user to specify a custom ordering for items in a folder." },
	  
	  { "javax.portlet.preference.name.target", "Target Folder" },
	  { "javax.portlet.preference.description.target", "" },
	  { "javax.portlet.preference.value.target", "" },
	  { "javax.portlet.preference.propertyeditor.param.target.validationRegexp", "^.+$" },
	  { "javax.portlet.preference.propertyeditor.param.target.displayAliasButton", "true" },
	  { "javax.portlet.preference.propertyeditor.param.target.xtypes", "" },
	  { "javax.portlet.preference.propertyeditor.param.target.multiple", "false" },
	  { "javax.portlet.preference.propertyeditor.param.target.availableStart", "" },
	  { "javax.portlet.preference.propertyeditor.param.target.disabled", "false" },
	  { "javax.portlet.preference.propertyeditor.param.target.onchange", "" },
	  { "javax.portlet.preference.propertyeditor.param.target.selectable", "" },
	  { "javax.portlet.preference.propertyeditor.param.target.validationRegexpMsg", "Must select a folder" },
	  { "javax.portlet.preference.propertyeditor.param.target.basetypes", "folder" },
	  { "javax.portlet.preference.propertyeditor.param.target.roots", "folder.root,folder.public,user.current.home" },
	  { "javax.portlet.preference.propertyeditor.param.target.unselectable", "" },
	  { "javax.portlet.preference.propertyeditor.param.target.style", "medium" },
	  
	  { "javax.portlet.preference.name._finishUrl", "Apply Order finish URL" },
	  { "javax.portlet.preference.description._finishUrl", "" },
	  { "javax.portlet.preference.value._finishUrl", "" },
	  { "javax.portlet.preference.propertyeditor.param._finishUrl.validationRegexpMsg", "" },
	  { "javax.portlet.preference.propertyeditor.param._finishUrl.validationRegexp", "" },
	  { "javax.portlet.preference.propertyeditor.param._finishUrl.onkeypress", "" },
	  { "javax.portlet.preference.propertyeditor.param._finishUrl.onselect", "" }, 
	  { "javax.portlet.preference.propertyeditor.param._finishUrl.disabled", "false" }, 
	  { "javax.portlet.preference.propertyeditor.param._finishUrl.onfocus", "" }, 
	  { "javax.portlet.preference.propertyeditor.param._finishUrl.style", "medium" }, 
	  { "javax.portlet.preference.propertyeditor.param._finishUrl.onenter", "" }, 
	  { "javax.portlet.preference.propertyeditor.param._finishUrl.onblur", "" }, 
	  { "javax.portlet.preference.propertyeditor.param._finishUrl.onchange", "" },
	  
	  { "javax.portlet.preference.name._cancelUrl", "Cancel URL" },
	  { "javax.portlet.preference.description._cancelUrl", "" },
	  { "javax.portlet.preference.value._cancelUrl", "" },
	  { "javax.portlet.preference.propertyeditor.param._cancelUrl.validationRegexpMsg", "" },
	  { "javax.portlet.preference.propertyeditor.param._cancelUrl.validationRegexp", "" },
	  { "javax.portlet.preference.propertyeditor.param._cancelUrl.onkeypress", "" },
	  { "javax.portlet.preference.propertyeditor.param._cancelUrl.onselect", "" }, 
	  { "javax.portlet.preference.propertyeditor.param._cancelUrl.disabled", "false" }, 
	  { "javax.portlet.preference.propertyeditor.param._cancelUrl.onfocus", "" }, 
	  { "javax.portlet.preference.propertyeditor.param._cancelUrl.style", "medium" }, 
	  { "javax.portlet.preference.propertyeditor.param._cancelUrl.onenter", "" }, 
	  { "javax.portlet.preference.propertyeditor.param._cancelUrl.onblur", "" }, 
	  { "javax.portlet.preference.propertyeditor.param._cancelUrl.onchange", "" },
	  
	  { "javax.portlet.group.name.data", "Data" },
	  { "javax.portlet.group.name.behaviour", "Behaviour" },
	  { "javax.portlet.layout.name.widget", "Set Order" },
	  { "javax.portlet.method.name.SetOrder", "Set Order" },
      { "javax.portlet.method.name.cancel", "cancel" }
  };
}
}
