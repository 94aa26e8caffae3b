/*
 * Typed option names for a search context: each key pairs a name with the Class of its value.
 * TE_SearchKeys holds the fixed keys of the task engine as shared constants.
 */
package com.talrero.portal.service.task;

/**
 * A typed key of a {@link SearchContext}; the type is checked when a value is read.
 */
public class SearchKey<T>
{
	private final String name;
	/**
	 * Keeps T at runtime, since the generic parameter alone is erased; getType hands it out for
	 * casts or checks.
	 */
	private final Class<T> type;

	public SearchKey(String name, Class<T> type)
	{
		this.name = name;
		this.type = type;
	}

	public Class<T> getType()
	{
		return type;
	}

	/**
	 * Only the name forms the string; equals is not overridden, so two keys with the same name are
	 * still different objects.
	 */
	@Override
	public String toString()
	{
		return name;
	}

	/**
	 * The search options of the task engine.
	 */
	public static final class TE_SearchKeys
	{
		public static final SearchKey<Boolean> INCLUDE_BUSINESS_DATA = new SearchKey<Boolean>("includeBusinessData", Boolean.class);
		public static final SearchKey<Boolean> USER_TASKS = new SearchKey<Boolean>("userTasks", Boolean.class);
		public static final SearchKey<Integer[]> PRINCIPAL_IDS = new SearchKey<Integer[]>("principalIDs", Integer[].class);
		public static final SearchKey<Boolean> INCLUDE_ROLES = new SearchKey<Boolean>("includeRoles", Boolean.class);
		public static final SearchKey<Boolean> TAG_SEARCH = new SearchKey<Boolean>("tagSearch", Boolean.class);
		public static final SearchKey<String> INBOX_TYPE = new SearchKey<String>("inboxType", String.class);
		public static final SearchKey<Boolean> LAZY_FETCH = new SearchKey<Boolean>("lazyFetch", Boolean.class);
		public static final SearchKey<Boolean> isASC = new SearchKey<Boolean>("isASC", Boolean.class);

		/**
		 * Private so that the holder of constants is never instantiated.
		 */
		private TE_SearchKeys()
		{
		}
	}
}
