/*
 * A dialog for naming a timetable. Mode 0 adds a new one, and any other mode renames the one given
 * by the "timetableIdpk" argument. The OK button's click listener is replaced after show, so an
 * empty name shakes the field and keeps the dialog open. Otherwise saveTimetable either inserts a
 * default timetable and selects it, or updates the stored name; either way it then asks
 * MainActivity to reload its list. In mode 1 the stored name is put into the field by a
 * DialogRefreshRunnable posted to the UI thread. Cancelling posts "EVENT_DISMISS_ADD_SUBJECT" on
 * the EventBus.
 */
package info.selmevia.timetable;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class AddTimetableDialogFragment extends DialogFragment {
    private View dialogView;
    /**
     * 0 means add and any other value means rename. It is read from the arguments in
     * onCreateDialog.
     */
    private int mode = 0;
    /**
     * Stays -1 when no arguments are given. It is read only when mode is not 0.
     */
    private int timetableId = -1;
    private Toolbar toolbar;

    EditText nameInput;
    /**
     * Loaded from the database when mode is not 0, and read by DialogRefreshRunnable to fill the
     * name field.
     */
    Timetable timetable = null;

    /**
     * Stores a new timetable with the given name and the default layout; returns its id.
     */
    static long insertDefaultTimetable(Context context, String name) {
        // The database is opened here and closed once the insert has returned its id.
        TimetableDatabase db = new TimetableDatabase(context);

        Timetable timetableSettings = new Timetable();
        timetableSettings.rowNum = 10;
        timetableSettings.colNum = 5;
        timetableSettings.weekStartNum = 1;
        timetableSettings.modeNum = 2;
        timetableSettings.rowLabelXml = "";
        timetableSettings.infoXml = "";
        timetableSettings.orderNum = 0;
        timetableSettings.name = name;

        // Build the default time labels, the first one starting at 8:30
        ArrayList<TimeLabelEntry> sessions = new ArrayList<>();
        // sessions starts empty, so this builds rowNum = 10 entries with ids 0 to 9.
        for (int i = sessions.size(); i < timetableSettings.rowNum; i++) {
            TimeLabelEntry ses = new TimeLabelEntry();
            // -1 marks an unset time; only the first period is fixed at 8:30 before
            // applyDefaultSessionTime runs.
            ses.hour = -1;
            ses.minute = -1;

            ses.id = i;
            if (i == 0) {
                ses.hour = 8;
                ses.minute = 30;
            }

            // Called before ses is added, so entry i is given a list holding only entries 0 to
            // i-1.
            TimeLabelActivity.applyDefaultSessionTime(i, ses, sessions);
            sessions.add(ses);
        }
        timetableSettings.rowLabelXml = TimetableUtils.sessionsToXml(sessions);

        long newId = db.insertTimetable(timetableSettings);
        db.close();

        return newId;
    }

    static void saveTimetable(AddTimetableDialogFragment addTimetableDialogFragment, AlertDialog dialog) {
        String name;
        boolean isToSave = true;

        name = addTimetableDialogFragment.nameInput.getText().toString().trim();
        // A name of only whitespace counts as empty. The dialog is not dismissed, so the user can
        // retry.
        if (name.trim().equals("")) {
            isToSave = false;
            if (addTimetableDialogFragment.getActivity() != null) {
                Animation shake = AnimationUtils.loadAnimation(addTimetableDialogFragment.getActivity(), R.anim.shake);
                addTimetableDialogFragment.nameInput.startAnimation(shake);
            }
        }

        if (isToSave) {
            // The dialog is dismissed before the database work and the MainActivity calls.
            dialog.dismiss();

            if (addTimetableDialogFragment.mode == 0) {
                long newId = insertDefaultTimetable(addTimetableDialogFragment.getActivity(), name.trim());

                // The long row id is narrowed to int for the selected-timetable preference.
                AppPreferences.getInstance(addTimetableDialogFragment.getActivity()).setCurrentSelectTimetableId((int) newId);

                ((MainActivity) addTimetableDialogFragment.getActivity()).loadTimetableList();
                ((MainActivity) addTimetableDialogFragment.getActivity()).showCurrentTimetable();

            } else {
                TimetableDatabase db = new TimetableDatabase(addTimetableDialogFragment.getActivity());
                // Rename path: loads the full stored timetable, changes only its name, and writes
                // it back.
                Timetable timetableSettings = db.getTimetable(addTimetableDialogFragment.timetableId);
                timetableSettings.name = name.trim();

                db.updateTimetable(timetableSettings);
                db.close();

                ((MainActivity) addTimetableDialogFragment.getActivity()).loadTimetableList();
                ((MainActivity) addTimetableDialogFragment.getActivity()).refreshTimetableTitle();
            }
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Runs when the dialog is cancelled, as by the back key or a tap outside. A button click
        // dismisses the dialog instead and does not post this event.
        EventBus.getDefault().post(new MessageEvent("EVENT_DISMISS_ADD_SUBJECT", null));
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String buttonName;

        // Without arguments, mode stays 0 (add) and timetableId stays -1.
        if (getArguments() != null) {
            mode = getArguments().getInt("mode");
            timetableId = getArguments().getInt("timetableIdpk");
        }

        FragmentActivity activity = getActivity();

        LayoutInflater factory = LayoutInflater.from(activity);
        dialogView = factory.inflate(
                R.layout.timetable_add, null);

        toolbar = dialogView.findViewById(R.id.toolbar);

        if (mode == 0) {
            toolbar.setTitle(getString(R.string.action_add_timetable));
        } else if (mode == 1) {
            toolbar.setTitle(getString(R.string.timetable));
        }

        nameInput = dialogView.findViewById(R.id.txtName);

        // Autofill is turned off for the name field on API 26 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nameInput.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }

        buttonName = getActivity().getResources().getString(R.string.cancel);

        if (mode != 0) {
            TimetableDatabase dbTimetable = new TimetableDatabase(getActivity());
            timetable = dbTimetable.getTimetable(timetableId);
            dbTimetable.close();

            if (mode == 1) {
                try {
                    Activity activity1 = getActivity();
                    if (activity1 != null) {
                        // nameInput is already assigned above, so the runnable can write the
                        // loaded name into it.
                        activity1.runOnUiThread(new DialogRefreshRunnable(this));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setNegativeButton(buttonName,
                        new DialogInterface.OnClickListener() {
                            // Both branches are empty, so the negative button only does the
                            // dialog's default dismiss.
                            public void onClick(DialogInterface dialog, int id) {
                                int i = mode;
                                if (i != 0) {
                                } else {
                                }
                            }
                        });

        final AlertDialog dialog = builder.create();
        dialog.show();

        // getButton returns the button only after show, which is why show comes first.
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // This replaces the default handler, which would dismiss the dialog even for an empty
        // name.
        ok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                saveTimetable(AddTimetableDialogFragment.this, dialog);
            }
        });

        return dialog;
    }
}
