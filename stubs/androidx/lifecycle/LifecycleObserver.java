// Stand-in for AndroidX lifecycle's LifecycleObserver: called when its owner is destroyed.
package androidx.lifecycle;

public interface LifecycleObserver {
    default void onDestroy() {
    }
}
