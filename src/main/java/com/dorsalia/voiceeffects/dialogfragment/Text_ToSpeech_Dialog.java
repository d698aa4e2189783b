/*
 * Shows an alert dialog with a text field and hands the trimmed text to the host activity through
 * OnDataPass when OK is tapped. onAttach stores the host as the callback before onCreateDialog
 * builds the view, so the OK handler can call it. Empty input shows a toast instead.
 */
package com.dorsalia.voiceeffects.dialogfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import tb.app.call.changer.voice.recorder.callvoicechanger.R;

public class Text_ToSpeech_Dialog extends DialogFragment {

    View dialogView;

    OnDataPass dataPasser;

    public interface OnDataPass {
        void onDataPass(String data);
    }

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        // The host activity must implement OnDataPass; any other host fails here with a
        // ClassCastException.
        dataPasser = (OnDataPass) a;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.text_to_speech_dialog, null);
        builder.setView(dialogView)
                .setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TextView ed = dialogView.findViewById(R.id.texttospeech);
                        // Appending an empty string turns the CharSequence into a String, and
                        // trimming makes whitespace-only input count as empty: "  hi " becomes
                        // "hi" and "   " becomes "".
                        String s = ed.getText() + "";
                        s = s.trim();
                        if (s != null && !s.equals("")) {
                            dataPasser.onDataPass(s);
                        } else {
                            Toast.makeText(getContext(), R.string.feild_empty, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getDialog().cancel();
                    }
                });
        return builder.create();
    }
}
