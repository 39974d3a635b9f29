/*
 * Parcelable entry for the OTP receive list, holding a contact string, a type that
 * ReceiveOTPAdapter uses as the checked state, and a canCheck flag. The Parcel constructor must
 * read the fields in the order writeToParcel writes them: string, int, byte.
 */
package com.drateto.mls.otp;

import android.os.Parcel;
import android.os.Parcelable;

public class ReceiveOTP implements Parcelable  {

	private String userContactInfo;
	private int type;
	private boolean canCheck;
	protected ReceiveOTP(Parcel in) {
		userContactInfo = in.readString();
		type = in.readInt();
		// Any nonzero byte reads as true.
		canCheck = in.readByte() != 0;
	}
	public ReceiveOTP( String userContactInfo, int type, boolean canCheck) {
		this.userContactInfo = userContactInfo;
		this.type = type;
		this.canCheck = canCheck;
	}
	public boolean canCheck() {
		return canCheck;
	}
	public int describeContents() {
		return 0;
	}
	public int getType() {
		return type;
	}
	public String getUserContactInfo() {
		return userContactInfo;
	}
	public void setCanCheck(boolean canCheck ){
		this.canCheck = canCheck;
	}
	public void setType( int type) {
		this.type = type;

	}

	public void setUserContactInfo( String userContactInfo) {
		this.userContactInfo = userContactInfo;
	}

	public void writeToParcel(Parcel arg0, int arg1) {
		arg0.writeString(userContactInfo);
		arg0.writeInt(type);
		arg0.writeByte((byte) (canCheck ? 1 : 0));
	}
	/**
	 * The adapter treats only TYPE_CHECKED as checked; any other type shows as unchecked.
	 */
	public static final int TYPE_NOCHECKED = 0;
	public static final int TYPE_CHECKED = 1;

	/**
	 * Rebuilds entries from a Parcel through the protected constructor.
	 */
	public static final Creator<ReceiveOTP> CREATOR = new Creator<ReceiveOTP>() {
		@Override
		public ReceiveOTP createFromParcel(Parcel in) {
			return new ReceiveOTP(in);
		}

		@Override
		public ReceiveOTP[] newArray(int size) {
			return new ReceiveOTP[size];
		}
	};


}
