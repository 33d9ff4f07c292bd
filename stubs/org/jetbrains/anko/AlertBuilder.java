package org.jetbrains.anko;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for Anko's AlertBuilder (Anko is not served): the members this app calls. Written in
 * Java so that Kotlin callers can use both the isCancelable property and setCancelable(Boolean).
 */
public interface AlertBuilder<D extends DialogInterface> {

    boolean isCancelable();

    void setCancelable(boolean value);

    void positiveButton(String buttonText, Function1<? super DialogInterface, Unit> onClicked);

    void positiveButton(int buttonTextResource, Function1<? super DialogInterface, Unit> onClicked);

    void negativeButton(int buttonTextResource, Function1<? super DialogInterface, Unit> onClicked);

    D show();
}
