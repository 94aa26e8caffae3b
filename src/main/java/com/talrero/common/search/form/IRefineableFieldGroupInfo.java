package com.talrero.common.search.form;

/**
 * Represents a field group to be used for refining results.  When only a
 * limited subset of fields will be used to refine a result similar to a key
 * word, these fields should appear in search forms.  When mutually exclusive
 * sets of fields should be used to refine the search, a limited number should
 * be placed for view, and assocatied field groupings should be placed in a
 * refine field group.
 *
 */
public interface IRefineableFieldGroupInfo extends IRefineableFieldInfo {
	/**
	 * Specify a list of child refineable field descriptions for this field group/association pairing.
	 *
	 * @param pFields array of IRefineableFieldInfo objects for child
	 */
	public void setChildRefineFields(IRefineableFieldInfo[] pFields);

	/**
	 * Return a list of child refineable field descriptions for this field group/association pairing if available. Null
	 * does not infer that a value is not set.
	 *
	 * @return null or non-null array of pairings child refineable field descriptions.
	 */
	public IRefineableFieldInfo[] getChildRefineFields();
}
