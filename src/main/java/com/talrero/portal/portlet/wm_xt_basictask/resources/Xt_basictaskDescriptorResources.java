/*
 * Supplies English labels, values and property-editor settings for a task type portlet with
 * seventeen preferences, from name and description through priority and versionNumber, plus names
 * for two groups, General and Location. Every preference uses one key layout:
 * javax.portlet.preference.name, .description and .value followed by the preference name, then
 * javax.portlet.preference.propertyeditor.param.<preference>.<setting> for its editor settings.
 * ListResourceBundle calls getContents once per instance and caches the resulting lookup; String
 * entries are read with getString and the two taskStatus String[] entries with getStringArray.
 */
package com.talrero.portal.portlet.wm_xt_basictask.resources;

import java.util.ListResourceBundle;

/**
 * Five preferences carry a non-empty validationRegexp paired with a message. Taken as whole-value
 * matches, name needs one non-whitespace character followed by 0 to 99 more, so 1 to 100
 * characters, and "  x" fails on its leading space; description allows 0 to 255 characters, so
 * empty passes; parentID's ".+" needs at least one character, so an empty value gets the
 * select-a-parent-folder message; priority and versionNumber accept an empty value or an optional
 * minus sign with 1 to 10 digits, so "-42" passes while "+5" or an 11-digit number fails.
 */
public class Xt_basictaskDescriptorResources extends ListResourceBundle {

	/**
	 * ResourceBundle.getBundle creates the bundle reflectively, which needs this class and its
	 * no-argument constructor to be public. The class name has no locale suffix, so it is the base
	 * bundle that lookups for any locale fall back to when no localized variant exists.
	 */
	public Xt_basictaskDescriptorResources() {}

	/**
	 * Each row is a key and a value; ListResourceBundle throws NullPointerException if either is
	 * null, and if a key appears twice the later row replaces the earlier one in its lookup map. A
	 * row whose value is an empty string still makes its key present, so getString returns that
	 * string instead of throwing MissingResourceException. Every value is a String except the two
	 * taskStatus arrays, and calling getString on those throws ClassCastException.
	 */
	protected Object[][] getContents() {
		// taskStatus.values and taskStatus.titles pair by position: 0 New, 1 Active, 3 Completed,
		// 6 Escalated, 5 Cancelled, 4 Error, so the values are not in numeric order and reordering
		// or inserting in one array alone relabels statuses. createdBy, lastModifiedBy,
		// lastAcceptedBy and acceptedByList share basetypes user,group,role and root
		// /directory/directory.system.root, while taskDefinitionURI and distributionRuleURI use
		// root folder.root and are the only two with displayAliasButton true. createdDate and
		// lastModifiedDate share the pattern yyyy-MM-dd HH:mm.
		return new Object[][] {
		{"javax.portlet.title","Task type"}, // English
		{"javax.portlet.short-title","Task type"}, // English
		{"javax.portlet.category","Dynamic Business Objects"}, // English
		{"javax.portlet.description","Task type: Task type"}, // English
		{"javax.portlet.preference.name.name","Name"}, // English
		{"javax.portlet.preference.description.name",""}, // English
		{"javax.portlet.preference.value.name",""}, // English
		{"javax.portlet.preference.propertyeditor.param.name.validationRegexp","[^\\s][^\\v]{0,99}"}, // English
		{"javax.portlet.preference.propertyeditor.param.name.validationRegexpMsg","Name cannot be empty or longer than 100 characters."}, // English
		{"javax.portlet.preference.name.description","Description"}, // English
		{"javax.portlet.preference.description.description",""}, // English
		{"javax.portlet.preference.value.description",""}, // English
		{"javax.portlet.preference.propertyeditor.param.description.validationRegexp","[^\\v]{0,255}"}, // English
		{"javax.portlet.preference.propertyeditor.param.description.validationRegexpMsg","Description cannot be longer than 255 characters."}, // English
		{"javax.portlet.preference.name.keywords","Keywords"}, // English
		{"javax.portlet.preference.description.keywords","(separate keywords with commas)"}, // English
		{"javax.portlet.preference.value.keywords",""}, // English
		{"javax.portlet.preference.name.parentID","Parent"}, // English
		{"javax.portlet.preference.description.parentID",""}, // English
		{"javax.portlet.preference.value.parentID",""}, // English
		{"javax.portlet.preference.propertyeditor.param.parentID.validationRegexp",".+"}, // English
		{"javax.portlet.preference.propertyeditor.param.parentID.validationRegexpMsg","Please select a parent folder in which to publish."}, // English
		{"javax.portlet.preference.name.taskDefinitionURI","Task Definition"}, // English
		{"javax.portlet.preference.description.taskDefinitionURI",""}, // English
		{"javax.portlet.preference.value.taskDefinitionURI",""}, // English
		{"javax.portlet.preference.propertyeditor.param.taskDefinitionURI.validationRegexp",""}, // English
		{"javax.portlet.preference.propertyeditor.param.taskDefinitionURI.displayAliasButton","true"}, // English
		{"javax.portlet.preference.propertyeditor.param.taskDefinitionURI.xtypes",""}, // English
		{"javax.portlet.preference.propertyeditor.param.taskDefinitionURI.multiple","false"}, // English
		{"javax.portlet.preference.propertyeditor.param.taskDefinitionURI.availableStart",""}, // English
		{"javax.portlet.preference.propertyeditor.param.taskDefinitionURI.disabled","false"}, // English
		{"javax.portlet.preference.propertyeditor.param.taskDefinitionURI.onchange",""}, // English
		{"javax.portlet.preference.propertyeditor.param.taskDefinitionURI.selectable",""}, // English
		{"javax.portlet.preference.propertyeditor.param.taskDefinitionURI.validationRegexpMsg",""}, // English
		{"javax.portlet.preference.propertyeditor.param.taskDefinitionURI.basetypes",""}, // English
		{"javax.portlet.preference.propertyeditor.param.taskDefinitionURI.roots","folder.root"}, // English
		{"javax.portlet.preference.propertyeditor.param.taskDefinitionURI.unselectable",""}, // English
		{"javax.portlet.preference.propertyeditor.param.taskDefinitionURI.style","medium"}, // English
		{"javax.portlet.preference.name.externalID","External ID"}, // English
		{"javax.portlet.preference.description.externalID",""}, // English
		{"javax.portlet.preference.value.externalID",""}, // English
		{"javax.portlet.preference.propertyeditor.param.externalID.validationRegexpMsg",""}, // English
		{"javax.portlet.preference.propertyeditor.param.externalID.validationRegexp",""}, // English
		{"javax.portlet.preference.propertyeditor.param.externalID.onkeypress",""}, // English
		{"javax.portlet.preference.propertyeditor.param.externalID.onselect",""}, // English
		{"javax.portlet.preference.propertyeditor.param.externalID.disabled","false"}, // English
		{"javax.portlet.preference.propertyeditor.param.externalID.onfocus",""}, // English
		{"javax.portlet.preference.propertyeditor.param.externalID.style","medium"}, // English
		{"javax.portlet.preference.propertyeditor.param.externalID.onenter",""}, // English
		{"javax.portlet.preference.propertyeditor.param.externalID.onblur",""}, // English
		{"javax.portlet.preference.propertyeditor.param.externalID.onchange",""}, // English
		{"javax.portlet.preference.name.isRunning","Is Running"}, // English
		{"javax.portlet.preference.description.isRunning",""}, // English
		{"javax.portlet.preference.value.isRunning",""}, // English
		{"javax.portlet.preference.propertyeditor.param.isRunning.validationRegexpMsg",""}, // English
		{"javax.portlet.preference.propertyeditor.param.isRunning.validationRegexp",""}, // English
		{"javax.portlet.preference.propertyeditor.param.isRunning.disabled","false"}, // English
		{"javax.portlet.preference.propertyeditor.param.isRunning.onclick",""}, // English
		{"javax.portlet.preference.propertyeditor.param.isRunning.style","none"}, // English
		{"javax.portlet.preference.propertyeditor.param.isRunning.onchange",""}, // English
		{"javax.portlet.preference.name.taskStatus","Status"}, // English
		{"javax.portlet.preference.description.taskStatus",""}, // English
		{"javax.portlet.preference.value.taskStatus",""}, // English
		{"javax.portlet.preference.propertyeditor.param.taskStatus.validationRegexpMsg",""}, // English
		{"javax.portlet.preference.propertyeditor.param.taskStatus.validationRegexp",""}, // English
		{"javax.portlet.preference.propertyeditor.param.taskStatus.other","false"}, // English
		{"javax.portlet.preference.propertyeditor.param.taskStatus.styles",""}, // English
		{"javax.portlet.preference.propertyeditor.param.taskStatus.values",new String[]{"0","1","3","6","5","4"}}, // English
		{"javax.portlet.preference.propertyeditor.param.taskStatus.disabled","false"}, // English
		{"javax.portlet.preference.propertyeditor.param.taskStatus.style","medium"}, // English
		{"javax.portlet.preference.propertyeditor.param.taskStatus.size",""}, // English
		{"javax.portlet.preference.propertyeditor.param.taskStatus.onchange",""}, // English
		{"javax.portlet.preference.propertyeditor.param.taskStatus.titles",new String[]{"New","Active","Completed","Escalated","Cancelled","Error"}}, // English
		{"javax.portlet.preference.name.createdDate","Created Date"}, // English
		{"javax.portlet.preference.description.createdDate",""}, // English
		{"javax.portlet.preference.value.createdDate",""}, // English
		{"javax.portlet.preference.propertyeditor.param.createdDate.validationRegexpMsg",""}, // English
		{"javax.portlet.preference.propertyeditor.param.createdDate.validationRegexp",""}, // English
		{"javax.portlet.preference.propertyeditor.param.createdDate.defaultValue",""}, // English
		{"javax.portlet.preference.propertyeditor.param.createdDate.disabled","false"}, // English
		{"javax.portlet.preference.propertyeditor.param.createdDate.style","medium"}, // English
		{"javax.portlet.preference.propertyeditor.param.createdDate.pattern","yyyy-MM-dd HH:mm"}, // English
		{"javax.portlet.preference.propertyeditor.param.createdDate.allowManual","true"}, // English
		{"javax.portlet.preference.propertyeditor.param.createdDate.onchange",""}, // English
		{"javax.portlet.preference.name.createdBy","Created By"}, // English
		{"javax.portlet.preference.description.createdBy",""}, // English
		{"javax.portlet.preference.value.createdBy",""}, // English
		{"javax.portlet.preference.propertyeditor.param.createdBy.validationRegexp",""}, // English
		{"javax.portlet.preference.propertyeditor.param.createdBy.displayAliasButton","false"}, // English
		{"javax.portlet.preference.propertyeditor.param.createdBy.xtypes",""}, // English
		{"javax.portlet.preference.propertyeditor.param.createdBy.multiple","false"}, // English
		{"javax.portlet.preference.propertyeditor.param.createdBy.availableStart",""}, // English
		{"javax.portlet.preference.propertyeditor.param.createdBy.disabled","false"}, // English
		{"javax.portlet.preference.propertyeditor.param.createdBy.onchange",""}, // English
		{"javax.portlet.preference.propertyeditor.param.createdBy.selectable",""}, // English
		{"javax.portlet.preference.propertyeditor.param.createdBy.validationRegexpMsg",""}, // English
		{"javax.portlet.preference.propertyeditor.param.createdBy.basetypes","user,group,role"}, // English
		{"javax.portlet.preference.propertyeditor.param.createdBy.roots","/directory/directory.system.root"}, // English
		{"javax.portlet.preference.propertyeditor.param.createdBy.unselectable",""}, // English
		{"javax.portlet.preference.propertyeditor.param.createdBy.style","medium"}, // English
		{"javax.portlet.preference.name.lastModifiedDate","Last Modified"}, // English
		{"javax.portlet.preference.description.lastModifiedDate",""}, // English
		{"javax.portlet.preference.value.lastModifiedDate",""}, // English
		{"javax.portlet.preference.propertyeditor.param.lastModifiedDate.validationRegexpMsg",""}, // English
		{"javax.portlet.preference.propertyeditor.param.lastModifiedDate.validationRegexp",""}, // English
		{"javax.portlet.preference.propertyeditor.param.lastModifiedDate.defaultValue",""}, // English
		{"javax.portlet.preference.propertyeditor.param.lastModifiedDate.disabled","false"}, // English
		{"javax.portlet.preference.propertyeditor.param.lastModifiedDate.style","medium"}, // English
		{"javax.portlet.preference.propertyeditor.param.lastModifiedDate.pattern","yyyy-MM-dd HH:mm"}, // English
		{"javax.portlet.preference.propertyeditor.param.lastModifiedDate.allowManual","true"}, // English
		{"javax.portlet.preference.propertyeditor.param.lastModifiedDate.onchange",""}, // English
		{"javax.portlet.preference.name.lastModifiedBy","Last Modified By"}, // English
		{"javax.portlet.preference.description.lastModifiedBy",""}, // English
		{"javax.portlet.preference.value.lastModifiedBy",""}, // English
		{"javax.portlet.preference.propertyeditor.param.lastModifiedBy.validationRegexp",""}, // English
		{"javax.portlet.preference.propertyeditor.param.lastModifiedBy.displayAliasButton","false"}, // English
		{"javax.portlet.preference.propertyeditor.param.lastModifiedBy.xtypes",""}, // English
		{"javax.portlet.preference.propertyeditor.param.lastModifiedBy.multiple","false"}, // English
		{"javax.portlet.preference.propertyeditor.param.lastModifiedBy.availableStart",""}, // English
		{"javax.portlet.preference.propertyeditor.param.lastModifiedBy.disabled","false"}, // English
		{"javax.portlet.preference.propertyeditor.param.lastModifiedBy.onchange",""}, // English
		{"javax.portlet.preference.propertyeditor.param.lastModifiedBy.selectable",""}, // English
		{"javax.portlet.preference.propertyeditor.param.lastModifiedBy.validationRegexpMsg",""}, // English
		{"javax.portlet.preference.propertyeditor.param.lastModifiedBy.basetypes","user,group,role"}, // English
		{"javax.portlet.preference.propertyeditor.param.lastModifiedBy.roots","/directory/directory.system.root"}, // English
		{"javax.portlet.preference.propertyeditor.param.lastModifiedBy.unselectable",""}, // English
		{"javax.portlet.preference.propertyeditor.param.lastModifiedBy.style","medium"}, // English
		{"javax.portlet.preference.name.lastAcceptedBy","Last Accepted By"}, // English
		{"javax.portlet.preference.description.lastAcceptedBy",""}, // English
		{"javax.portlet.preference.value.lastAcceptedBy",""}, // English
		{"javax.portlet.preference.propertyeditor.param.lastAcceptedBy.validationRegexp",""}, // English
		{"javax.portlet.preference.propertyeditor.param.lastAcceptedBy.displayAliasButton","false"}, // English
		{"javax.portlet.preference.propertyeditor.param.lastAcceptedBy.xtypes",""}, // English
		{"javax.portlet.preference.propertyeditor.param.lastAcceptedBy.multiple","false"}, // English
		{"javax.portlet.preference.propertyeditor.param.lastAcceptedBy.availableStart",""}, // English
		{"javax.portlet.preference.propertyeditor.param.lastAcceptedBy.disabled","false"}, // English
		{"javax.portlet.preference.propertyeditor.param.lastAcceptedBy.onchange",""}, // English
		{"javax.portlet.preference.propertyeditor.param.lastAcceptedBy.selectable",""}, // English
		{"javax.portlet.preference.propertyeditor.param.lastAcceptedBy.validationRegexpMsg",""}, // English
		{"javax.portlet.preference.propertyeditor.param.lastAcceptedBy.basetypes","user,group,role"}, // English
		{"javax.portlet.preference.propertyeditor.param.lastAcceptedBy.roots","/directory/directory.system.root"}, // English
		{"javax.portlet.preference.propertyeditor.param.lastAcceptedBy.unselectable",""}, // English
		{"javax.portlet.preference.propertyeditor.param.lastAcceptedBy.style","medium"}, // English
		{"javax.portlet.preference.name.acceptedByList","Accepted By"}, // English
		{"javax.portlet.preference.description.acceptedByList",""}, // English
		{"javax.portlet.preference.value.acceptedByList",""}, // English
		{"javax.portlet.preference.propertyeditor.param.acceptedByList.validationRegexp",""}, // English
		{"javax.portlet.preference.propertyeditor.param.acceptedByList.displayAliasButton","false"}, // English
		{"javax.portlet.preference.propertyeditor.param.acceptedByList.showOrder","false"}, // English
		{"javax.portlet.preference.propertyeditor.param.acceptedByList.xtypes",""}, // English
		{"javax.portlet.preference.propertyeditor.param.acceptedByList.availableStart",""}, // English
		{"javax.portlet.preference.propertyeditor.param.acceptedByList.disabled","false"}, // English
		{"javax.portlet.preference.propertyeditor.param.acceptedByList.onchange",""}, // English
		{"javax.portlet.preference.propertyeditor.param.acceptedByList.selectable",""}, // English
		{"javax.portlet.preference.propertyeditor.param.acceptedByList.validationRegexpMsg",""}, // English
		{"javax.portlet.preference.propertyeditor.param.acceptedByList.basetypes","user,group,role"}, // English
		{"javax.portlet.preference.propertyeditor.param.acceptedByList.roots","/directory/directory.system.root"}, // English
		{"javax.portlet.preference.propertyeditor.param.acceptedByList.unselectable",""}, // English
		{"javax.portlet.preference.propertyeditor.param.acceptedByList.size",""}, // English
		{"javax.portlet.preference.name.priority","Priority"}, // English
		{"javax.portlet.preference.description.priority",""}, // English
		{"javax.portlet.preference.value.priority",""}, // English
		{"javax.portlet.preference.propertyeditor.param.priority.validationRegexpMsg","Value must be an integer"}, // English
		{"javax.portlet.preference.propertyeditor.param.priority.validationRegexp","(^$)|(^-?\\d{1,10}$)"}, // English
		{"javax.portlet.preference.propertyeditor.param.priority.onkeypress",""}, // English
		{"javax.portlet.preference.propertyeditor.param.priority.onselect",""}, // English
		{"javax.portlet.preference.propertyeditor.param.priority.disabled","false"}, // English
		{"javax.portlet.preference.propertyeditor.param.priority.onfocus",""}, // English
		{"javax.portlet.preference.propertyeditor.param.priority.style","medium"}, // English
		{"javax.portlet.preference.propertyeditor.param.priority.onenter",""}, // English
		{"javax.portlet.preference.propertyeditor.param.priority.onblur",""}, // English
		{"javax.portlet.preference.propertyeditor.param.priority.onchange",""}, // English
		{"javax.portlet.preference.name.distributionRuleURI","Distribution Rule"}, // English
		{"javax.portlet.preference.description.distributionRuleURI",""}, // English
		{"javax.portlet.preference.value.distributionRuleURI",""}, // English
		{"javax.portlet.preference.propertyeditor.param.distributionRuleURI.validationRegexp",""}, // English
		{"javax.portlet.preference.propertyeditor.param.distributionRuleURI.displayAliasButton","true"}, // English
		{"javax.portlet.preference.propertyeditor.param.distributionRuleURI.xtypes",""}, // English
		{"javax.portlet.preference.propertyeditor.param.distributionRuleURI.multiple","false"}, // English
		{"javax.portlet.preference.propertyeditor.param.distributionRuleURI.availableStart",""}, // English
		{"javax.portlet.preference.propertyeditor.param.distributionRuleURI.disabled","false"}, // English
		{"javax.portlet.preference.propertyeditor.param.distributionRuleURI.onchange",""}, // English
		{"javax.portlet.preference.propertyeditor.param.distributionRuleURI.selectable",""}, // English
		{"javax.portlet.preference.propertyeditor.param.distributionRuleURI.validationRegexpMsg",""}, // English
		{"javax.portlet.preference.propertyeditor.param.distributionRuleURI.basetypes",""}, // English
		{"javax.portlet.preference.propertyeditor.param.distributionRuleURI.roots","folder.root"}, // English
		{"javax.portlet.preference.propertyeditor.param.distributionRuleURI.unselectable",""}, // English
		{"javax.portlet.preference.propertyeditor.param.distributionRuleURI.style","medium"}, // English
		{"javax.portlet.preference.name.versionNumber","Version Number"}, // English
		{"javax.portlet.preference.description.versionNumber",""}, // English
		{"javax.portlet.preference.value.versionNumber",""}, // English
		{"javax.portlet.preference.propertyeditor.param.versionNumber.validationRegexpMsg","Value must be an integer"}, // English
		{"javax.portlet.preference.propertyeditor.param.versionNumber.validationRegexp","(^$)|(^-?\\d{1,10}$)"}, // English
		{"javax.portlet.preference.propertyeditor.param.versionNumber.onkeypress",""}, // English
		{"javax.portlet.preference.propertyeditor.param.versionNumber.onselect",""}, // English
		{"javax.portlet.preference.propertyeditor.param.versionNumber.disabled","false"}, // English
		{"javax.portlet.preference.propertyeditor.param.versionNumber.onfocus",""}, // English
		{"javax.portlet.preference.propertyeditor.param.versionNumber.style","medium"}, // English
		{"javax.portlet.preference.propertyeditor.param.versionNumber.onenter",""}, // English
		{"javax.portlet.preference.propertyeditor.param.versionNumber.onblur",""}, // English
		{"javax.portlet.preference.propertyeditor.param.versionNumber.onchange",""}, // English
		{"javax.portlet.group.name.general","General"}, // English
		{"javax.portlet.group.name.location","Location"} // English
		};
	}
}
