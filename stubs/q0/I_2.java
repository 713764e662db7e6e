// Stand-in for AndroidX's FragmentManager, minified as q0.I_2: the activity its dialogs show in.
package q0;

public class I_2 {

    public final u_2 activity;

    public I_2(u_2 activity) {
        this.activity = activity;
    }
}
