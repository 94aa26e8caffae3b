package com.talrero.rtl.script.jsp.runtime;

/**
 * The poolable tag.
 */
public interface IPoolableTag
{
	/**
	 * Set the pool object of this tag.
	 * @param pool the tag pool instance
	 */
	void setTagPool(Object pool);

	/**
	 * Returns the pool object of this tag.
	 * @return the pool instance
	 */
	Object getTagPool();

}
