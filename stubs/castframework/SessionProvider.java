// Stand-in for the Cast SDK's SessionProvider.
package castframework;

public abstract class SessionProvider {
}
