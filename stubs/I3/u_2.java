// Stand-in for the Cast SDK's SessionManagerListener, minified as I3.u_2.
package I3;

public interface u_2 {
    /** onSessionEnding, onSessionStarted(id), onSessionResumed, onSessionResuming, onSessionStarting. */
    void e(s_2 session, String sessionId);

    void k(s_2 session, String sessionId);

    void h(s_2 session, boolean wasSuspended);

    void l(s_2 session);

    void p(s_2 session);

    /** onSessionStartFailed, onSessionResumeFailed, onSessionEnded, onSessionSuspended. */
    void f(s_2 session, int error);

    void i(s_2 session, int error);

    void j(s_2 session, int error);

    void o(s_2 session, int error);
}
