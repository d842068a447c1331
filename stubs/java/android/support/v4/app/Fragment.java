/*
 * Stand-in for the support library's Fragment. It runs on the framework's DialogFragment, which
 * acts as a plain fragment when added to a container and as a dialog when shown with
 * show(FragmentManager, String); the dialog side is android.support.v4.app.DialogFragment.
 */
package android.support.v4.app;

public class Fragment extends android.app.DialogFragment {
}
