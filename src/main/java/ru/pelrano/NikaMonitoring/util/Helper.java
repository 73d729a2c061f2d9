/*
 * Writes strings into a DataOutputStream as fields that start with a count byte, followed either
 * by raw characters or by packed hexadecimal digits.
 */
package ru.pelrano.NikaMonitoring.util;

import java.io.DataOutputStream;
import java.io.IOException;

public class Helper
{
    public static void writeString8(DataOutputStream aOutputStream, String aSource) throws IOException {

        // The count is capped at 255, so longer strings are cut to their first 255 chars.
        // writeByte keeps only the low 8 bits of each char.
        aOutputStream.writeByte(Math.min(0xFF, aSource.length()));

        char[] chars = new char[Math.min(0xFF, aSource.length())];
        aSource.getChars(0, chars.length, chars, 0);

        for(int i=0; (i!=chars.length) && (i!=0xFF); ++i) {
            aOutputStream.writeByte(chars[i]);
        }
    }

    public static void writeHexString8(DataOutputStream aOutputStream, String aSource) throws IOException {
        // Each two hex digits make one byte, capped at 10 bytes: "1A2b" writes count 2, then 0x1A
        // and 0x2B. An odd trailing digit is ignored.
        int aSourceHexLength = aSource.length()/2;

        if(10 < aSourceHexLength) aSourceHexLength = 10;
        aOutputStream.writeByte(aSourceHexLength);

        char[] chars = new char[Math.min(0xFF, aSource.length())];
        aSource.getChars(0, chars.length, chars, 0);

        for(int i=0; (i!=aSourceHexLength); ++i) {
            char c1 = chars[i*2];
            char c2 = chars[i*2+1];
            aOutputStream.writeByte((byte)((c2b(c1) << 4) | (c2b(c2))));
        }
    }

    /**
     * Maps one hex digit of either case to 0–15; any other char gives -1.
     */
    private static byte c2b(char aChar) {
        if('0' <= aChar && aChar <= '9') return (byte)(aChar - '0');
        if('a' <= aChar && aChar <= 'f') return (byte)(aChar - 'a' + 10);
        if('A' <= aChar && aChar <= 'F') return (byte)(aChar - 'A' + 10);
        return -1;
    }

    public static boolean isNullOrEmpty(String aValue) {
        return (aValue == null || aValue.isEmpty());
    }
}
