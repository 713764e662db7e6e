/*
 * Four key sources, each holding a string value equal to its constant name; all() returns a new
 * array in declaration order.
 */
package playback.telemetry;

public enum KeySource {

  SDK("SDK"),
  SERVER("SERVER"),
  CLIENT("CLIENT"),
  NONE("NONE");

  public final String value;

  KeySource(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  public static KeySource[] all(){
    return new KeySource[] {
        SDK,
        SERVER,
        CLIENT,
        NONE
    };
  }
}
