/*
 * Builds the dialog for editing a note in the PDF editor: a text input filled with the given text,
 * a size spinner and a colour spinner. Ok hands the text, the size parsed from the spinner's label
 * and a colour picked by position from COLORS to the host activity. Mégse only closes the dialog.
 * A Törlés button, which calls deleteSelectedText, is added only while
 * PdfEditFragment.selectedIndex is not -1.
 */
package com.torlevio.erettsegiapp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.ui.PdfEditFragment;

/**
 * Writes a note's text, size and colour: a new note, or the selected one, which it can also
 * delete. The activity that shows it, a TextEditListener, applies the change.
 */
public class TextEditDialog extends DialogFragment {
    /** The colours of R.array.text_colors, in its order. */
    static final int[] COLORS = {Color.BLACK, Color.RED, Color.BLUE};

    /**
     * Must be implemented by the activity that shows this dialog, because onCreateDialog casts the
     * activity to this type.
     */
    public interface TextEditListener {
        void deleteSelectedText();

        void applyText(String text, int selectedSize, int selectedColor);
    }

    /**
     * The starting content of the input field.
     */
    private final String text;

    public TextEditDialog(String text) {
        this.text = text;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast runs when the dialog is created, so a host activity that is not a
        // TextEditListener fails here with ClassCastException.
        final TextEditListener listener = (TextEditListener) requireActivity();
        // No parent is passed, because the AlertDialog supplies the container for the view once
        // setView adds it.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_text_edit, null);
        final EditText input = view.findViewById(R.id.textInput);
        final Spinner sizeSpinner = view.findViewById(R.id.sizeSpinner);
        final Spinner colorSpinner = view.findViewById(R.id.colorSpinner);
        input.setText(text);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setView(view)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The size is the integer value of the selected spinner label, so every
                        // size entry must be a plain integer or parseInt throws. The colour is
                        // taken by position: position 1 gives Color.RED.
                        listener.applyText(input.getText().toString(), Integer.parseInt(sizeSpinner.getSelectedItem().toString()),
                                COLORS[colorSpinner.getSelectedItemPosition()]);
                    }
                })
                .setNeutralButton("Mégse", null);
        // selectedIndex is checked only once, when the dialog is built, so the delete button
        // matches the state at that moment.
        if (PdfEditFragment.selectedIndex != -1) {
            builder.setNegativeButton("Törlés", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.deleteSelectedText();
                }
            });
        }
        return builder.create();
    }
}
