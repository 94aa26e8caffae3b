/*
 * Holds a business context as five string fields and converts it to and from one ":"-delimited
 * string. Each field is run through encode before joining, which rewrites ":" as "\s" and "\" as
 * "\\". A field that itself holds ":"-separated entries, such as the audit contexts, therefore
 * survives as one token, and decode restores it when parsing. setBusinessContextFromString reads
 * fields by position and may rewrite the audit contexts through cleanPre61AuditContextStack when
 * the reserved field lacks the "IS_61" marker; generateBusinessContext always writes that marker.
 * The activation stack is kept encoded, newest entry first, and the push, pop and array methods
 * encode or decode entries at that boundary.
 */
package com.talrero.portal.service.task.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * BusinessContext class generates a BusinessContext String; the BusinessContext string stores the protocol prefix, the audit contexts, the
 * activation stack, a process section and a reserved section.
 */
public class BusinessContext
{
	public static final String IS_PREFIX = "wm6";
	public static final String IS_61_RESERVED = "IS_61";
	public static final String FIELD_SEPARATOR = ":";
	public static final String AUDIT_SEPARATOR = ":";
	public static final String ACTIVATION_SEPARATOR = ":";
	public static final String ACTIVATION_PREFIX = "wm6";
	public static final String SEPARATOR_CONVERT_CHAR = "\\s"; // converts the ":" audit context delimeter on ids
	public static final String SPECIAL_CHAR = "\\";
	public static final String SPECIAL_CONVERT_CHAR = "\\\\";

	protected String _protocol;
	protected String _activation_stack;
	protected String _audit_contexts;
	protected String _process_section;
	protected String _reserved;

	/**
	 * Paired by position with replace_pattern: encode maps each entry here to the replacement at
	 * the same index, and decode maps them back.
	 */
	public static String[] source_pattern = { FIELD_SEPARATOR, SPECIAL_CHAR };
	public static String[] replace_pattern = { SEPARATOR_CONVERT_CHAR, SPECIAL_CONVERT_CHAR };
	/**
	 * Zero arg constructor
	 */
	public BusinessContext()
	{
	}

	/**
	 * Does not call init, so any field absent from the input stays null, and all of them do for a
	 * null or empty input.
	 */
	public BusinessContext(String business_context)
	{
		setBusinessContextFromString(business_context);
	}

	public BusinessContext(BusinessContext business_context)
	{
		// init runs first, so any field the source lacks becomes an empty string rather than null;
		// a null source yields an all-empty context.
		init();
		if (business_context != null)
		{
			if (business_context._activation_stack != null)
				_activation_stack = new String(business_context._activation_stack);
			if (business_context._audit_contexts != null)
				_audit_contexts = new String(business_context._audit_contexts);
			if (business_context._protocol != null)
				_protocol = new String(business_context._protocol);
			if (business_context._process_section != null)
				_process_section = new String(business_context._process_section);
			if (business_context._reserved != null)
				_reserved = new String(business_context._reserved);
		}
	}

	void init()
	{
		_activation_stack = new String();
		_audit_contexts = new String();
		_protocol = new String();
		_process_section = new String();
		_reserved = new String();
	}

	public void setBusinessContextFromString(String business_context)
	{
		// Null or empty input leaves every field unchanged.
		if (business_context == null || business_context.length() == 0)
			return;
		// Input that does not start with the "wm6" prefix is ignored entirely.
		if (business_context.startsWith(IS_PREFIX))
		{
			// Fields are positional: protocol, audit contexts, activation stack, process section,
			// reserved. StringTokenizer returns no empty tokens, so an empty slot between two
			// separators holds no position and the later fields move up one.
			StringTokenizer tokenstring = new StringTokenizer(business_context, FIELD_SEPARATOR);
			if (tokenstring.hasMoreTokens())
				_protocol = decode(tokenstring.nextToken());
			if (tokenstring.hasMoreTokens())
				_audit_contexts = decode(tokenstring.nextToken());
			if (tokenstring.hasMoreTokens())
				_activation_stack = decode(tokenstring.nextToken());
			if (tokenstring.hasMoreTokens())
				_process_section = decode(tokenstring.nextToken());
			if (tokenstring.hasMoreTokens())
			{
				_reserved = decode(tokenstring.nextToken());
			}
			// Also runs when the input had fewer than five fields and _reserved was never set.
			if ((_reserved == null) || !_reserved.startsWith(IS_61_RESERVED))
			{
				cleanPre61AuditContextStack();
			}
		}
	}

	/**
	 * Cleans up an audit context stack that has no IS_61 reserved marker, keeping at most 3 audit contexts and dropping duplicated
	 * entries.
	 */
	protected void cleanPre61AuditContextStack()
	{
		String[] auditContextArray = getAuditContextArray();
		if (auditContextArray != null && auditContextArray.length > 0)
		{
			ArrayList<String> newStack = new ArrayList<String>(3);
			// Works on at most three entries, as getAuditContextArray stops after three kept
			// tokens. For example, "a:b:b" becomes "a:b:", "a:b:c" becomes "a:c:b:", and "x:x"
			// becomes "x:".
			if (auditContextArray.length == 1)
			{
				newStack.add(auditContextArray[0]);
			}
			else if (auditContextArray.length == 2)
			{
				if (auditContextArray[0].equals(auditContextArray[1]))
				{
					newStack.add(auditContextArray[0]);
				}
				else
				{
					newStack.add(auditContextArray[0]);
					newStack.add(auditContextArray[1]);
				}
			}
			else if (auditContextArray.length == 3)
			{
				if (auditContextArray[2].equals(auditContextArray[1]))
				{
					newStack.add(auditContextArray[0]);
					newStack.add(auditContextArray[1]);
				}
				else
				{
					newStack.add(auditContextArray[0]);
					newStack.add(auditContextArray[2]);
					newStack.add(auditContextArray[1]);
				}
			}
			if (newStack.size() > 0)
			{
				StringBuffer buffer = new StringBuffer();
				Iterator<String> it = newStack.iterator();
				while (it.hasNext())
				{
					buffer.append(it.next());
					// A separator follows every entry, including the last; StringTokenizer yields
					// no token after the trailing one, so reading is unaffected.
					buffer.append(AUDIT_SEPARATOR);
				}
				_audit_contexts = buffer.toString();
			}
		}
	}

	/**
	 * Writes prefix, audit contexts, activation stack, process section and reserved section, with
	 * no protocol field; "IS_61" is put before the reserved value unless it already starts with it,
	 * as a parsed one does.
	 */
	public String generateBusinessContext()
	{
		StringBuffer buffer = new StringBuffer(encode(IS_PREFIX));
		buffer.append(FIELD_SEPARATOR);
		// encode returns null for an empty field, and StringBuffer.append writes a null String as
		// the text "null". Empty fields therefore still fill their slot, and getAuditContextArray
		// skips such "null" tokens.
		buffer.append(encode(_audit_contexts));
		buffer.append(FIELD_SEPARATOR);
		buffer.append(encode(_activation_stack));
		buffer.append(FIELD_SEPARATOR);
		buffer.append(encode(_process_section));
		buffer.append(FIELD_SEPARATOR);
		buffer.append(encode(_reserved != null && _reserved.startsWith(IS_61_RESERVED) ? _reserved : IS_61_RESERVED + _reserved));
		String business_context = buffer.toString();
		return business_context;
	}

	/**
	 * Static peek that returns the decoded first entry of an encoded stack without changing it, or
	 * null for a null or empty stack.
	 */
	public static String getCurrentActivationFromStack(String activation_stack)
	{
		String current_activation = null;
		if (activation_stack == null || activation_stack.length() < 1)
			return current_activation;
		StringTokenizer tokenstring = new StringTokenizer(activation_stack, ACTIVATION_SEPARATOR);
		if (tokenstring.hasMoreTokens())
		{
			current_activation = decode(tokenstring.nextToken());
		}
		return current_activation;
	}

	public String pushActivation(String activation, boolean to_prefix)
	{
		String activation_to_add = activation;
		// Encoding happens before the prefix test, so the test and the stored entry both use the
		// encoded form.
		activation_to_add = encode(activation);
		// A null or empty activation leaves the stack unchanged and returns null.
		if (activation_to_add == null || activation_to_add.length() <= 0)
			return decode(activation_to_add);
		// Example: pushing "x" with to_prefix true onto stack "y" stores "wm6x:y" and returns
		// "wm6x".
		if (!activation_to_add.startsWith(ACTIVATION_PREFIX) && (to_prefix))
			activation_to_add = ACTIVATION_PREFIX + activation_to_add;

		if (_activation_stack == null || _activation_stack.length() < 1)
			_activation_stack = new String(activation_to_add);
		else
			_activation_stack = activation_to_add + ACTIVATION_SEPARATOR + _activation_stack;

		return decode(activation_to_add);
	}

	public String popActivation()
	{
		String pop_activation = null;
		if (_activation_stack == null || _activation_stack.length() <= 0)
			return pop_activation;
		// pop activation stack of ":" seperated values
		StringTokenizer tokenstring = new StringTokenizer(_activation_stack, ACTIVATION_SEPARATOR);
		// Pops only when more than one entry exists. A single-entry stack is left as it is and
		// null is returned, so the bottom entry is never removed here.
		if (tokenstring.countTokens() > 1)
		{
			pop_activation = tokenstring.nextToken();

			// copy activation stack less first activation
			String temp_string = new String(_activation_stack);
			int index = temp_string.indexOf(ACTIVATION_SEPARATOR);
			if (index > -1)
			{
				// Drops everything up to and including the first separator: "a:b:c" becomes "b:c",
				// and "a" is returned decoded.
				_activation_stack = new String(temp_string.substring(index + ACTIVATION_SEPARATOR.length()));
			}
		}
		return decode(pop_activation);
	}

	/**
	 * Converts a string array to an AuditContext string. Only 3 audit contexts are supported */
	public void setAuditContextStack(String[] audit_array)
	{
		if (audit_array == null || audit_array.length < 1)
			return;

		// Keeps the root (first), the parent (second to last) and the current (last) entry. A
		// two-element array has no parent and gives "a:null:b" (the "null" slot is skipped when
		// read), four elements give "a:c:d".
		String[] auditIDs = new String[3];
		int rootctx = 0;
		int parentctx = -1;
		int currctx = audit_array.length - 1;
		if (audit_array.length > 1)
			parentctx = audit_array.length - 2;

		// A null root entry is written as an empty string.
		if (audit_array[rootctx] == null)
			auditIDs[0] = "";
		else
			auditIDs[0] = audit_array[rootctx];

		if (parentctx >= 1)
		{
			if (audit_array[parentctx] == null)
				auditIDs[1] = "";
			else
				auditIDs[1] = audit_array[parentctx];
		}

		// For a one-element array currctx is 0, so both later slots stay null and the result is
		// "a:null:null".
		if (currctx >= 1)
		{
			if (audit_array[currctx] == null)
				auditIDs[2] = "";
			else
				auditIDs[2] = audit_array[currctx];
		}

		StringBuffer buffer = new StringBuffer(auditIDs[0]);
		buffer.append(AUDIT_SEPARATOR);

		buffer.append(auditIDs[1]);
		buffer.append(AUDIT_SEPARATOR);

		buffer.append(auditIDs[2]);

		_audit_contexts = buffer.toString();
		return;
	}

	public String[] getAuditContextArray()
	{
		// Returns null for an empty value, and also when every token is "null".
		if (_audit_contexts == null || _audit_contexts.length() < 1)
			return null;

		ArrayList<String> auditIds = new ArrayList<String>(3);
		StringTokenizer tokenstring = new StringTokenizer(_audit_contexts, AUDIT_SEPARATOR);
		if (tokenstring != null)
		{
			int i = 0;
			// i counts only kept entries, so "null" tokens do not use up one of the three slots;
			// tokens after the third kept entry are ignored.
			while (tokenstring.hasMoreTokens() && (i < 3))
			{
				String context = tokenstring.nextToken();
				if (context != null && !("null".equals(context)))
				{
					auditIds.add(i++, context);
				}
			}
		}
		String[] array = new String[0];
		if (auditIds.size() > 0)
		{
			return auditIds.toArray(array);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Setters below store a copy and turn null into an empty string; getters return a copy and
	 * pass null through.
	 */
	public void setActivationStack(String activation_stack)
	{
		if (activation_stack == null)
			_activation_stack = new String();
		else
			_activation_stack = new String(activation_stack);
	}

	public String getActivationStack()
	{
		if (_activation_stack == null)
			return null;
		return new String(_activation_stack);
	}

	public void setAuditContexts(String audit_contexts)
	{
		if (audit_contexts == null)
			_audit_contexts = new String();
		else
			_audit_contexts = new String(audit_contexts);

	}

	public String getAuditContexts()
	{
		if (_audit_contexts == null)
			return null;
		return new String(_audit_contexts);
	}

	public void setProcessSection(String process_section)
	{
		if (process_section == null)
			_process_section = new String();
		else
			_process_section = new String(process_section);
	}

	public String getProcessSection()
	{
		if (_process_section == null)
			return null;
		return new String(_process_section);
	}

	public void setReservedSection(String reserved)
	{
		if (reserved == null)
			_reserved = new String();
		else
			_reserved = new String(reserved);
	}

	public String getReservedSection()
	{
		if (_reserved == null)
			return null;
		return new String(_reserved);
	}

	/**
	 * Walks the source one character at a time, tries the patterns in array order at each position
	 * and applies the first full match. Returns null for a null or empty source, and for missing
	 * or unequal-length pattern arrays.
	 */
	public static String replace(String source_string, String[] source_pattern, String[] replace_pattern)
	{
		if (source_string == null || source_string.length() < 1)
			return null;

		if (source_pattern == null || source_pattern.length < 1 || replace_pattern == null || replace_pattern.length < 1)
			return null;

		if (source_pattern.length != replace_pattern.length)
			return null;

		StringBuffer buffer = new StringBuffer(source_string);

		int index = 0; // moves one character at a time through source string
		// replace_index tracks the same position in the buffer, which drifts from index whenever a
		// replacement differs in length from its pattern.
		int replace_index = 0;
		while (index < source_string.length())
		{
			for (int count = 0; count < source_pattern.length; ++count)
			{
				// match first source pattern character
				if (source_string.charAt(index) == source_pattern[count].charAt(0))
				{
					boolean pattern_matched = true;

					// match remaining source pattern character
					for (int itr = 1; itr < source_pattern[count].length(); ++itr)
					{
						if (index + itr >= source_string.length())
						{
							pattern_matched = false;
							break;
						}
						if (source_pattern[count].charAt(itr) != source_string.charAt(index + itr))
						{
							pattern_matched = false;
							break;
						}
					}

					if (pattern_matched)
					{
						buffer.replace(replace_index, replace_index + source_pattern[count].length(), replace_pattern[count]);
						// Example: encoding "a:b", the ":" at index 1 becomes "\s" in the buffer.
						// index stays 1 and replace_index grows to 2, so after the increments
						// below index 2 and replace_index 3 both point at "b", and the result is
						// "a\sb".
						index += source_pattern[count].length() - 1;
						replace_index += replace_pattern[count].length() - 1;
						break; // break for loop < if match found finish search for other pattern matches >
					}
				}

			}
			++index;
			++replace_index; // convert to buffer replace indices which are of a different length than string indicies
		}

		return new String(buffer);
	}

	/**
	 * Returns null for both null and empty input, because replace does so for empty strings.
	 */
	public static String encode(String string_to_encode)
	{
		if (string_to_encode == null)
			return null;
		return replace(string_to_encode, source_pattern, replace_pattern);
	}

	/**
	 * Uses the arrays in reverse, so "\s" becomes ":" and "\\" becomes "\"; at each position the
	 * "\s" pattern is tried first.
	 */
	public static String decode(String string_to_decode)
	{
		if (string_to_decode == null)
			return null;
		return replace(string_to_decode, replace_pattern, source_pattern);
	}

	/**
	 * Returns the entries decoded, newest first, or null for an empty stack.
	 */
	public String[] getActivationStackArray()
	{
		String[] activation_array = null;
		if (_activation_stack == null || _activation_stack.length() < 1)
			return activation_array;

		StringTokenizer tokenstring = new StringTokenizer(_activation_stack, ACTIVATION_SEPARATOR);
		int token_count = tokenstring.countTokens();
		activation_array = new String[token_count];
		for (int index = 0; index < token_count; ++index)
		{
			activation_array[index] = decode(tokenstring.nextToken());
		}
		return activation_array;
	}

	/**
	 * Joins the encoded entries with ":" in array order and replaces the current stack; if every
	 * element is null or empty, the stack becomes an empty string. A null or empty array leaves
	 * the stack untouched.
	 */
	public void setActivationStack(String[] activation_array)
	{
		if (activation_array == null || activation_array.length < 1)
			return;

		String activation_stack = null;
		for (int index = 0; index < activation_array.length; ++index)
		{
			// Null or empty elements are skipped, as encode returns null for them.
			if (activation_array[index] == null || activation_array[index].length() < 1)
				continue;
			if (activation_stack == null || activation_stack.length() < 1)
			{
				activation_stack = new String(encode(activation_array[index]));
			}
			else
			{
				activation_stack += ACTIVATION_SEPARATOR + encode(activation_array[index]);
			}
		}
		setActivationStack(activation_stack);
		return;
	}
}
