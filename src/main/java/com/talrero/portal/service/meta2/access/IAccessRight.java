/*
 * Defines access rights in two forms. One form is deprecated single-bit int masks; the other is
 * plain right indices for IRightSet and RightSet. The interface also holds two shared RightSet
 * constants for all rights and for no rights.
 */
package com.talrero.portal.service.meta2.access;

import com.talrero.caf.common.StringTools;

public interface IAccessRight
{
	/**
	 * Each deprecated flag is 1 shifted by the matching index constant below. For example, MODIFY
	 * is 1 << 4 = 16 and MODIFY_RIGHT is 4, so RightSet.fromBitMask turns such a mask into index
	 * form.
	 */
	@Deprecated
	int NONE = 0;
	@Deprecated
	int READ = 1 << 0;
	@Deprecated
	int CREATE_CONTAINER = 1 << 1;
	@Deprecated
	int CREATE_ITEM = 1 << 2;
	@Deprecated
	int CREATE_REFERENCE = 1 << 3;
	@Deprecated
	int MODIFY = 1 << 4;
	@Deprecated
	int MODIFY_REFERENCE = 1 << 5;
	@Deprecated
	int MODIFY_PERMISSION = 1 << 6;
	@Deprecated
	int DELETE = 1 << 7;
	@Deprecated
	int DELETE_REFERENCE = 1 << 8;
	
	/**
	 * These synonyms reuse existing bits, so a mask cannot tell instance-property rights from
	 * MODIFY or user-property rights from DELETE_REFERENCE.
	 */
	@Deprecated
	int PORTLET_MODIFY_PROPERTIES_INSTANCE = MODIFY;
	@Deprecated
	int PORTLET_MODIFY_PROPERTIES_USER = DELETE_REFERENCE;

	/**
	 * ORing the nine flags sets bits 0 through 8, giving 511.
	 */
	@Deprecated
	int ALL = READ | CREATE_CONTAINER | CREATE_ITEM | CREATE_REFERENCE | MODIFY | MODIFY_REFERENCE | MODIFY_PERMISSION | DELETE | DELETE_REFERENCE;
	/**
	 * When RightSet's collection constructor meets this string, it copies ALL_RIGHTS and ignores
	 * any remaining entries.
	 */
	String ALL_RIGHT_NAME = "ALL";

	/**
	 * Indices count up by one from 0, so the nine rights are 0 through 8. These are the values
	 * that setRight and hasRight take.
	 */
	final static int READ_RIGHT = 0;								// Able to read/show thing properties, i.e. view and list the thing
	final static int CREATE_CONTAINER_RIGHT = READ_RIGHT + 1;		// Able to add new things to this container thing
	final static int CREATE_ITEM_RIGHT = CREATE_CONTAINER_RIGHT + 1;
	final static int CREATE_REFERENCE_RIGHT = CREATE_ITEM_RIGHT + 1;
	final static int MODIFY_RIGHT = CREATE_REFERENCE_RIGHT + 1;		// Able to change thing properties
	final static int MODIFY_REFERENCE_RIGHT = MODIFY_RIGHT + 1;		// Able to assign new parent container for this item
	final static int MODIFY_PERMISSION_RIGHT = MODIFY_REFERENCE_RIGHT + 1;
	final static int DELETE_RIGHT = MODIFY_PERMISSION_RIGHT + 1;	// Able to delete this thing
	final static int DELETE_REFERENCE_RIGHT = DELETE_RIGHT + 1;
	
	final static int PORTLET_MODIFY_PROPERTIES_INSTANCE_RIGHT = MODIFY_RIGHT; // synonyms
	final static int PORTLET_MODIFY_PROPERTIES_USER_RIGHT = DELETE_REFERENCE_RIGHT;

	// 64 hex digits of 'f' set all 256 rights
	final static IRightSet ALL_RIGHTS = new RightSet(StringTools.charStr('f', 64)) {
		// The string constructor reads each hex digit as four rights, so 64 digits fill all 256
		// slots. The four overrides throw UnsupportedOperationException, so this shared set cannot
		// be changed through these four methods.
		@Override
		public void addAll(IRightSet rightSet) {
			throw new UnsupportedOperationException();
		}
		@Override
		public void removeAll(IRightSet rightSet) {
			throw new UnsupportedOperationException();
		}
		@Override
		public void retainAll(IRightSet rightSet) {
			throw new UnsupportedOperationException();
		}
		@Override
		public void setRight(int rightValue) {
			throw new UnsupportedOperationException();
		}
	};

	/**
	 * The empty int array goes to the varargs constructor, so no right is set: toInt returns 0 and
	 * toString returns an empty string.
	 */
	final static IRightSet NO_RIGHTS = new RightSet(new int[0]) {
		@Override
		public void addAll(IRightSet rightSet) {
			throw new UnsupportedOperationException();
		}
		@Override
		public void removeAll(IRightSet rightSet) {
			throw new UnsupportedOperationException();
		}
		@Override
		public void retainAll(IRightSet rightSet) {
			throw new UnsupportedOperationException();
		}
		@Override
		public void setRight(int rightValue) {
			throw new UnsupportedOperationException();
		}
	};

}
