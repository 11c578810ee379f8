/*
 * Shows a fixed title, message and button label in an AlertDialog. The three strings are held from
 * construction and read when the dialog is built.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/** A message with a title and one button that closes it. */
public class InfoDialogFragment extends DialogFragment {
    private final String title, message, button;

    public InfoDialogFragment(String title, String message, String button) {
        this.title = title;
        this.message = message;
        this.button = button;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null click listener adds no action of its own; the AlertDialog's positive button still
        // dismisses the dialog.
        return new AlertDialog.Builder(requireContext()).setTitle(title).setMessage(message)
                .setPositiveButton(button, null).create();
    }
}
