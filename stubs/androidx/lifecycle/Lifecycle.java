// Stand-in for AndroidX lifecycle's Lifecycle: keeps its observers until the owner is destroyed.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class Lifecycle {

    private final List<LifecycleObserver> observers = new ArrayList<>();

    public void addObserver(LifecycleObserver observer) {
        observers.add(observer);
    }

    public void destroy() {
        for (LifecycleObserver observer : observers) observer.onDestroy();
        observers.clear();
    }
}
