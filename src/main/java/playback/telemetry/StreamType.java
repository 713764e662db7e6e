package playback.telemetry;

/**
 * 스트리밍 타입
 */
public enum StreamType {
  DASH("dash"),  // 멀티미디어 스트리밍 프로토콜 DASH
  HLSE("hlse"),  // HTTP Live Streaming
  H6("h6"),
  LIVE01("live-01"),  // 라이브 스트리밍
  OPEN_URL("url");  // 웹 스트리밍

  /**
   * value differs from name() for two constants: "live-01" and "url".
   */
  public final String value;

  StreamType(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  public static StreamType[] all(){
    return new StreamType[] {
        DASH,
        HLSE,
        H6,
        LIVE01,
        OPEN_URL
    };
  }
}
