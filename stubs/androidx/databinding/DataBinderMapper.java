// Stand-in for AndroidX data binding's DataBinderMapper (androidx.databinding.DataBinderMapper).
package androidx.databinding;

public abstract class DataBinderMapper {
}
