/*
 * Wraps a GpsFix2 so it can cross a binder call. writeToParcel flattens its fields in a fixed
 * order, and CREATOR rebuilds a new GpsFix2 by reading them back in that same order.
 */
package com.alvatec.remote.location;

import android.os.Parcel;
import android.os.Parcelable;

import nav.sdk.AddressData;
import nav.sdk.GpsFix2;

public final class LocationFix implements Parcelable {
   /**
    * Set only by readFromParcel in this class; writeToParcel requires it to be non-null.
    */
   private GpsFix2 fix;
   public static final Creator<LocationFix> CREATOR = new Creator<LocationFix>() {
      public final LocationFix[] newArray(int size) {
         return new LocationFix[size];
      }

      public final LocationFix createFromParcel(Parcel source) {
         LocationFix loc = new LocationFix();
         loc.readFromParcel(source);
         return loc;
      }
   };

   public final GpsFix2 getFix() {
      return this.fix;
   }

   public final int describeContents() {
      return 0;
   }

   /**
    * Writes eleven primitive fields and then the source string. readFromParcel must use the same
    * types in the same order, since a parcel has no field names and one mismatch shifts every
    * later value.
    */
   public final void writeToParcel(Parcel dest, int flags) {
      dest.writeDouble(this.fix.getAltitude());
      dest.writeLong(this.fix.getGpsTime());
      dest.writeDouble(this.fix.getHeading());
      dest.writeDouble(this.fix.getHorizontalVelocity());
      dest.writeDouble(this.fix.getLatitude());
      dest.writeDouble(this.fix.getLongitude());
      dest.writeInt(this.fix.getNumberOfSatellites());
      dest.writeInt(this.fix.getStatus());
      dest.writeInt(this.fix.getValid());
      dest.writeInt(this.fix.getAccuracy());
      dest.writeInt(this.fix.getLocationType());
      // The source goes through AddressData's string writer, and readFromParcel must use its
      // matching reader.
      AddressData.writeNullableString(dest, this.fix.getSource());
   }

   public final void readFromParcel(Parcel source) {
      // A fresh GpsFix2 is made on each read, so a reused LocationFix never mixes in old values.
      this.fix = new GpsFix2();
      this.fix.setAltitude(source.readDouble());
      this.fix.setGpsTime(source.readLong());
      this.fix.setHeading(source.readDouble());
      this.fix.setHorizontalVelocity(source.readDouble());
      this.fix.setLatitude(source.readDouble());
      this.fix.setLongitude(source.readDouble());
      this.fix.setNumberOfSatellites(source.readInt());
      this.fix.setStatus(source.readInt());
      this.fix.setValid(source.readInt());
      this.fix.setAccuracy(source.readInt());
      this.fix.setLocationType(source.readInt());
      this.fix.setSource(AddressData.readNullableString(source));
   }
}
