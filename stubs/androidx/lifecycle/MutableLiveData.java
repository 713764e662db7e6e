// Stand-in for AndroidX lifecycle's MutableLiveData: holds the
// latest value and tells its observers.
package androidx.lifecycle;

public class MutableLiveData {

    private Object value;
    private boolean set;
    private final java.util.List<Observer> observers = new java.util.ArrayList<>();

    /** Every observer hears of the new value. */
    public void setValue(Object value) {
        this.value = value;
        set = true;
        for (Observer observer : observers) observer.onChanged(value);
    }

    /** The observer hears of the value now, if one is set, and of every later one. */
    public void observeForever(Observer observer) {
        observers.add(observer);
        if (set) observer.onChanged(value);
    }
}
