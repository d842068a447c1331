/*
 * Stand-in for the support library's Fragment, as the first commit calls it under ProGuard's
 * renamed members. It runs on the framework's DialogFragment, which acts as a plain fragment when
 * added to a container and as a dialog when shown with show(FragmentManager, String); the dialog
 * side is android.support.v4.app.f. This is the one place where the renamed names are mapped.
 */
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.e_2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class g extends android.app.DialogFragment {

    /** onCreate */
    public void c(Bundle savedInstanceState) {
    }

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onStart */
    public void L() {
    }

    /** onResume */
    public void M() {
    }

    /** onPause */
    public void N() {
    }

    /** getContext */
    public Context j() {
        return getActivity();
    }

    /** getActivity */
    public e_2 d() {
        return (e_2) getActivity();
    }

    /** getResources */
    public Resources t() {
        return getResources();
    }

    /** getString */
    public String a(int resId) {
        return getString(resId);
    }

    /** startActivity */
    public void a(Intent intent) {
        startActivity(intent);
    }

    /** setArguments */
    public void m(Bundle args) {
        setArguments(args);
    }

    /** dismiss */
    public void Z() {
        dismiss();
    }

    /** getDialog */
    public android.app.Dialog a0() {
        return getDialog();
    }

    /** setStyle */
    public void b(int style, int theme) {
        setStyle(style, theme);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        c(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        L();
    }

    @Override
    public void onResume() {
        super.onResume();
        M();
    }

    @Override
    public void onPause() {
        N();
        super.onPause();
    }
}
