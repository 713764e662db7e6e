// Stand-in for AndroidX data binding's DataBinderMapper (androidx.databinding.DataBinderMapper).
package databinding;

public abstract class DataBinderMapper {
}
