package com.microsoft.azure.engagement;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class describing the data model of a native push token: the token
 * and its type.
 */
public class EngagementNativePushToken implements Parcelable {

  private final String a;
  private final z      b;

  EngagementNativePushToken(Parcel in) {
    a = in.readString();
    // A null type is written as -1, which a(int) maps back to null.
    b = a(in.readInt());
  }

  /**
   * Initializes a new instance of the
   * {@link EngagementNativePushToken} class from a token and a
   * type.
   * 
   * @param token
   *          the token
   * @param type
   *          the type
   */
  public EngagementNativePushToken(String token, z type) {
    super();
    this.a = token;
    this.b = type;
  }

  /**
   * Gets the type from its ordinal.
   * 
   * @param ordinal
   *          the ordinal
   * @return the type, or <code>null</code> if the ordinal is out of range
   */
  public static z a(int ordinal) {
    z[] values = z.values();
    // The ordinal comes from a parcel, so a negative or too-large value yields null instead of an
    // ArrayIndexOutOfBoundsException.
    if (ordinal >= 0 && ordinal < values.length) {
      return values[ordinal];
    } else {
      return null;
    }
  }

  /**
   * The token.
   * 
   * @return The native push token.
   */
  public String a() {
    return a;
  }

  /**
   * The type of the token.
   * 
   * @return The push token type.
   */
  public z b() {
    return b;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(a);
    // The ordinal ties the parcel to the declaration order of z's constants; reordering them
    // changes which type a parcel decodes to.
    out.writeInt(b == null ? -1 : b.ordinal());
  }

  public static final Parcelable.Creator CREATOR = new y();
}
