// Stand-in for AndroidX core's Consumer, minified as T.a.
package T;

public interface a {
    void accept(Object value);
}
