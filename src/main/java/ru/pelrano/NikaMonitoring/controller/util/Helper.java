/*
 * Serializes strings into a DataOutputStream as a one-byte length followed by payload bytes.
 * writeString8 writes each char cut to one byte, and writeHexString8 packs pairs of hex digits
 * into single bytes. hexCharToByte converts one digit for that packing, and isNullOrEmpty is a
 * standalone null-or-empty check.
 */
package ru.pelrano.NikaMonitoring.controller.util;

import java.io.DataOutputStream;
import java.io.IOException;

public class Helper
{



	/**
	 * Length byte, then each char's low byte. At most 255 chars are written, and the length byte
	 * gives the number of chars that follow.
	 */
	public static void writeString8(DataOutputStream os, String s) throws IOException
	{
		os.writeByte(Math.min(255, s.length()));
		int const_string_length = 255;
		int s_length = Math.min(const_string_length, s.length());
		char[] s_char=new char[s_length];
		s.getChars(0,s_length,s_char,0);
		int i=0;
		
		// Stops after s_length chars, so the number written matches the length byte.
		do { if (i==s_length || i==const_string_length) return;
		os.writeByte(s_char[i]);

		i++;}
		while(true);
	}
	
	
	/**
	 * The length byte counts digit pairs, capped at 10, so "0A1bFF" writes 3 then 0x0A, 0x1B,
	 * 0xFF; an odd trailing digit is ignored and digits past the 20th are not written.
	 */
	public static void writeHexString8(DataOutputStream os, String hex_string) throws IOException
	{
		int s_length = hex_string.length()/2;
		
		int const_string_length = 10;
		if (const_string_length < s_length) s_length = const_string_length;
		
		os.writeByte(s_length);

		int s_length_final = Math.min(255, hex_string.length());
		char[] s_char=new char[s_length_final];
		hex_string.getChars(0,s_length_final,s_char,0);
  		
        for(int i = 0; i != s_length; i++)
        {
        	int i2=i*2;
        	os.writeByte((hexCharToByte(s_char[i2]) << 4) | hexCharToByte(s_char[i2+1]));
		} 
	}
	
	
	/**
	 * Maps 0-9, a-f and A-F to 0 through 15; any other char gives -1.
	 */
	private static byte hexCharToByte(char ch)
	{
		if ('0' <= ch && ch <= '9')
			return (byte)(ch - '0');
		
		if ('a' <= ch && ch <= 'f')
			return (byte)(ch - 'a' + 10);

		
		if ('A' <= ch && ch <= 'F')
			return (byte)(ch - 'A' + 10);

		return (byte)-1;
	}
	
	
	public static boolean isNullOrEmpty(String s) {
	    return s == null || s.isEmpty();
	}
}
