package com.talrero.common.search.form;

/**
 * Represents information described for a search field (mostly used for
 * databases). See IFilterableFieldInfo and IRefineableFieldInfo for more information.
 *
 */
public interface IDisplayFieldInfo {
	/**
	 * Internal field key, as opposed to the label shown to users from getDisplayName.
	 */
	public String getFieldName();
	public String getDisplayName();
}
