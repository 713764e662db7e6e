// Stand-in for AndroidX lifecycle's MutableLiveData, minified as androidx.lifecycle.t_2: holds the
// latest value and tells its observers.
package androidx.lifecycle;

public class t_2 {

    private Object value;
    private boolean set;
    private final java.util.List<Observer> observers = new java.util.ArrayList<>();

    /** setValue: every observer hears of the new value. */
    public void n(Object value) {
        this.value = value;
        set = true;
        for (Observer observer : observers) observer.onChanged(value);
    }

    /** observeForever: hears of the value now, if one is set, and of every later one. */
    public void i(Observer observer) {
        observers.add(observer);
        if (set) observer.onChanged(value);
    }
}
