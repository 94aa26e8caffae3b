package com.talrero.common.search.form;

/**
 * Represents a field with a value that can be used to restrict results in a
 * search form.  May have an associated operator and a list of results where
 * filtering would make sense (i.e. a list of CallTypes, say).
 *
 */
public interface IFilterableFieldInfo extends IDisplayFieldInfo {
	/**
	 * Operators and allowed values are offered as display infos, so each carries both a key and a
	 * label.
	 */
	public IDisplayFieldInfo[] getOperators();
	public IDisplayFieldInfo[] getPossibleValues();
}
