// Stand-in for a minified null-check helper (T7.m_2.b): throws on null.
package T7;

public final class m_2 {

    public static Object b(Object value) {
        if (value == null) throw new NullPointerException();
        return value;
    }
}
