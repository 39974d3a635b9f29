/*
 * Stores, loads, appends and deletes byte files in the app's private files directory. It can also
 * scramble a file's content through CryptUtil and hex-encode its stored name. Encryption applies
 * only when the caller asks for it, StorageInfo's enableEncrypt is set, and the name's extension
 * is not on the skip list. Loads try the hex name first, then fall back to the plain name, and
 * move a plain copy over to the encrypted form. Saves that carry imeiKey and phoneModel record
 * them in SharePreferenceManager; a later load with a different non-empty pair returns an empty
 * array. Most failures are logged through Logger and reported as null, false or "" rather than
 * thrown.
 */
package com.drateto.finance.sqlite.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class IOUtility
{
    /**
     * Extensions whose files are never encrypted. isSkipEncryptFile compares against them
     * case-insensitively, and also with a "_Version" suffix.
     */
    private static String[] skipName = { "png", "zip", "css", "js", "map" };

    /**
     * Appends without encryption; the four-argument overload does the work.
     */
    public static final void appendFile(Context context, String fileName, byte[] data)
    {
        appendFile(context, fileName, data, false);
    }

    public static String byte2Hex(byte[] data)
    {
        String result = "";
        if (data == null)
            return "";
        for (int i = 0; i < data.length; i++)
        {
            // Masking with 0xFF turns a negative byte into 0..255, and adding 256 forces exactly
            // three hex digits. Dropping the first digit then leaves a zero-padded pair: 0x0A
            // gives 266 = "10a", kept as "0a"; -1 gives 255 + 256 = "1ff", kept as "ff".
            String hex = Integer.toHexString((data[i] & 0xFF) + 256);
            result = result + hex.substring(1, hex.length());
        }
        return result;
    }

    public static String bytesToHex(byte[] data)
    {
        return byte2Hex(data);
    }

    public static byte[] checkAndRemoveBOM(byte[] data, String fileName)
    {
        // Arrays shorter than three bytes cannot hold the mark and are returned as they are. data
        // must not be null, because its length is read directly.
        if (data.length >= 3)
        {
            byte[] head = new byte[3];
            head[0] = data[0];
            head[1] = data[1];
            head[2] = data[2];
            // UTF-8 byte order mark
            if (Arrays.equals(head, new byte[] { -17, -69, -65 }))
            {
                // Copies from index 3 onward into a new shorter array; the caller's array is not
                // modified.
                int length = data.length - 3;
                byte[] stripped = new byte[length];
                for (int i = 0; i < length; i++)
                    stripped[i] = data[i + 3];
                if (Logger.getDebug())
                    Logger.debug(fileName + "\u6a94\u6848\u767c\u73feBOM\u503c\uff0c\u5df2\u79fb\u9664\u3002");
                data = stripped;
            }
        }
        return data;
    }

    /**
     * Tells whether fileName exists in the form it would be stored under, moving a plain copy to
     * the encrypted form when only the plain copy is found. With encryption active, the probe uses
     * the hex name, e.g. "a.db" becomes "612e6462". It returns false when neither form is found.
     * Once the plain copy has opened, it returns true whatever the re-save does.
     */
    public static final boolean checkExistAndEncryptFile(Context context, String fileName, boolean encrypt)
    {
        if (TextUtils.isEmpty(fileName))
            return false;
        boolean skipEncryptFile = isSkipEncryptFile(fileName);
        boolean useEncrypt = encrypt && StorageInfo.getInstance().enableEncrypt && !skipEncryptFile;
        String storedName;
        if (useEncrypt)
            storedName = byte2Hex(fileName.getBytes());
        else
            storedName = fileName;
        boolean exists = false;
        try
        {
            // Opening and then closing the file is the existence probe. Only FileNotFoundException
            // leaves exists false; if the open succeeded and close throws, exists stays true.
            FileInputStream probe = context.openFileInput(storedName);
            exists = true;
            probe.close();
        }
        catch (FileNotFoundException e)
        {
            if (Logger.getDebug())
                Logger.debug("File " + storedName + " not exist!!![encry = " + useEncrypt + "]");
            if (useEncrypt && Logger.getDebug())
                Logger.debug(e.getMessage());
        }
        catch (IOException e)
        {
            if (Logger.getDebug())
                Logger.debug(e.getMessage());
        }
        if (!exists && useEncrypt)
        {
            // an unencrypted copy exists: encrypt it and remove the plain file
            FileInputStream stream;
            try
            {
                stream = context.openFileInput(fileName);
            }
            catch (FileNotFoundException e)
            {
                if (Logger.getDebug())
                    Logger.debug("File " + storedName + " not exist , FileNotFoundException!!!");
                return false;
            }
            try
            {
                // The whole file is read into one buffer sized by available(). saveFileInternal
                // then writes it encrypted under the hex name.
                byte[] content = new byte[stream.available()];
                stream.read(content);
                stream.close();
                // The plain file is deleted only when the encrypted save reports success, so a
                // failed save leaves the original in place.
                if (saveFileInternal(context, fileName, content, true, null, null))
                    deleteFile(context, fileName);
            }
            catch (FileNotFoundException e)
            {
                if (Logger.getDebug())
                    Logger.debug("File " + storedName + " not exist , FileNotFoundException!!!");
            }
            catch (IOException e)
            {
                if (Logger.getDebug())
                    Logger.debug("File " + storedName + " not exist , IOException !!!");
            }
            return true;
        }
        return exists;
    }

    /**
     * Checks the name exactly as given, with no hex encoding and no FileUtility normalization. A
     * missing file prints a stack trace and gives false.
     */
    public static boolean checkFileExist(Context context, String fileName)
    {
        if (TextUtils.isEmpty(fileName))
            return false;
        try
        {
            context.openFileInput(fileName).close();
            return true;
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return false;
        }
        catch (IOException e)
        {
            // the file was opened, so it exists even though closing failed
            return true;
        }
    }

    public static final boolean deleteFile(Context context, String fileName)
    {
        return deleteFile(context, fileName, false);
    }

    /**
     * With encryption, the target is the raw fileName hex-encoded, not normalized, which matches
     * how saveFileInternal names encrypted files. Otherwise the target is FileUtility's normalized
     * name. The result is false when the files directory is unavailable or File.delete fails.
     */
    private static boolean deleteFileInternal(Context context, String fileName, boolean encrypted)
    {
        String storedName = FileUtility.fileNameNormalization(fileName);
        if (StorageInfo.getInstance().enableEncrypt && encrypted)
            storedName = byte2Hex(fileName.getBytes());
        File filesDir = context.getFilesDir();
        if ((filesDir != null) && (filesDir.isDirectory()))
            return new File(filesDir, storedName).delete();
        return false;
    }

    /**
     * Writes the object with Java serialization; getObject reverses this.
     */
    public static byte[] getBytes(Serializable serializable)
        throws IOException
    {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
        objectStream.writeObject(serializable);
        objectStream.flush();
        objectStream.close();
        byteStream.close();
        // ByteArrayOutputStream keeps its buffer after close, so reading the array here still
        // returns the written bytes.
        return byteStream.toByteArray();
    }

    /**
     * Little-endian, least significant byte first: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
     * getIntegerFromBytes reverses this.
     */
    public static byte[] getBytesFromInteger(int value)
    {
        return new byte[] { (byte)(value & 0xFF), (byte)(value >> 8 & 0xFF), (byte)(value >> 16 & 0xFF), (byte)(value >> 24 & 0xFF) };
    }

    /**
     * Returns a File inside a directory named dirName under the files directory, creating that
     * directory if needed. The file itself is not created.
     */
    public static File getFileByPath(Context context, String dirName, String fileName)
    {
        File dir = context.getFileStreamPath(dirName);
        if (!dir.exists())
            dir.mkdirs();
        return new File(dir.getAbsolutePath(), fileName);
    }

    /**
     * Reads four little-endian bytes starting at offset. Each byte is masked so a negative byte
     * does not sign-extend: {0x04, 0x03, 0x02, 0x01} gives 0x01020304. offset + 3 must lie inside
     * the array.
     */
    public static int getIntegerFromBytes(byte[] data, int offset)
    {
        return data[(offset + 0)] & 0xFF | (data[(offset + 1)] & 0xFF) << 8 | (data[(offset + 2)] & 0xFF) << 16 | (data[(offset + 3)] & 0xFF) << 24;
    }

    /**
     * The 0xFFL masks widen each byte to long before shifting, because an int shift of 32 or more
     * would wrap modulo 32. The first byte is not shifted, so its int mask is enough.
     */
    public static long getLongFromBytes(byte[] data, int offset)
    {
        return data[(offset + 0)] & 0xFF | (data[(offset + 1)] & 0xFFL) << 8 | (data[(offset + 2)] & 0xFFL) << 16 | (data[(offset + 3)] & 0xFFL) << 24 | (data[(offset + 4)] & 0xFFL) << 32 | (data[(offset + 5)] & 0xFFL) << 40 | (data[(offset + 6)] & 0xFFL) << 48 | (data[(offset + 7)] & 0xFFL) << 56;
    }

    /**
     * Null input gives null. Otherwise it reads back the single object that getBytes wrote.
     */
    public static Object getObject(byte[] data)
        throws IOException, ClassNotFoundException
    {
        if (data == null)
            return null;
        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        ObjectInput objectInput = new ObjectInputStream(byteStream);
        Object object = objectInput.readObject();
        objectInput.close();
        byteStream.close();
        return object;
    }

    /**
     * Reads two little-endian bytes as an unsigned value from 0 to 65535, e.g. {0x34, 0x12} gives
     * 0x1234 = 4660.
     */
    public static int getShortFromBytes(byte[] data, int offset)
    {
        return data[(offset + 0)] & 0xFF | (data[(offset + 1)] & 0xFF) << 8;
    }

    /**
     * Parses two hex digits per byte, so a trailing odd character is ignored: "0a1" gives {10}.
     * Any pair that does not parse makes the whole result null, e.g. "zz". A pair such as "ff"
     * gives 255, stored as byte -1.
     */
    public static byte[] hex2Byte(String hex)
    {
        if (TextUtils.isEmpty(hex))
            return null;
        byte[] result = new byte[hex.length() / 2];
        int i = 0;
        while (i < result.length)
        {
            int start = i * 2;
            try
            {
                result[i] = (byte)Integer.parseInt(hex.substring(start, start + 2), 16);
                i += 1;
            }
            catch (Exception e)
            {
                return null;
            }
        }
        return result;
    }

    public static byte[] hexToByteArray(String hex)
    {
        return hex2Byte(hex);
    }

    /**
     * Turns each pair of hex digits into one char from 0 to 255, e.g. "4142" gives "AB". An odd
     * length makes the last substring run past the end, and a bad digit fails to parse; both
     * return "".
     */
    public static String hexToStr(String hex)
    {
        if (TextUtils.isEmpty(hex))
            return "";
        StringBuilder builder = new StringBuilder("");
        int i = 0;
        try
        {
            while (i < hex.length())
            {
                int next = i + 2;
                builder.append((char)Integer.parseInt(hex.substring(i, next), 16));
                i = next;
            }
        }
        catch (NumberFormatException | IndexOutOfBoundsException e)
        {
            return "";
        }
        return builder.toString();
    }

    /**
     * The extension is everything after the first dot, so "a.b.png" yields "b.png", which matches
     * no entry. A leading dot at index 0 is not treated as an extension. Any extension containing
     * "_Version" qualifies on the first pass of the loop, e.g. "data.json_Version".
     */
    private static boolean isSkipEncryptFile(String fileName)
    {
        int dotIndex = fileName.indexOf(".");
        if (dotIndex > 0)
        {
            String extension = fileName.substring(dotIndex + 1);
            for (String name : skipName)
            {
                if ((extension.equalsIgnoreCase(name)) || (extension.equalsIgnoreCase(name + "_Version")) || (extension.contains("_Version")))
                    return true;
            }
        }
        return false;
    }

    public static byte[] loadFile(Context context, String fileName)
    {
        return loadFile(context, fileName, false);
    }

    /**
     * Reads the hex-named copy when encryption applies; if that is absent, it reads the plain copy
     * and marks it for moving over. If neither exists, the result is null. An encrypted copy is
     * decrypted with CryptUtil.decByte. A plain copy is re-saved encrypted, recording the passed
     * pair, then deleted, and its bytes are returned undecrypted. Any exception gives null.
     */
    public static byte[] loadFileWithEncrypt(Context context, String fileName, String imeiKey, String phoneModel)
    {
        if (TextUtils.isEmpty(fileName))
            return null;
        // Names that FileUtility.pathTraversalChecker flags are refused with null before any file
        // is opened.
        if (FileUtility.pathTraversalChecker(fileName))
        {
            Log.e("Drateto.Err", "Error open file with encrypted file name contains path traversal pattern == " + fileName);
            return null;
        }
        boolean skipEncryptFile = isSkipEncryptFile(fileName);
        boolean useEncrypt = StorageInfo.getInstance().enableEncrypt && !skipEncryptFile;
        // true when only an unencrypted copy was found and must be migrated
        boolean needMigrate = true;
        // Preferences are loaded up front for the imeiKey/phoneModel comparison below.
        SharePreferenceManager manager = new SharePreferenceManager(context);
        manager.loadPreference();
        try
        {
            FileInputStream stream;
            if (useEncrypt)
            {
                stream = openFileInternal(context, byte2Hex(fileName.getBytes()));
                if (stream == null)
                {
                    stream = openFileInternal(context, fileName);
                    if (stream == null)
                        needMigrate = false;
                }
                else
                {
                    needMigrate = false;
                }
            }
            else
            {
                stream = openFileInternal(context, fileName);
                needMigrate = false;
            }
            if (stream != null)
            {
                byte[] data = new byte[stream.available()];
                stream.read(data);
                stream.close();
                if ((imeiKey != null) && (phoneModel != null))
                {
                    String savedImeiKey = manager.getString("imeiKey", "");
                    String savedPhoneModel = manager.getString("phoneModel", "");
                    // The check runs only when both recorded values are non-empty, so it passes
                    // until a save has recorded a pair. It comes before the move-over, so a
                    // mismatch leaves the plain copy neither re-saved nor deleted.
                    if ((!savedImeiKey.equals("")) && (!savedPhoneModel.equals("")) && ((!savedImeiKey.equals(imeiKey)) || (!savedPhoneModel.equals(phoneModel))))
                        return new byte[0];
                }
                if (needMigrate)
                {
                    saveFileInternal(context, fileName, data, true, imeiKey, phoneModel);
                    deleteFileInternal(context, fileName, false);
                    // The moved-over content was plain on disk, so it is returned without
                    // decryption.
                    return checkAndRemoveBOM(data, fileName);
                }
                return checkAndRemoveBOM(useEncrypt ? CryptUtil.decByte(data) : data, fileName);
            }
        }
        catch (IOException e)
        {
            if (useEncrypt)
            {
                if (Logger.getDebug())
                    Logger.debug("load file [" + fileName + "] with IOException Exception:");
                if (Logger.getDebug())
                    Logger.debug(e.getMessage());
            }
        }
        catch (Exception e)
        {
            if (useEncrypt)
            {
                if (Logger.getDebug())
                    Logger.debug("load file [" + fileName + "] with Exception Exception:");
                if (Logger.getDebug())
                    Logger.debug(e.getMessage());
            }
        }
        return null;
    }

    /**
     * Plain counterpart of loadFileWithEncrypt, with no name encoding and no moving over. The
     * imeiKey/phoneModel check runs even when the file is missing. A mismatch therefore gives an
     * empty array, while a missing file with a matching pair gives null.
     */
    public static byte[] loadFileWithoutEncrypt(Context context, String fileName, String imeiKey, String phoneModel)
    {
        if (TextUtils.isEmpty(fileName))
            return null;
        if (FileUtility.pathTraversalChecker(fileName))
        {
            Log.e("DratetoApi", "Error open file with file name contains path traversal pattern == " + fileName);
            return null;
        }
        try
        {
            FileInputStream stream = openFileInternal(context, fileName);
            SharePreferenceManager manager = new SharePreferenceManager(context);
            manager.loadPreference();
            byte[] data = null;
            if (stream != null)
            {
                data = new byte[stream.available()];
                stream.read(data);
                stream.close();
            }
            if ((imeiKey != null) && (phoneModel != null))
            {
                String savedImeiKey = manager.getString("imeiKey", "");
                String savedPhoneModel = manager.getString("phoneModel", "");
                if ((!savedImeiKey.equals("")) && (!savedPhoneModel.equals("")) && ((!savedImeiKey.equals(imeiKey)) || (!savedPhoneModel.equals(phoneModel))))
                    return new byte[0];
            }
            return data != null ? checkAndRemoveBOM(data, fileName) : null;
        }
        catch (Exception e)
        {
            if (Logger.getDebug())
                Logger.debug("load file [" + fileName + "] without encrypt exception:");
            if (Logger.getDebug())
                Logger.debug(e.getMessage());
            return null;
        }
    }

    /**
     * Normalizes the name through FileUtility before opening. A missing file gives null instead of
     * an exception, which is how callers detect absence.
     */
    private static FileInputStream openFileInternal(Context context, String fileName)
    {
        try
        {
            fileName = FileUtility.fileNameNormalization(fileName);
            return context.openFileInput(fileName);
        }
        catch (FileNotFoundException e)
        {
            if (Logger.getDebug())
                Logger.debug("open file " + fileName + " failed:");
            if (Logger.getDebug())
                Logger.debug(e.getMessage());
            return null;
        }
    }

    /**
     * Treats data as zero-terminated: bytes before the first 0 (or the whole array) are decoded as
     * UTF-8 and trimmed, e.g. {0x41, 0x42, 0, 0x43} gives "AB".
     */
    public static String readANSIString(byte[] data)
    {
        int length = 0;
        for (int i = 0; i < data.length && data[i] != 0; i++)
            length++;
        byte[] content = readBytes(data, 0, length);
        return readString(content, 0, content.length);
    }

    /**
     * Reads the whole asset into a trimmed UTF-8 string; any error leaves the result "".
     */
    public static String readAssetFile(Context context, String fileName)
    {
        String result = "";
        try
        {
            InputStream stream = context.getAssets().open(fileName);
            byte[] data = new byte[stream.available()];
            stream.read(data);
            result = readString(data);
            stream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the first byte of the requested range, so length must be at least 1.
     */
    public static byte readByte(byte[] data, int offset, int length)
    {
        return readBytes(data, offset, length)[0];
    }

    /**
     * Copies length bytes starting at offset; an out-of-range argument throws from
     * System.arraycopy.
     */
    public static byte[] readBytes(byte[] data, int offset, int length)
    {
        byte[] result = new byte[length];
        System.arraycopy(data, offset, result, 0, length);
        return result;
    }

    public static String readString(byte[] data)
    {
        return data == null ? "" : readString(data, 0, data.length);
    }

    /**
     * Decodes UTF-8, then trim removes leading and trailing characters at or below U+0020, such as
     * spaces and NULs. A bad offset or length, or null data, throws a RuntimeException that is
     * turned into "".
     */
    public static String readString(byte[] data, int offset, int length)
    {
        try
        {
            return new String(data, offset, length, "UTF-8").trim();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return "";
        }
        catch (RuntimeException e)
        {
            return "";
        }
    }

    /**
     * Same decoding as readString, but surrounding spaces and NUL characters are kept.
     */
    public static String readStringWithoutTrim(byte[] data)
    {
        return data == null ? "" : readStringWithoutTrim(data, 0, data.length);
    }

    public static String readStringWithoutTrim(byte[] data, int offset, int length)
    {
        try
        {
            return new String(data, offset, length, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return "";
        }
        catch (RuntimeException e)
        {
            return "";
        }
    }

    /**
     * Replaces the file's content with data, closing the stream in finally. Errors are printed
     * only, never reported to the caller.
     */
    public static void saveFile(File file, byte[] data)
    {
        try
        {
            FileOutputStream stream = new FileOutputStream(file);
            try
            {
                stream.write(data);
            }
            finally
            {
                stream.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static boolean saveFile(Context context, String fileName, byte[] data)
    {
        return saveFileInternal(context, fileName, data, false, null, null);
    }

    /**
     * Null data becomes an empty array, so an empty file is still written. encrypt is not checked
     * against StorageInfo here; the callers combine enableEncrypt into it themselves. When
     * encryption applies, the stored name is hex-encoded and the content goes through
     * CryptUtil.encByte. A leading BOM is stripped before writing.
     */
    private static boolean saveFileInternal(Context context, String fileName, byte[] data, boolean encrypt, String imeiKey, String phoneModel)
    {
        if (Logger.getDebug())
            Logger.debug("saveFileInternal(" + fileName + ",encrypt=" + encrypt + ")");
        if (TextUtils.isEmpty(fileName))
            return false;
        if (data == null)
            data = new byte[0];
        boolean skipEncryptFile = isSkipEncryptFile(fileName);
        boolean useEncrypt = encrypt && !skipEncryptFile;
        try
        {
            if (useEncrypt)
                fileName = byte2Hex(fileName.getBytes());
            byte[] content = checkAndRemoveBOM(data, fileName);
            // The pair is recorded only when both values are non-null; loads later compare against
            // it.
            if ((imeiKey != null) && (phoneModel != null))
            {
                SharePreferenceManager manager = new SharePreferenceManager(context);
                manager.loadPreference();
                manager.putString("imeiKey", imeiKey);
                manager.putString("phoneModel", phoneModel);
            }
            // Mode 0 is Context.MODE_PRIVATE, which replaces any existing content instead of
            // appending.
            FileOutputStream stream = context.openFileOutput(fileName, 0);
            stream.write(useEncrypt ? CryptUtil.encByte(content) : content);
            stream.flush();
            stream.close();
            return true;
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            if (Logger.getDebug())
                Logger.debug("save file [" + fileName + "] with FileNotFound Exception:");
            if (Logger.getDebug())
                Logger.debug(e.getMessage());
            return false;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            if (Logger.getDebug())
                Logger.debug("save file [" + fileName + "] with IOException Exception:");
            if (Logger.getDebug())
                Logger.debug(e.getMessage());
            return false;
        }
    }

    /**
     * Encrypts only when StorageInfo's enableEncrypt is set.
     */
    public static boolean saveFileWithEncrypt(Context context, String fileName, byte[] data)
    {
        return saveFileInternal(context, fileName, data, StorageInfo.getInstance().enableEncrypt, null, null);
    }

    public static boolean saveFileWithEncrypt(Context context, String fileName, byte[] data, String imeiKey, String phoneModel)
    {
        return saveFileInternal(context, fileName, data, StorageInfo.getInstance().enableEncrypt, imeiKey, phoneModel);
    }

    public static boolean saveFileWithoutEncrypt(Context context, String fileName, byte[] data)
    {
        return saveFileInternal(context, fileName, data, false, null, null);
    }

    /**
     * Appends each char's hex without padding: "AB" gives "4142", but "\n" gives just "a". Chars
     * below 0x10 or above 0xFF therefore do not come back unchanged through hexToStr.
     */
    public static String strToHex(String text)
    {
        if (TextUtils.isEmpty(text))
            return "";
        char[] chars = text.toCharArray();
        StringBuilder builder = new StringBuilder();
        for (char c : chars)
            builder.append(Integer.toHexString(c));
        return builder.toString();
    }

    /**
     * Encodes as UTF-8; null text throws inside the try and gives null.
     */
    public static byte[] readBytes(String text)
    {
        try
        {
            return text.getBytes("UTF-8");
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Loads the current content through loadFile, treating a missing file as empty, and writes
     * existing followed by data back as a whole. A null or empty name or data does nothing. The
     * write encrypts only when encrypt and enableEncrypt are both set.
     */
    public static final void appendFile(Context context, String fileName, byte[] data, boolean encrypt)
    {
        if ((!TextUtils.isEmpty(fileName)) && (data != null) && (data.length != 0))
        {
            byte[] existing = loadFile(context, fileName, encrypt);
            if (existing == null)
                existing = new byte[0];
            byte[] merged = new byte[existing.length + data.length];
            System.arraycopy(existing, 0, merged, 0, existing.length);
            System.arraycopy(data, 0, merged, existing.length, data.length);
            saveFileInternal(context, fileName, merged, encrypt && StorageInfo.getInstance().enableEncrypt, null, null);
        }
    }

    /**
     * Deletes the hex-named copy first and falls back to the plain name if that fails. Empty
     * names, and names flagged as path traversal, give false.
     */
    public static final boolean deleteFile(Context context, String fileName, boolean encrypt)
    {
        if (TextUtils.isEmpty(fileName))
            return false;
        if (FileUtility.pathTraversalChecker(fileName))
            return false;
        boolean skipEncryptFile = isSkipEncryptFile(fileName);
        boolean deleted;
        if (encrypt && StorageInfo.getInstance().enableEncrypt && !skipEncryptFile)
        {
            deleted = deleteFileInternal(context, fileName, true);
            if (!deleted)
                deleted = deleteFileInternal(context, fileName, false);
        }
        else
        {
            deleted = deleteFileInternal(context, fileName, false);
        }
        return deleted;
    }

    /**
     * With encrypt true, the call goes to loadFileWithEncrypt, which still reads the plain name
     * when StorageInfo disables encryption.
     */
    public static byte[] loadFile(Context context, String fileName, boolean encrypt)
    {
        return !encrypt ? loadFileWithoutEncrypt(context, fileName, null, null) : loadFileWithEncrypt(context, fileName, null, null);
    }

    public static byte[] loadFile(Context context, String fileName, boolean encrypt, String imeiKey, String phoneModel)
    {
        return !encrypt ? loadFileWithoutEncrypt(context, fileName, imeiKey, phoneModel) : loadFileWithEncrypt(context, fileName, imeiKey, phoneModel);
    }
}
