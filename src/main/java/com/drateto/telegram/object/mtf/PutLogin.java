/*
 * Holds 25 public string fields with no constructor logic or methods; callers set each field
 * directly, and unlike the other classes shown it does not implement Parcelable.
 */
package com.drateto.telegram.object.mtf;

public class PutLogin {

    public String email;

    public String first_name;

    public String last_name;

    public String sex;

    public String age;

    public String type;

    public String pid;

    public String uid;

    public String pic;

    public String app_key;

    public String acc;

    public String app_ver_name;

    public String app_ver;

    public String platform;

    public String platform_os;

    public String device;

    public String name;

    public String device_mode;

    public String conn_type;

    public String rsn;

    public String gsn;

    public String kid;

    public String ktime;

    public String ak;

    public String hid;
}
