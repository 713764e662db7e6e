// Stand-in for androidx.collection's ArraySet, minified as t.b_2.
package t;

import java.util.LinkedHashSet;

public class b_2<E> extends LinkedHashSet<E> {
}
