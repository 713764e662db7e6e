/*
 * Holds a final start/end pair plus a valid flag and moves it through an Android Parcel. The
 * no-arg constructor gives 0 to 0 with valid false, and the two-value constructor sets valid true.
 * writeToParcel writes start, end and then valid as one byte, the Parcel constructor reads them
 * back in that same order, and CREATOR uses that constructor to rebuild instances.
 */
package playback.telemetry;

import android.os.Parcel;
import android.os.Parcelable;

public class TimeRange implements Parcelable {
  public final long start;
  public final long end;
  public boolean valid = false;

  public TimeRange() {
    this.start = 0L;
    this.end = 0L;
  }

  /**
   * @param start start pos
   * @param end end pos
   */
  public TimeRange(long start, long end) {
    this.start = start;
    this.end = end;
    this.valid = true;
  }

  /**
   * @param in parcel to read
   */
  public TimeRange(Parcel in) {
    this.start = in.readLong();
    this.end = in.readLong();
    this.valid = in.readByte() != 0;
  }

  /**
   * Parcelize range
   *
   * @param dest destination
   * @param flags flags
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(start);
    dest.writeLong(end);
    dest.writeByte(this.valid ? (byte) 1 : (byte) 0);
  }

  /**
   * @return flags
   */
  @Override
  public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<TimeRange> CREATOR = new Parcelable.Creator<TimeRange>() {
    @Override
    public TimeRange createFromParcel(Parcel in) {
      return new TimeRange(in);
    }

    @Override
    public TimeRange[] newArray(int size) {
      return new TimeRange[size];
    }
  };
}
