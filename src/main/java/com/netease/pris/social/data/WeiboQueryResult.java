/*
 * Pairs an integer result code with a LoginResult so both can travel as one Parcelable. The Parcel
 * constructor reads the code and then the LoginResult, matching the order in which writeToParcel
 * writes them.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.service.mblog.base.LoginResult;

public class WeiboQueryResult  implements Parcelable {
    private int resultCode;
    private LoginResult loginResult;
    
    public static final Parcelable.Creator<WeiboQueryResult> CREATOR = new Parcelable.Creator<WeiboQueryResult>() {

        @Override
        public WeiboQueryResult createFromParcel(Parcel source) {
            return new WeiboQueryResult(source);
        }

        @Override
        public WeiboQueryResult[] newArray(int size) {
            return new WeiboQueryResult[size];
        }

    };
          
    public WeiboQueryResult(int resultCode, LoginResult loginResult) {
        this.resultCode = resultCode;
        this.loginResult = loginResult;
    }
    
    public WeiboQueryResult(Parcel source) {
        resultCode = source.readInt();
        // The LoginResult class loader lets the Parcel instantiate that type; a loginResult
        // written as null reads back as null.
        loginResult = source.readParcelable(LoginResult.class.getClassLoader());
    }

    public int getResultCode() {
        return resultCode;
    }
    
    public LoginResult getLoginResult() {
        return loginResult;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        // flags are passed through so the nested object is written under the caller's context.
        dest.writeParcelable(loginResult, flags);
    }
}
