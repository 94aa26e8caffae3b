package com.talrero.portal.service.meta2.access;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A set of access rights
 * Implemented as a fixed size bit mask
 * Rights > 255 cannot be stored and will be silently ignored
 */
public class RightSet implements IRightSet {

	private static final int MAX_RIGHT_COUNT = 256;

	// ergo byte array size is
	private static final int BYTE_ARRAY_SIZE = MAX_RIGHT_COUNT / 8;

	private byte[] m_bitMask = new byte[BYTE_ARRAY_SIZE];
	private boolean[] m_rightCache = null;
	private Integer m_intValue = null;
	
	public RightSet() {}
	
	/**
	 * Copies the bits, so changes to either set do not affect the other.
	 */
	public RightSet(RightSet rs) {
		// ensure copy not alias
		System.arraycopy(rs.m_bitMask, 0, m_bitMask, 0, BYTE_ARRAY_SIZE);
	}
	
	// accepts Integer entries, numeric String entries and the ALL right name
	public RightSet(Collection<? extends Object> c) {
		Iterator<?> it = c.iterator();
		while (it.hasNext()) {
			Object entry = it.next();
			if (entry instanceof Integer)
				setRightImpl((Integer)entry); 
			else if (entry instanceof String) {
				if (IAccessRight.ALL_RIGHT_NAME.equals(entry)) {
					// short cut by copying bitmask
					System.arraycopy(((RightSet)IAccessRight.ALL_RIGHTS).m_bitMask, 0,
							m_bitMask, 0, BYTE_ARRAY_SIZE);
					return;
				} else {
					setRightImpl(Integer.parseInt( (String)entry ));
				}
			}
		}
	}
	
	public RightSet(int...rights) {
		for (int i = 0; i < rights.length; ++i)
			setRightImpl(rights[i]);
	}
	
	@Deprecated
	public RightSet(int rights) {		
		if(rights == 0)
			return;
		
		int testValue = 0x0000001;
		for(int i = 0; i < Integer.SIZE - 1; i++) {
			if((rights & testValue) == testValue) {
				setRightImpl(i);
			}
			testValue <<= 1;
		}
	}
	
	/**
	 * Bit i of the mask becomes right i, for example 0x5 gives rights 0 and 2.
	 */
	public static RightSet fromBitMask(int rights) {		
		RightSet rightSet = new RightSet();
		if(rights == 0)
			return rightSet;
		
		int testValue = 0x0000001;
		for(int i = 0; i < Integer.SIZE; i++) {
			if((rights & testValue) == testValue) {
				rightSet.setRightImpl(i);
			}
			testValue <<= 1;
		}
		return rightSet;
	}
	
	/**
	 * Construct a RightSet from String
	 * ATTENTION: with well-defined right inputs (such as in the web applications),
	 * reimplementing this based directly on constructor RightSet(int...) is
	 * much faster and does not require parsing any strings
	 * @param rights A string containing a hexadecimal number. Every character represents up to four rights.
	 */
	public RightSet(String rights) {
		int base = 0;
		for (int i = rights.length()-1; i >= 0; --i) {
			char c = rights.charAt(i);
			int d = Character.digit(c, 16);
			if ((d & 0x1) == 0x1)
				setRightImpl(base+0);
			if ((d & 0x2) == 0x2)
				setRightImpl(base+1);
			if ((d & 0x4) == 0x4)
				setRightImpl(base+2);
			if ((d & 0x8) == 0x8)
				setRightImpl(base+3);
			base += 4;
		}
	}
	
	// Tells if this set contains all rights contained in rightSet
	public boolean hasAllRights(IRightSet rightSet) {
		// Only RightSet arguments are accepted, because of the cast.
		byte[] bm = ((RightSet)rightSet).m_bitMask;
		for (int i = 0; i < BYTE_ARRAY_SIZE; ++i)
			{
			byte required = bm[i];
			if ((m_bitMask[i] & required) != required)
				return false;
			}
		return true;
	}
	
	// tells if this right is contained in the set
	public boolean hasRight(int right) {
		// out of range
		if (right > MAX_RIGHT_COUNT - 1)
			return false;
		
		// Rights 32 and above are looked up directly and never cached.
		if (right > Integer.SIZE - 1)
			return hasRightImpl(right);
		
		// rights 0..31 are cached
		if (m_rightCache == null) {
			// Filled on first query of a low right and cleared by every mutator through
			// resetCache.
			m_rightCache = new boolean[Integer.SIZE];
			for (int i = 0; i < Integer.SIZE; ++i)
				m_rightCache[i] = hasRightImpl(i);
		}
		return m_rightCache[right];
	}
	
	private boolean hasRightImpl(int right) {
		// the byte which stores this bit
		int byteIndex = right / Byte.SIZE;
		
		// out of range
		if (byteIndex > BYTE_ARRAY_SIZE-1)
			return false;
		
		// offset of the bit within the byte
		int bitIndex = right % Byte.SIZE;

		// need the same filter as used in setRight
		byte andFilter = (byte) (0x80 >>> (byte) bitIndex);
		// isolation of the byte with only the dedicated bit set
		// if the same bit is set in the m_bitMask, it will pass through the and approach unchanged   
		return ((m_bitMask[byteIndex] & andFilter) == andFilter);
	}

	// adds a right to this set
	public void setRight(int right) {
		setRightImpl(right);
	}
	
	/**
	 * Right r is stored in byte r/8 at mask 0x80 >>> (r%8). For example right 9 is byte 1, mask
	 * 0x40.
	 */
	private void setRightImpl(int right) {
		// Cleared even when the right is out of range, which only costs a rebuild.
		resetCache();
		
		// the byte which stores this bit
		int byteIndex = right / Byte.SIZE;
		
		// out of range
		if (byteIndex > BYTE_ARRAY_SIZE-1)
			return;

		// offset of the bit within the byte
		int bitIndex = right % Byte.SIZE;

		// bits are stored starting at the highest bit of each byte
		byte or = (byte) (0x80 >>> (byte) bitIndex);
		m_bitMask[byteIndex] |= or;
	}
	
	public void addAll(IRightSet add) {
		resetCache();
	
		// byte-wise process
		byte[] bm = ((RightSet)add).m_bitMask;
		for (int i = 0; i < BYTE_ARRAY_SIZE; ++i)
			{
			byte addRight = bm[i];
			m_bitMask[i] |= addRight;
			}
	}

	public void removeAll(IRightSet remove) {
		resetCache();
	
		byte[] bm = ((RightSet)remove).m_bitMask;
		for (int i = 0; i < BYTE_ARRAY_SIZE; ++i)
			{
			byte removeBits = (byte) ~bm[i];			// NOT to filter out the bits that shall be removed
			m_bitMask[i] &= removeBits;
			}
	}

	// builds the intersection of these two sets, storing the result to this
	public void retainAll(IRightSet full) {
		resetCache();
		
		byte[] bm = ((RightSet)full).m_bitMask;
		for (int i = 0; i < BYTE_ARRAY_SIZE; ++i)
			m_bitMask[i] &= bm[i];
	}
	
	// Converting to int value -- only rights 0..31 are represented
	public int toInt() {
		// Memoized until the next mutation. Right 31 maps to the sign bit, so the result can be
		// negative.
		if (m_intValue == null) {
			int result = 0;
			for (int i = 0; i < Integer.SIZE; ++i) {
				if (hasRight(i))
					result |= (1 << i);
			}
			m_intValue = result;
		}
		return m_intValue;
	}

	@Override
	public String toString() {
		// two hex digits per byte
		byte[] hex = new byte[2 * BYTE_ARRAY_SIZE];
		int count = hex.length;
		// Byte 0 fills the last two hex digits, because low rights go at the right-hand end.
		for (int i = 0, x = 2 * BYTE_ARRAY_SIZE - 1; i < BYTE_ARRAY_SIZE; ++i) {
			byte part = m_bitMask[i];
			byte oct = (byte) ((part >>> 4) & 0x0F);
			// count tracks the highest nonzero digit, and everything before it is skipped as a
			// leading zero.
			if (oct > 0)
				count = x;
			hex[x--] = translate(oct);
			oct = (byte) (part & 0x0F);
			if (oct > 0)
				count = x;
			hex[x--] = translate(oct);
		}

		String result;
		if (count < 2 * BYTE_ARRAY_SIZE) {
			StringBuffer s = new StringBuffer();
			for (int i = count; i < 2 * BYTE_ARRAY_SIZE; ++i)
				s.append(Integer.toString(hex[i], 16));
			result = s.toString();
		} else
			result = "";
		return result;
	}
	
	// reverses the bit order of a nibble
	private byte translate(byte oct) {
		// Needed because storage is high-bit-first while hex digits are low-bit-first. For example
		// 0x8 becomes 0x1.
		byte result = 0;
		if ((oct & 0x08) == 0x08)
			result |= (1 << 0);
		if ((oct & 0x04) == 0x04)
			result |= (1 << 1);
		if ((oct & 0x02) == 0x02)
			result |= (1 << 2);
		if ((oct & 0x01) == 0x01)
			result |= (1 << 3);
		return result;
	}

	// Removes a right from this set
	public void unsetRight(int right) {
		resetCache();
		
		// the byte which stores this bit
		int byteIndex = right / Byte.SIZE;
		
		// out of range
		if (byteIndex > BYTE_ARRAY_SIZE-1)
			return;

		// offset of the bit within the byte
		int bitIndex = right % Byte.SIZE;

		// bits are stored starting at the highest bit of each byte
		byte mask = (byte) (0x80 >>> (byte) bitIndex);
		byte and = (byte) ~mask;
		m_bitMask[byteIndex] &= and;
	}
	
	public int[] toIntArray() {
		// The cast holds because toCollection returns an ArrayList.
		List<Integer> l = (List<Integer>)toCollection();
		int[] ar = new int[l.size()];
		for(int i=0; i<ar.length; ++i) {
			ar[i] = l.get(i);
		}
		return ar;
	}
	
	/**
	 * Builds a fresh list on every call, so changes made during iteration do not affect it.
	 */
	public Iterator<Integer> iterator() {
		return toCollection().iterator();
	}

	/**
	 * Walks all 256 bits on every call.
	 */
	public int size() {
		return toCollection().size();
	}

	// expensive operation. Result is ascending
	public Collection<Integer> toCollection() {
		List<Integer> result = new ArrayList<Integer>();
		for (int i = 0; i < BYTE_ARRAY_SIZE; ++i) {
			byte part = m_bitMask[i];
			for (int k = 0; k < Byte.SIZE; ++k) {
				byte test = (byte) (0x80 >>> (byte) k);
				if (((byte)(part & test)) == test)
					result.add(i*Byte.SIZE + k);
			}
		}
		return result;
	}
	
	@Override
	public boolean equals(Object b) {
		// Compares all 256 bits, so sets with the same rights are equal whatever their cache
		// state.
		if (b instanceof RightSet) {
			return Arrays.equals(m_bitMask, ((RightSet)b).m_bitMask);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return Arrays.hashCode(m_bitMask);
	}

	private void resetCache() {
		m_intValue = null;
		m_rightCache = null;
	}
}
