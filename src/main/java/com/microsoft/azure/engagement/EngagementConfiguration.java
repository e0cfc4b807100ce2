package com.microsoft.azure.engagement;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class to keep and retrieve the Engagement configuration.
 */
public class EngagementConfiguration implements Parcelable {

  private String  a;
  private boolean b;
  private boolean c;
  private boolean d;
  private boolean e;
  private String  f;

  /**
   * Initializes a new instance of the {@link EngagementConfiguration} class.
   */
  public EngagementConfiguration() {}

  /**
   * Builds a configuration instance from parcel.
   * 
   * @param in
   *          Parcel.
   */
  EngagementConfiguration(Parcel in) {
    // Fields are read in the order writeToParcel writes them: a string, four flag bytes, then a
    // string. Changing one side alone shifts every later field.
    a = in.readString();
    b = a(in.readByte());
    c = a(in.readByte());
    d = a(in.readByte());
    e = a(in.readByte());
    f = in.readString();
  }

  /**
   * Convert byte to boolean.
   * 
   * @param b
   *          Byte.
   * @return Boolean value.
   */
  private static boolean a(byte b) {
    // Only Byte.MAX_VALUE (127) reads as true; any other byte, including 1, reads as false.
    return b == Byte.MAX_VALUE;
  }

  /**
   * Convert boolean to byte.
   * 
   * @param b
   *          Boolean.
   * @return Byte value.
   */
  private static byte e(boolean b) {
    return b ? Byte.MAX_VALUE : (byte) 0;
  }

  public String a() {
    return a;
  }

  public void a(String value) {
    this.a = value;
  }

  public void a(boolean value) {
    this.b = value;
  }

  public void b(String value) {
    this.f = value;
  }

  public void b(boolean value) {
    this.c = value;
  }

  public boolean b() {
    return b;
  }

  public void c(boolean value) {
    this.d = value;
  }

  public boolean c() {
    return c;
  }

  public void d(boolean value) {
    this.e = value;
  }

  public boolean d() {
    return d;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public boolean e() {
    return e;
  }

  public String f() {
    return f;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The order must match the Parcel constructor exactly.
    out.writeString(a);
    out.writeByte(e(b));
    out.writeByte(e(c));
    out.writeByte(e(d));
    out.writeByte(e(e));
    out.writeString(f);
  }

  public static final Parcelable.Creator CREATOR = new w();

}
