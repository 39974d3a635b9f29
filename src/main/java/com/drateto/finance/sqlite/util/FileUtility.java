/*
 * Stores per-item data in app-private files whose names are CryptUtil.encryptString of groupId
 * followed by pid; contents pass through CryptUtil.encryptByte on write and decryptByte on read.
 * saveData writes a string and save_Extend writes Properties entries as escaped key=value lines,
 * both to the same file name, so either overwrites the other for the same ids. loadData with an
 * empty suffix, and deleteFile, address that same file.
 */
package com.drateto.finance.sqlite.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Properties;

public class FileUtility
{
	private static boolean Debug = false;
	
	/**
	 * An absent file is skipped without any report.
	 */
	public static void deleteFile(Context context, String groupId, String pid)
	{
		File file;
		String path, filename;
		
		filename = groupId+pid;
		filename = CryptUtil.encryptString(filename);
		
		path = context.getFilesDir().getAbsolutePath()+"/"+filename;
		file = new File(path);
		
		if(file.exists())
		{
			file.delete();
		}
	}
	
	
	/*
	 * Range : 
	 *	 (1)'../a.txt'
	 *	 (2)'a/b/c.txt'
	 *	 (3)'/c.txt'
	 */
	public static boolean pathTraversalChecker(String filename)
	{
		// Returns true for null or empty names as well as for traversal patterns. Any leading dot
		// is rejected, so ".config" returns true, while "a/b/c.txt" matches no pattern and returns
		// false.
		if(TextUtils.isEmpty(filename))
		{
			return true;
		}
		
		if(filename.startsWith(".") || filename.equals("..") ||
				filename.contains("../") || filename.contains("..\\") || filename.contains("....//"))
		{
			return true;
		}
		
		// Encoded and double-encoded forms are matched as plain substrings, without decoding the
		// name first.
		if(filename.contains("../") || filename.contains("....\\/") || filename.contains("%2E%2E%2F") || 
				filename.contains("%2E%2E/") || filename.contains("%252E%252E%252F") || filename.contains("..%2F"))
		{
			return true;
		}
		
		if(filename.contains("%2E%2E%5C") || filename.contains("%2E%2E\\") || filename.contains("..%5C") || 
				filename.contains("..%255C") || filename.contains("..%C0%AF") || filename.contains("..%EF%BC%8F") || 
				filename.contains("..%C1%9C"))
		{
			return true;
		}
		
		return false;
	}
	
	
	/*
	 * Removes '..', '/' and '\'' from the name.
	 */
	public static String fileNameNormalization(String filename)
	{
		// Null and empty names come back unchanged. All matches are removed in one pass, so
		// "../a/b.txt" becomes "ab.txt", while "..." loses only its first pair and leaves ".".
		return (TextUtils.isEmpty(filename) ? filename : filename.replaceAll("(\\.\\.)|[/\\']", ""));
	}
	
	
	public static byte[] loadData(Context context, String groupId, String pid, String suffixKey)
	{
		FileInputStream is = null;
		byte[] buf, result;
		String keyStr;
		int len;
		
		// suffixKey must not be null. A non-empty suffix is appended before encoding, so it names
		// a file that saveData never writes.
		if( suffixKey.isEmpty() )
			keyStr = CryptUtil.encryptString(groupId+pid);
		else
			keyStr = CryptUtil.encryptString(groupId+pid+suffixKey);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		try
		{
			is = context.openFileInput(keyStr);
			buf = new byte[0x800];
			
			// Copies the whole file in chunks until read returns -1, then decrypts the full buffer
			// at once.
			while((len=is.read(buf))>-1)
			{
				baos.write(buf,0,len);
			}
			
			result = baos.toByteArray();
			result = CryptUtil.decryptByte(result);
			
			return result;
		}
		catch(Exception e)
		{
			// Any failure, a missing file included, yields null rather than an exception.
			e.printStackTrace();
			return null;
		}
		finally
		{
			if(is!=null)
			{
				try
				{
					is.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	
	public static void saveData(Context context, String data, String groupId, String pid)
	{
		try
		{
			FileOutputStream os;
			byte[] buff;
			String keyStr;
			
			keyStr = groupId+pid;
			keyStr = CryptUtil.encryptString(keyStr);
			
			os = context.openFileOutput(keyStr, Context.MODE_PRIVATE);
			buff = readBytes(data);
			
			if(buff!=null)
			{
				os.write(CryptUtil.encryptByte(buff));
				os.flush();
				os.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}	
	}
	
	
	public static void save_Extend(Context context, String groupId, String pid, Properties props)
	{
		String _filename = groupId+pid;
		_filename = CryptUtil.encryptString(_filename);
		
		FileOutputStream os = null;
		byte[] buf;
		StringBuilder sb;
		String s;
		
		try
		{
			os = context.openFileOutput(_filename, Context.MODE_PRIVATE);
			sb = new StringBuilder(200);
			// Keys and values are cast to String, and each entry becomes one line ended by the
			// system line separator.
			for (Map.Entry<Object, Object> entry : props.entrySet())
			{
				dumpString(sb, (String) entry.getKey(), true);
				sb.append('=');
				dumpString(sb, (String) entry.getValue(), false);
				sb.append(System.getProperty("line.separator"));
			}
			
			s = sb.toString();
			buf = readBytes(s);
			
			if(buf!=null)
			{
				os.write(CryptUtil.encryptByte(buf));
				os.flush();
				os.close();
			}
		}
		catch(FileNotFoundException e)
		{
			Logger.debug("FileUtility "+"FileNotFoundException save_Extend Error");
			e.printStackTrace();
		}
		catch(IOException e)
		{
			Logger.debug("FileUtility "+"IOException save_Extend Error");
			e.printStackTrace();
		}
	}
	
	
	private static void dumpString(StringBuilder sb, String string, boolean key)
	{
		int i = 0;
		
		if (!key && i < string.length() && string.charAt(i) == ' ')
		{
			sb.append("\\ ");
			i++;
		}

		for (; i < string.length(); i++)
		{
			char ch = string.charAt(i);
			switch (ch)
			{
			case '\t':
				sb.append("\\t");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\f':
				sb.append("\\f");
				break;
			case '\r':
				sb.append("\\r");
				break;
			default:
				if ("\\#!=:".indexOf(ch) >= 0 || (key && ch == ' '))
				{
					sb.append('\\');
				}
				if (ch >= ' ' && ch <= '~')
				{
					sb.append(ch);
				}
				else
				{
					String hex = Integer.toHexString(ch);
					sb.append("\\u");
					for (int j = 0; j < 4 - hex.length(); j++)
					{
						sb.append("0");
					}
					sb.append(hex);
				}
			}
		}
	}

	
	private static byte[] readBytes(String string)
	{
		byte[] value = null;
		
		try
		{
			value = string.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		return value;
	}
	
}
