// Stand-in for AndroidX lifecycle's MutableLiveData, minified as androidx.lifecycle.t_2: holds the
// latest value.
package androidx.lifecycle;

public class t_2 {

    private Object value;

    /** setValue. */
    public void n(Object value) {
        this.value = value;
    }
}
