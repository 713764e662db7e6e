// Stand-in for the Cast SDK's Session, minified as I3.s_2.
package I3;

public class s_2 {

    private final String sessionId;

    public s_2(String sessionId) {
        this.sessionId = sessionId;
    }

    /** getSessionId. */
    public String b() {
        return sessionId;
    }
}
