/*
 * Stand-in for the support library's DialogFragment. Its renamed members (Z dismiss, a0 getDialog,
 * b setStyle) are mapped in android.support.v4.app.g, the framework DialogFragment underneath both.
 */
package android.support.v4.app;

public class f extends g {
}
