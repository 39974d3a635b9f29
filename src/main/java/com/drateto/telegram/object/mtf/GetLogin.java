/*
 * Holds a login result as strings, an Authority array and two nested parcelables (GetPortfolio and
 * GetRobotPortfolio), and can be passed through a Parcel. writeToParcel and the Parcel constructor
 * walk the fields in the same order, so adding a field means inserting it at the same position in
 * both.
 */
package com.drateto.telegram.object.mtf;

import android.os.Parcel;
import android.os.Parcelable;

public class GetLogin implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(message);
        dest.writeString(tree_id);
        dest.writeString(uid);
        dest.writeString(token);
        dest.writeString(mem);
        // A typed array stores no class names, so the reader must supply Authority.CREATOR.
        dest.writeTypedArray(authority, flags);
        dest.writeString(name);
        dest.writeString(nickName);
        dest.writeString(photo);
        dest.writeString(mobile);
        dest.writeString(email);
        dest.writeString(description);
        dest.writeString(status);
        dest.writeString(permissions);
        dest.writeString(birthday);
        dest.writeString(address);
        dest.writeString(sex);
        dest.writeString(marriage);
        dest.writeString(education);
        dest.writeString(job);
        dest.writeString(income);
        dest.writeString(invest);
        dest.writeString(time);
        // writeParcelable also stores the class name, which lets readParcelable rebuild the object
        // with the class loader it is given; a null value is written as null and read back as
        // null.
        dest.writeParcelable(portfolio, flags);
        dest.writeParcelable(robotPortfolio, flags);
        dest.writeString(ktime);
        dest.writeString(kid);
    }

    /**
     * Same value as GetPortfolio.OK and GetRobotPortfolio.Robot_OK.
     */
    public static final String OK = "00000";

    public String code;

    public String message;

    public String tree_id;

    public String uid;

    public String token;

    public String mem;

    public Authority[] authority;

    public String name;

    public String nickName;

    public String photo;

    public String mobile;

    public String email;

    public String description;

    public String status;

    public String permissions;

    public String birthday;

    public String address;

    public String sex;

    public String marriage;

    public String education;

    public String job;

    public String income;

    public String invest;

    public String time;

    public GetPortfolio portfolio;

    public GetRobotPortfolio robotPortfolio;

    public String ktime;

    public String kid;

    /**
     * Reads in the exact order of writeToParcel: the six strings, the typed Authority array,
     * eighteen strings, the two parcelables and then ktime and kid.
     */
    protected GetLogin(Parcel in) {
        code = in.readString();
        message = in.readString();
        tree_id = in.readString();
        uid = in.readString();
        token = in.readString();
        mem = in.readString();
        authority = in.createTypedArray(Authority.CREATOR);
        name = in.readString();
        nickName = in.readString();
        photo = in.readString();
        mobile = in.readString();
        email = in.readString();
        description = in.readString();
        status = in.readString();
        permissions = in.readString();
        birthday = in.readString();
        address = in.readString();
        sex = in.readString();
        marriage = in.readString();
        education = in.readString();
        job = in.readString();
        income = in.readString();
        invest = in.readString();
        time = in.readString();
        portfolio = in.readParcelable(GetPortfolio.class.getClassLoader());
        robotPortfolio = in.readParcelable(GetRobotPortfolio.class.getClassLoader());
        ktime = in.readString();
        kid = in.readString();
    }

    public static final Creator<GetLogin> CREATOR = new Creator<GetLogin>() {
        @Override
        public GetLogin createFromParcel(Parcel in) {
            return new GetLogin(in);
        }

        @Override
        public GetLogin[] newArray(int size) {
            return new GetLogin[size];
        }
    };
}
