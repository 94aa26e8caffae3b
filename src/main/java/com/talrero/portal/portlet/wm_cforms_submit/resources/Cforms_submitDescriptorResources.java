/*
 * Supplies the descriptor text for the Composite Forms Submit portlet as a ListResourceBundle
 * keyed by javax.portlet names. It holds the title, short title, category and description. It also
 * declares each preference with a display name, a description and a default value, and gives some
 * of them property-editor parameters. CFormsSubmitMechanics reads the resourceBundleClass,
 * finishResourceBundleKey and cancelResourceBundleKey preferences to decide whether
 * locale-specific button names stay enabled. finishName and cancelName match its PROP_NAMES. Group
 * and layout names close the table.
 */
package com.talrero.portal.portlet.wm_cforms_submit.resources;

import java.util.ListResourceBundle;

/**
 * Preference keys are javax.portlet.preference plus name, description or value, then the
 * preference name, so a new preference needs all three rows. Editor settings use
 * propertyeditor.param plus the preference name and the setting name.
 */
public class Cforms_submitDescriptorResources extends ListResourceBundle
{

	/**
	 * ListResourceBundle calls this once and caches the pairs in a map, so a repeated key would
	 * silently replace the earlier row rather than fail.
	 */
	protected Object[][] getContents()
	{
		// Almost every value is a String, but the finishHttpMethod values entry is a String array
		// listing GET and POST, and its default is GET. Reading that entry with getString would
		// throw ClassCastException, so it has to be fetched with getObject or getStringArray.
		// Empty strings stand for unset descriptions, defaults and validation settings. The three
		// bundle-related text fields share the same dhtml true and medium style settings.
		return new Object[][] {
				{ "javax.portlet.title", "Displays standard form submit buttons."},
				{ "javax.portlet.short-title", "Composite Forms Submit" },
				{ "javax.portlet.category", "Composite Forms" },
				{ "javax.portlet.description","Composite Forms Submit: Displays standard form submit buttons." },
				{ "javax.portlet.preference.name.finishName", "Submit Button Name" },
				{ "javax.portlet.preference.description.finishName", ""},
				{ "javax.portlet.preference.value.finishName", ""},
				{ "javax.portlet.preference.name.cancelName", "Cancel Button Name" },
				{ "javax.portlet.preference.description.cancelName", ""},
				{ "javax.portlet.preference.value.cancelName", ""},
				{ "javax.portlet.preference.name.finishUrlProperty", "Success URL" },
				{ "javax.portlet.preference.description.finishUrlProperty",""},
				{ "javax.portlet.preference.value.finishUrlProperty",""},
				{ "javax.portlet.preference.name.cancelUrlProperty", "Cancel URL" },
				{ "javax.portlet.preference.description.cancelUrlProperty",""},
				{ "javax.portlet.preference.value.cancelUrlProperty",""},
				{ "javax.portlet.preference.name.finishHttpMethod", "Finish HTTP Method" },
				{ "javax.portlet.preference.description.finishHttpMethod",""},
				{ "javax.portlet.preference.value.finishHttpMethod","GET"},
				{ "javax.portlet.preference.propertyeditor.param.finishHttpMethod.values", new String[]{ "GET","POST" } },
				{ "javax.portlet.preference.name.resourceBundleClass", "Resource Bundle Class Name" },
				{ "javax.portlet.preference.description.resourceBundleClass", ""},
				{ "javax.portlet.preference.value.resourceBundleClass",""},
				{ "javax.portlet.preference.propertyeditor.param.resourceBundleClass.validationRegexpMsg", ""},
				{ "javax.portlet.preference.propertyeditor.param.resourceBundleClass.validationRegexp", ""},
				{ "javax.portlet.preference.propertyeditor.param.resourceBundleClass.dhtml", "true" },
				{ "javax.portlet.preference.propertyeditor.param.resourceBundleClass.onkeypress", ""},
				{ "javax.portlet.preference.propertyeditor.param.resourceBundleClass.onselect", ""},
				{ "javax.portlet.preference.propertyeditor.param.resourceBundleClass.onfocus", ""},
				{ "javax.portlet.preference.propertyeditor.param.resourceBundleClass.style", "medium" },
				{ "javax.portlet.preference.propertyeditor.param.resourceBundleClass.onenter", ""},
				{ "javax.portlet.preference.propertyeditor.param.resourceBundleClass.onblur", ""},
				{ "javax.portlet.preference.propertyeditor.param.resourceBundleClass.onchange", ""},
				{ "javax.portlet.preference.name.finishResourceBundleKey", "Finish Name Resource Bundle Key"},
				{ "javax.portlet.preference.description.finishResourceBundleKey", ""},
				{ "javax.portlet.preference.value.finishResourceBundleKey",""},
				{ "javax.portlet.preference.propertyeditor.param.finishResourceBundleKey.validationRegexpMsg", ""},
				{ "javax.portlet.preference.propertyeditor.param.finishResourceBundleKey.validationRegexp", ""},
				{ "javax.portlet.preference.propertyeditor.param.finishResourceBundleKey.dhtml", "true" },
				{ "javax.portlet.preference.propertyeditor.param.finishResourceBundleKey.onkeypress", ""},
				{ "javax.portlet.preference.propertyeditor.param.finishResourceBundleKey.onselect", ""},
				{ "javax.portlet.preference.propertyeditor.param.finishResourceBundleKey.onfocus", ""},
				{ "javax.portlet.preference.propertyeditor.param.finishResourceBundleKey.style", "medium" },
				{ "javax.portlet.preference.propertyeditor.param.finishResourceBundleKey.onenter", ""},
				{ "javax.portlet.preference.propertyeditor.param.finishResourceBundleKey.onblur", ""},
				{ "javax.portlet.preference.propertyeditor.param.finishResourceBundleKey.onchange", ""},
				{ "javax.portlet.preference.name.cancelResourceBundleKey", "Cancel Name Resource Bundle Key"},
				{ "javax.portlet.preference.description.cancelResourceBundleKey", ""},
				{ "javax.portlet.preference.value.cancelResourceBundleKey",""},
				{ "javax.portlet.preference.propertyeditor.param.cancelResourceBundleKey.validationRegexpMsg", ""},
				{ "javax.portlet.preference.propertyeditor.param.cancelResourceBundleKey.validationRegexp", ""},
				{ "javax.portlet.preference.propertyeditor.param.cancelResourceBundleKey.dhtml", "true" },
				{ "javax.portlet.preference.propertyeditor.param.cancelResourceBundleKey.onkeypress", ""},
				{ "javax.portlet.preference.propertyeditor.param.cancelResourceBundleKey.onselect", ""},
				{ "javax.portlet.preference.propertyeditor.param.cancelResourceBundleKey.onfocus", ""},
				{ "javax.portlet.preference.propertyeditor.param.cancelResourceBundleKey.style", "medium" },
				{ "javax.portlet.preference.propertyeditor.param.cancelResourceBundleKey.onenter", ""},
				{ "javax.portlet.preference.propertyeditor.param.cancelResourceBundleKey.onblur", ""},
				{ "javax.portlet.preference.propertyeditor.param.cancelResourceBundleKey.onchange", ""},
				{ "javax.portlet.group.name.properties", "Properties" },
				{ "javax.portlet.group.name.readOnlyLocalizableText", "Readonly Localizable Text" },
				{ "javax.portlet.layout.name.default", "default" }
		};
	}

}
