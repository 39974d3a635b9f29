package com.drateto.variable.object.portfolio;

import java.io.ByteArrayOutputStream;

public class Base64
{

   /**
    * Position 0 to 63 gives the character for a 6-bit value. decode(char) inverts this table.
    */
   static final char encodingAlphabet[] =
      "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

   /**
    * Maps one character to its 6-bit value. '=' maps to 0 so padding adds only zero bits. Any
    * other character outside the table throws RuntimeException.
    */
   public int decode(char c){
      if (c >= 'A' && c <= 'Z') {
         return c - 'A';
      } else if (c >= 'a' && c <= 'z') {
         return c - 'a' + 26;
      } else if (c >= '0' && c <= '9') {
         return c - '0' + 26 + 26;
      } else {
         switch (c) {
            case '+':
               return 62;

            case '/':
               return 63;

            case '=':
               return 0;

            default:
               throw new RuntimeException("unexpected code: " + c);
         }
      }
   } // end decode

   public String encode(byte[] binaryData){
      return encode(binaryData, 0, binaryData.length, null).toString();
   } // end encode(byte [])

   /**
    * Decode data from base64 String back to byte array. result goes in a ByteArrayOutputStream
    * because we don't know in advance how big the output will be.
    *
    * @param s base64 String to be decoded into a byte array.
    *
    * @return array of bytes decoded from the base64 String.
    */
   public byte[] decode(String s){
      // The output goes to a stream because its size is not known in advance.
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      decode(s, bos);
      return bos.toByteArray();
   } // end decode

   /**
    * encode an arbitrary array of bytes as base64 printable ASCII.
    *
    * @param binaryData array containing binary data to encode.
    * @param start      offset in array of first byte to encode.
    * @param dataLen    number of bytes to encode.
    * @param sb         StringBuffer to hold result
    *
    * @return sb with encoded data appended.
    */
   public StringBuffer encode(byte[] binaryData, int start, int dataLen, StringBuffer sb){
      if (sb == null) {
         // The capacity is only a starting size; the buffer grows as needed.
         sb = new StringBuffer(binaryData.length * 3 / 2);
      }

      // Each group or partial group of 3 bytes becomes four chars
      // covered quotient
      int cover = (start + dataLen - 3);

      int i = start;
      int b0, b1, b2, b3, b4, marker;
      for (; i <= cover; i += 3) {
         b0 = (binaryData[i] & 0xff);
         b1 = (binaryData[i + 1] & 0xff);
         b2 = (binaryData[i + 2] & 0xff);
         marker = (b0 << 16) | (b1 << 8) | b2;
         sb.append(encodingAlphabet[(marker >> 18) & 0x3f]);
         sb.append(encodingAlphabet[(marker >> 12) & 0x3f]);
         sb.append(encodingAlphabet[(marker >> 6) & 0x3f]);
         sb.append(encodingAlphabet[marker & 0x3f]);
      } // end for: each piece of 3 bytes
      // From here cover is the index just past the last input byte.
      cover = start + dataLen;

      // Two bytes remain here. Their 16 bits fill three characters, with two zero bits in the
      // third, and one '=' pads the group to four.
      if (i == cover - 2) {
         // left with 1 spare byte
         b0 = (binaryData[i] & 0xff);
         b1 = (binaryData[i + 1] & 0xff);
         marker = (b0 << 16) | (b1 << 8);
         sb.append(encodingAlphabet[(marker >> 18) & 0x3f]);
         sb.append(encodingAlphabet[(marker >> 12) & 0x3f]);
         sb.append(encodingAlphabet[(marker >> 6) & 0x3f]);
         sb.append("=");
      } else if (i == --cover) {
         // left with 2 spare bytes
         b0 = (binaryData[i] & 0xff);
         // One byte remains here. Its 8 bits fill two characters and "==" pads the group to four.
         marker = (b0 << 16);
         sb.append(encodingAlphabet[(marker >> 18) & 0x3f]);
         sb.append(encodingAlphabet[(marker >> 12) & 0x3f]);
         sb.append("==");
      }

      return sb;
   } // end encode(byte[])

   /**
    * Decode data from base64-encoded String into the supplied ByteArrayOutputStream bos, which does
    * not need to be empty.
    *
    * @param s   String to be decoded.
    * @param bos ByteArrayOutputStream where decoded bytes are appended.
    */


   public void decode(String s, ByteArrayOutputStream bos){
      // position of next nonwhite byte in ASCII
      int p = 0;
      int sLen = s.length();
      decodeloop:
      while (true) {
         // skip whitespace
         while (p < sLen && s.charAt(p) <= ' ') {
            p++;
         }
         // Whitespace, meaning any character up to ' ', is skipped only between 4-character
         // groups, never inside one.
         if (p == sLen) {
            break decodeloop;
         }

         // get first 4 chars.
         // We don't bother to check validity or padding until we have a full 4-char piece.
         int marker =
            (decode(s.charAt(p++)) << 18) +
            (decode(s.charAt(p++)) << 12) +
            (decode(s.charAt(p++)) << 6) +
            decode(s.charAt(p++));

         // append the decode 24-bits as 3 bytes.
         bos.write((marker >> 16) & 0xff);
         // '=' in third place means the group holds one byte. For example, "QQ==" gives 16<<18 +
         // 16<<12 = 0x410000, so only 0x41 is written.
         if (s.charAt(p - 2) == '=') {
            break decodeloop;
         }
         bos.write((marker >> 8) & 0xff);
         // '=' in fourth place means the group holds two bytes.
         if (s.charAt(p - 1) == '=') {
            break decodeloop;
         }
         bos.write((marker) & 0xff);
      } // end decodeloop
   } // end decode(String, bos)

} // end class Base64
