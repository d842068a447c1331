/*
 * Stand-in for the support library's DialogFragment: the framework DialogFragment under
 * android.support.v4.app.Fragment.
 */
package android.support.v4.app;

public class DialogFragment extends Fragment {
}
