/*
 * Builds and reads the BER-encoded value of an LDAP paging control. PagingControl encodes a page
 * size and cookie as a SEQUENCE of INTEGER and OCTET STRING, and re-encodes it whenever either
 * field changes. PagingControlResponse decodes the same layout from a server reply. register must
 * run before searches, because the cookie classes recognize the reply only as an instance of
 * PagingControlResponse.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import netscape.ldap.LDAPControl;
import netscape.ldap.LDAPException;

import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.asn1.BEROutputStream;

public class PagingControlWrapper
{

	/**
	 * Maps the OID to PagingControlResponse, so the LDAP SDK builds response controls with that
	 * OID through its (String, boolean, byte[]) constructor.
	 */
	public static void register() throws LDAPException
	{
		LDAPControl.register(PagingControlResponse.OID, PagingControlResponse.class);
	}

	public static class PagingControl extends LDAPControl
	{
		public static final String OID = "1.2.840.113556.1.4.319";
		
		private int pageSize;
		
		private byte[] cookie;
		
		public PagingControl(int pageSize) throws IOException
		{
			this(pageSize, new byte[]{}, true);
		}
		
		public PagingControl(int pageSize, byte[] cookie, boolean critical) throws IOException
		{
			super(OID, critical, null);
			this.pageSize = pageSize;
			this.cookie = cookie;
			// m_value is the inherited control value sent to the server, so the constructor and
			// both setters re-encode it after changing a field.
			m_value = setEncodedValue();
		}
		
		public int getPageSize()
		{
			return pageSize;
		}

		public void setPageSize(int pageSize) throws IOException
		{
			this.pageSize = pageSize;
			m_value = setEncodedValue();
		}

		public byte[] getCookie()
		{
			return cookie;
		}

		public void setCookie(byte[] cookie) throws IOException
		{
			this.cookie = cookie;
			m_value = setEncodedValue();
		}
		
		/**
		 * 32 bytes when the cookie is at most 26 bytes, 256 up to 208 bytes, otherwise 256 plus
		 * the cookie length; a 300-byte cookie gives 556.
		 */
		private int calculateBufferSize()
		{
			int defaultBuffSize = 32;
			if (defaultBuffSize-6 < cookie.length)
			{
				defaultBuffSize = 
						((defaultBuffSize-6)*8) < cookie.length ? 
								defaultBuffSize*8+cookie.length:(defaultBuffSize*8);
			}
			return defaultBuffSize;
		}
		
		private byte[] setEncodedValue() throws IOException
		{
			int buffSize = calculateBufferSize();
			ByteBuffer valueBuff = ByteBuffer.allocate(buffSize);
			ByteBuffer sequenceBuff = ByteBuffer.allocate(buffSize);
			try (BEROutputStream outStr = new BEROutputStream(valueBuff))
			{
				// INTEGER page size, OCTET STRING cookie, wrapped in a SEQUENCE
				BER.encodeInteger(outStr, (byte) 2, pageSize);
				BER.encodeString(outStr, (byte) 4, cookie);
				int sequenceLen = valueBuff.position();
				// The SEQUENCE header needs the content length, so the content is encoded first,
				// then the header goes into a second buffer and the content is copied in behind
				// it.
				outStr.setBuffer(sequenceBuff);
				BER.encodeSequence(outStr, (byte) 48, sequenceLen);
				int sequenceOffset = sequenceBuff.position();
				System.arraycopy(valueBuff.array(), 0, sequenceBuff.array(), sequenceOffset, sequenceLen);
				return Arrays.copyOf(sequenceBuff.array(), sequenceOffset + sequenceLen);
			}
		}
	}
	
	public static class PagingControlResponse extends LDAPControl
	{
		public static final String OID = "1.2.840.113556.1.4.319";
		
		private int resultSize;
		
		private byte[] cookie;
		
		public PagingControlResponse(String oid, boolean critical, byte[] value) throws IOException
		{
			super(oid, critical, value);
			// With a null or empty value, resultSize stays 0 and cookie stays null.
			if ( value != null && value.length > 0 )
			{
				ByteBuffer.wrap(value);
				BERInputStream inStr = new BERInputStream(ByteBuffer.wrap(value));
				BER.MutableByte typeByte = new BER.MutableByte();
				// After the header, the INTEGER and the OCTET STRING follow in the order
				// PagingControl writes them.
				BER.decodeHeader(inStr, typeByte); //the sequence header
				resultSize = BER.decodeInteger(inStr, typeByte);
				cookie = BER.decodeString(inStr, typeByte);
			}
		}
		
		public byte[] getCookie()
		{
			// An empty cookie is reported as null, which ControlBased.setResult treats as no
			// further page.
			if (cookie.length == 0)
				return null;
			
			return cookie;
		}
		
		public int getResultSize()
		{
			return resultSize;
		}
	}
}
