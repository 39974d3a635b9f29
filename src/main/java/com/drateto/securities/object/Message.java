/*
 * Serves display messages by key from one static java.util.Properties table, loaded lazily from
 * the raw acc_message resource through the Context of ACCInfo's activity. getMessage fills the
 * [M0] and [M1] placeholders and turns [NL] into line breaks; a missing key comes back as the key
 * itself. The class is Parcelable, so the table can be written to a Parcel and read back, and
 * restore installs the unparcelled object as the singleton. Because the table is static, every
 * Message object, including one built from a Parcel, reads and writes the same entries.
 */
package com.drateto.securities.object;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drateto.securities.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

public class Message implements Parcelable {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile Message instance = null;

    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    public static Message getInstance() {

        if (instance == null) {
            synchronized (Message.class) {
                if (instance == null) {
                    instance = new Message();
                }
            }
        }

        return instance;
    }

    /**
     * Reads a file from the app's private storage into a buffer sized by available(). An
     * IOException, including a missing file, or a NullPointerException gives null.
     */
    public static byte[] loadFile(Context ctx, String filename) {
        byte[] buffer = null;
        try {
            FileInputStream fis = ctx.openFileInput(filename);
            buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            return buffer;
        } catch (IOException ie) {
            return null;
        } catch (NullPointerException npe) {
            return null;
        }
    }

    public static String readString(byte[] data) {

        // Null in gives null out, unlike the three-argument form, which returns an empty string on
        // failure.
        if (data == null) {
            return null;
        } else {
            return readString(data, 0, data.length);
        }
    }

    /**
     * 判斷傳入的byte陣列欲轉換成字串 依照Encoding轉換
     *
     * @param data
     * @param pos
     * @param len
     * @return
     */
    public static String readString(byte[] data, int pos, int len) {

        try {
            // Surrounding whitespace is trimmed, e.g. the bytes of " ab " give "ab". An
            // out-of-range pos or len throws a RuntimeException, which is caught and yields "".
            return new String(data, pos, len, "UTF-8").trim();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Creates an instance only when none exists; an existing instance and its messages stay in
     * place.
     */
    public static void reset() {
        synchronized (Message.class) {
            if (instance == null) {
                instance = new Message();
            }
        }
    }

    /**
     * Anything that is not a Message is ignored.
     */
    public static void restore(Parcelable p) {

        if (!(p instanceof Message)) {
            return;
        }

        synchronized (Message.class) {

            instance = (Message) p;
        }
    }

    private String[] keys;

    /**
     * Static, so shared by all instances; it is null until loadMessage, replaceMessage or
     * unparcelling creates it.
     */
    private static java.util.Properties acc_msgProperties = null;

    private Message() {

    }

    /**
     * Reads the count and then the key/value pairs in the order writeToParcel writes them, adding
     * them to the shared table rather than replacing it.
     */
    protected Message(Parcel input) {

        if (acc_msgProperties == null) {
            acc_msgProperties = new java.util.Properties();
        }

        int size = input.readInt();

        for (int i = 0; i < size; i++) {
            String key = input.readString();
            String value = input.readString();
            acc_msgProperties.put(key, value);
        }
    }

    /**
     * Splits the text on CRLF and stores each line at its first '=', so "A=b=c" gives key "A" and
     * value "b=c"; lines without '=' are skipped.
     */
    private static void convertPropertiesEncode(java.util.Properties pro, String path) {

        String[] temp = path.split("\r\n");
        int index = 0;

        for (int i = 0; i < temp.length; i++) {
            index = temp[i].indexOf("=");
            if (index != (-1))
                pro.setProperty(temp[i].substring(0, index), temp[i].substring(index + 1, temp[i].length()));
        }
    }

    /**
     * 從 raw 資源載入 properties
     *
     * @param context
     * @param rawId
     * @param pro
     */
    private static void loadProperties(Context context, int rawId, java.util.Properties pro) {
        InputStream in = context.getResources().openRawResource(rawId);

        InputStreamReader reader = null;

        try {
            // Loads through a UTF-8 reader and falls back to the byte-stream load only if that
            // reader cannot be built. Read errors are ignored, and the stream is closed in every
            // case.
            reader = new InputStreamReader(in, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }

        try {
            if (reader == null) {
                pro.load(in);
            } else {
                pro.load(reader);
            }
        } catch (IOException e) {
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    public void clearMessage() {

        if (acc_msgProperties != null) {
            acc_msgProperties.clear();
        }
    }

    public boolean containMessageKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        return acc_msgProperties != null && acc_msgProperties.containsKey(key);
    }

    public int describeContents() {
        return 0;
    }

    public String getMessage(String key) {
        return getMessage(key, null, null);
    }

    public String getMessage(String key, String prefix) {
        return getMessage(key, prefix, null);
    }

    public String getMessage(String key, String prefix, String suffix) {

        // A key with no entry is returned unchanged as the message.
        String msg = key;

        if ((acc_msgProperties != null) && (acc_msgProperties.get(key) != null)) {
            msg = acc_msgProperties.get(key).toString();

            if (prefix != null) {
                // The pattern matches "[M0" followed by any number of "]", so both "[M0]" and
                // "[M0" are replaced; e.g. "Qty [M0]" with prefix "5" gives "Qty 5". replaceAll
                // treats $ and backslash in the replacement as special.
                msg = msg.replaceAll("\\[M0\\]*", prefix);
            }

            if (suffix != null) {
                msg = msg.replaceAll("\\[M1\\]*", suffix);
            }

            msg = this.replaceNewLineMark(msg);
        }

        return msg;
    }

    public String getMessageWithDefaultString(String key, String defaultStr) {
        // Unlike getMessage, a missing key gives defaultStr, and no [M0] or [M1] substitution is
        // done.
        String msg = defaultStr;

        if (acc_msgProperties != null && acc_msgProperties.get(key) != null) {
            msg = acc_msgProperties.get(key).toString();
            msg = replaceNewLineMark(msg);
        }

        return msg;
    }

    public void loadMessage(String acc_messagePath) {

        // Loads only when the table is absent or empty, so later calls keep existing entries.
        if (acc_msgProperties == null || acc_msgProperties.size() <= 0) {
            Context context = ACCInfo.getInstance().getActivity();

            if (acc_msgProperties == null) {
                acc_msgProperties = new java.util.Properties();
            }

            /* Load acc_message.properties */
            loadProperties(context, R.raw.acc_message, acc_msgProperties);
        }
    }

    public void replace(String key, String word) {
        this.replaceMessage(key, word);
    }

    public void replaceMessage(String key, String word) {
        // Loading first matters: a put into an empty table would make it non-empty, and
        // loadMessage would then skip the resource entirely.
        this.ensureMessagesLoaded();

        if (this.acc_msgProperties != null) {
            this.acc_msgProperties.put(key, word);
        }
    }

    private String replaceNewLineMark(String value) {

        if (value.contains("[NL]")) {
            // As with the placeholders, "[NL" followed by any number of "]" becomes a newline.
            value = value.replaceAll("\\[NL\\]*", "\n");
        }

        return value;
    }

    protected void ensureMessagesLoaded() {

        if (acc_msgProperties == null || acc_msgProperties.size() <= 0) {
            loadMessage("acc_message.properties");
        }
    }

    /**
     * Writes the entry count, then each key and value; the casts require every key and value to be
     * a String. A missing table is written as a count of 0.
     */
    public void writeToParcel(Parcel out, int position) {
        if (acc_msgProperties != null) {
            out.writeInt(acc_msgProperties.size());

            Iterator itr = acc_msgProperties.entrySet().iterator();

            while (itr.hasNext()) {
                Map.Entry mapData = (Map.Entry) itr.next();
                String key = (String) mapData.getKey();
                String value = (String) mapData.getValue();
                out.writeString(key);
                out.writeString(value);
            }
        } else {
            out.writeInt(0);
        }
    }
}
