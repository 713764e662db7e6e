// Stand-in for media3's HttpDataSource.Factory (androidx.media3.datasource), minified as I0.v_2.
package I0;

public interface v_2 {
}
