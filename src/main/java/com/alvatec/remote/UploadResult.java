/*
 * Carries an NBException's code and message through a Parcel, and rebuilds a new exception from
 * them on the other side.
 */
package com.alvatec.remote;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnetec.nb.NBException;

/**
 * Parcelable carrying the error of a QA log upload across the binder: its code and message.
 */
public final class UploadResult implements Parcelable {
   private NBException error;
   public static final Creator<UploadResult> CREATOR = new Creator<UploadResult>() {
      public final UploadResult[] newArray(int size) {
         return new UploadResult[size];
      }

      public final UploadResult createFromParcel(Parcel source) {
         // The code is read first because writeToParcel writes it before the message.
         int code = source.readInt();
         return new UploadResult(new NBException(code, source.readString()));
      }
   };

   public UploadResult(NBException error) {
      this.error = error;
   }

   public final NBException getError() {
      return this.error;
   }

   public final int describeContents() {
      return 0;
   }

   /**
    * error must be non-null here; a null message travels as a null string.
    */
   public final void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(this.error.getErrorCode());
      dest.writeString(this.error.getMessage());
   }
}
