package com.talrero.common.search.form;

/**
 * Read-only view of the values a user has currently entered on a search form.
 */
public interface IActiveSearchFormState {

	/**
	 * Free-text keywords currently entered on the form.
	 */
	public abstract String getKeywordsValue();

	/**
	 * Return the refine field value for a search form. When fields are similar, i.e. use record name, that field,
	 * whether it appears in records or calls may be returned.  Having a specific result may be mandatory but often it
	 * is being used for automatic filling/pre-populating forms.
	 *
	 * @param pKey name of the refine field
	 * @return value of the refine field
	 */
	public abstract String getRefineFieldValue(String pKey);

	/**
	 * Return the value of a field that is filtered in a search form. When fields are similar, i.e. use record name, that field,
	 * whether it appears in records or calls may be returned.  Having a specific result may be mandatory but often it
	 * is being used for automatic filling/pre-populating forms.
	 *
	 * @param pKey name of the filter field
	 * @return value of the filter field
	 */
	public abstract String getFilterFieldValue(String pKey);

	/**
	 * Operator chosen for the filter field named by pKey, paired with getFilterFieldValue.
	 */
	public abstract String getFilterFieldOperation(String pKey);
}
