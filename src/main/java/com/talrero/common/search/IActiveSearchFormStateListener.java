/*
 * Callback that receives an IActiveSearchFormState when the active search form state changes.
 */
package com.talrero.common.search;

import com.talrero.common.search.form.IActiveSearchFormState;

public interface IActiveSearchFormStateListener {

	public void activeSearchFormStateChange(IActiveSearchFormState pActiveSearchFormState);

}
