/*
 * Dialog fragment for adding or editing a subject, which is called a task in the other usage mode,
 * with name, instructor, location, background color, text color and icon. onCreateDialog reads the
 * mode and subject id from its arguments, builds the view and toolbar, then either picks a
 * starting background for a new subject or loads the stored subject. It then wires listener
 * objects that call back into the static methods here with this fragment as owner. The owner's
 * package-private fields hold the current picks between those callbacks. Saving, deleting and
 * cancelling each end by posting an EventBus event, and an edit is also written to the database
 * first.
 */
package info.selmevia.timetable;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import app.colors.ColorChoices;
import it.gmariotti.android.example.colorpicker.calendarstock.ColorPickerDialog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;

public class SubjectAddDialog extends DialogFragment {
    /**
     * Built and shown at the end of onCreateDialog; its positive button gets a replacement
     * listener only after show().
     */
    AlertDialog dialog;

    private View rootView;
    EditText subjectInput;
    private ImageView nameIcon;
    EditText instructorInput;
    EditText locationInput;
    private LinearLayout instructorLayout;
    /**
     * 0 until onCreateDialog chooses a color; in add mode a 0 makes it take the fallback from the
     * default color array.
     */
    int backgroundColor = 0;
    private ImageButton bgColorButton;
    private Toolbar toolbar;
    private ImageButton textColorButton;
    // -999999 means no text color has been picked
    int textColor = -999999;
    ImageButton iconButton;

    // 0 = add a new subject, 1 = edit an existing subject
    int mode = 0;

    /**
     * Filled from the subjectIdpk argument and used only to load the subject when mode is not 0.
     */
    private int subjectId = -1;

    /**
     * Loaded from the database when mode is not 0 and left null in add mode; saveSubject edits it
     * and deleteSubject posts it.
     */
    Subject subject = null;

    /**
     * -1 means no icon, which shows the pick-icon drawable on the icon button.
     */
    int iconIndex = -1;

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs when the dialog is cancelled, for example by the back key, and posts a dismiss
        // event with no payload before the default handling.
        de.greenrobot.event.EventBus.getDefault().post(new MessageEvent("EVENT_DISMISS_ADD_SUBJECT", null));

        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        Bundle bundle = getArguments();
        // Without arguments the defaults stay in place: add mode and subject id -1.
        if (bundle != null) {
            mode = bundle.getInt("mode");
            subjectId = bundle.getInt("subjectIdpk");
        }

        Activity activity = getActivity();

        rootView = LayoutInflater.from(activity).inflate(R.layout.subject_add, null);
        nameIcon = rootView.findViewById(R.id.ivName);
        subjectInput = rootView.findViewById(R.id.txtSubject);
        instructorInput = rootView.findViewById(R.id.txtInstructor);
        instructorLayout = rootView.findViewById(R.id.instructorLayout);
        locationInput = rootView.findViewById(R.id.txtLocation);
        bgColorButton = rootView.findViewById(R.id.btnPickBGColor);
        textColorButton = rootView.findViewById(R.id.btnPickTextColor);

        toolbar = rootView.findViewById(R.id.toolbar);
        // The menu is inflated before updateMenuChecks so that the items it checks exist.
        toolbar.inflateMenu(R.menu.add_task_menu);
        updateMenuChecks();
        toolbar.setOnMenuItemClickListener(new ToolbarMenuListener(this, activity));

        // The negative button reads Cancel when adding; the edit path relabels it Delete further
        // down.
        String deleteBtnText = activity.getResources().getString(R.string.cancel);

        // setImportantForAutofill exists only from API 26, so older devices skip it; the flag
        // keeps each field and its children out of autofill.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            subjectInput.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            instructorInput.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            locationInput.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }

        // Hints and title follow the usage mode: subject and instructor in mode one, task and
        // participant otherwise, with the "new" title only when adding.
        if (AppPreferences.isUsageModeIndexOne()) {
            subjectInput.setHint(R.string.subject);
            instructorInput.setHint(R.string.instructor);

            if (mode == 0) {
                toolbar.setTitle(getString(R.string.new_subject));
            } else {
                toolbar.setTitle(getString(R.string.subject));
            }
        } else {
            subjectInput.setHint(R.string.action_task);
            instructorInput.setHint(R.string.participant);

            if (mode == 0) {
                toolbar.setTitle(getString(R.string.new_task));
            } else {
                toolbar.setTitle(getString(R.string.action_task));
            }
        }


        if (mode == 0) {
            // On the first build backgroundColor is 0, so index 7 of the default color array
            // becomes the fallback for a new subject.
            if (backgroundColor == 0) {
                String[] colorArr = getActivity().getResources().getStringArray(R.array.default_color_choice_values);
                backgroundColor = Color.parseColor(colorArr[7]);
            }

            if (getActivity() != null) {
                // The white-background preference overrides the fallback; otherwise the colors
                // already used in the current timetable are collected to steer the choice.
                if (AppPreferences.useWhiteColor) {
                    backgroundColor = Color.WHITE;
                } else {
                    TimetableDatabase db;
                    Hashtable<Integer, String> hashColorWeightMap = new Hashtable<Integer, String>();

                    db = new TimetableDatabase(getActivity());

                    ArrayList<Subject> subjectsList = new ArrayList<Subject>();

                    // Every subject row is read here; rows from other timetables are filtered out
                    // in the loop below.
                    String selectQuery = "SELECT * FROM subject";

                    SQLiteDatabase database = db.getReadableDatabase();
                    Cursor cursor = database.rawQuery(selectQuery, null);
                    if (cursor.moveToFirst()) {
                        do {
                            // Column indexes are looked up by name on each row, and the numeric
                            // columns are read as strings and parsed into the Subject fields.
                            int keyIdpk = cursor.getColumnIndex("idpk");
                            int keyName = cursor.getColumnIndex("name");
                            int keyInstructor = cursor.getColumnIndex("instructor");
                            int keyTimetableIdfk = cursor.getColumnIndex("timetableIdfk");
                            int keyXml = cursor.getColumnIndex("xml");
                            int keyInfoXml = cursor.getColumnIndex("infoXml");
                            int keyOrderNum = cursor.getColumnIndex("orderNum");
                            int keyTag = cursor.getColumnIndex("tag");
                            int keyCreateDate = cursor.getColumnIndex("createDate");
                            int keyModifyDate = cursor.getColumnIndex("modifyDate");
                            int keyColorNum = cursor.getColumnIndex("colorNum");
                            int keyDefaultLocation = cursor.getColumnIndex("defaultLocation");

                            int idpk = Integer.parseInt(cursor.getString(keyIdpk));
                            String name = cursor.getString(keyName);
                            String instructor = cursor.getString(keyInstructor);
                            long timetableIdfk = Long.parseLong(cursor.getString(keyTimetableIdfk));
                            String xml = cursor.getString(keyXml);
                            String infoXml = cursor.getString(keyInfoXml);
                            long orderNum = Long.parseLong(cursor.getString(keyOrderNum));
                            String tag = cursor.getString(keyTag);
                            String createDateStr = cursor.getString(keyCreateDate);
                            String modifyDateStr = cursor.getString(keyModifyDate);
                            long colorNum = Long.parseLong(cursor.getString(keyColorNum));
                            String defaultLocation = cursor.getString(keyDefaultLocation);

                            Subject subject = new Subject();
                            subject.idpk = idpk;
                            subject.name = name;
                            subject.instructor = instructor;
                            subject.timetableIdfk = timetableIdfk;
                            subject.xml = xml;
                            subject.infoXml = infoXml;
                            subject.orderNum = orderNum;
                            subject.tag = tag;
                            subject.createDate = createDateStr;
                            subject.modifyDate = modifyDateStr;
                            subject.colorNum = colorNum;
                            subject.defaultLocation = defaultLocation;

                            subjectsList.add(subject);
                        } while (cursor.moveToNext());
                    }
                    // The cursor and the SQLiteDatabase are closed before the color scan; the
                    // helper itself is closed after it.
                    cursor.close();
                    database.close();

                    // Builds the set of colors in use. When a current timetable is set, subjects
                    // of other timetables are skipped, and the Hashtable keys act as a set, so
                    // three subjects colored A, A and B leave the keys {A, B}.
                    for (int i = 0; i != subjectsList.size(); i++) {
                        try {
                            if (MainActivity.currentTimetable != null) {
                                if (subjectsList.get(i).timetableIdfk != MainActivity.currentTimetable.idpk) {
                                    continue;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // colorNum is a long; the cast keeps its low 32 bits so it compares with
                        // the ARGB ints from Color.parseColor.
                        int color = (int) subjectsList.get(i).colorNum;

                        if (hashColorWeightMap.containsKey(color)) {
                            continue;
                        }

                        hashColorWeightMap.put(color, "");
                    }

                    db.close();

                    // With no colors in use, the fallback chosen above is kept.
                    if (hashColorWeightMap.size() > 0) {
                        String[] colorArr = getActivity().getResources().getStringArray(R.array.default_color_choice_values);

                        // Seeded with the current time, so successive dialogs can guess different
                        // colors.
                        Random r = new Random(System.currentTimeMillis());
                        boolean guessed = false;
                        try {
                            // The bound is the smaller of 20 and length-1, and the +1 skips index
                            // 0. With 30 entries, nextInt(20) gives 0 to 19, so indexes 1 to 20
                            // are possible. A one-entry array makes nextInt(0) throw, which the
                            // catch turns into the scan below.
                            int guessColor = Color.parseColor(colorArr[1 + r.nextInt( 20 > colorArr.length-1? colorArr.length-1 : 20 )]);
                            if (!hashColorWeightMap.containsKey(guessColor)) {
                                backgroundColor = guessColor;
                                guessed = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // fall back to the first color not used yet
                        if (!guessed) {
                            // Takes the first array color not in the set; if every color is
                            // already used, nothing is assigned and the earlier fallback stays.
                            for (int i = 0; i != colorArr.length; i++) {
                                int color = Color.parseColor(colorArr[i]);
                                if (hashColorWeightMap.containsKey(color)) {
                                    continue;
                                }

                                backgroundColor = color;
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            // Any mode other than 0 loads the stored subject, whose color, icon index and text
            // color replace the defaults.
            int id = subjectId;
            TimetableDatabase db = new TimetableDatabase(getActivity());
            subject = db.getSubject(id);

            backgroundColor = (int) subject.colorNum;
            // The icon index and text color both come from the subject's infoXml through an
            // IconColor.
            IconColor iconColor = TimetableUtils.parseIconInfo(subject.infoXml);
            iconIndex = iconColor.iconIndex;
            textColor = iconColor.color;
            db.close();

            // Only mode 1 fills the text fields; other non-zero modes load the colors and icon
            // without them.
            if (mode == 1) {
                try {
                    Activity currentActivity = getActivity();
                    if (currentActivity != null) {
                        // The field update is posted to the UI thread and runs after this method
                        // returns.
                        currentActivity.runOnUiThread(new FillFieldsRunnable(this));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The edit path relabels the negative button, which NegativeButtonListener handles.
            deleteBtnText = getActivity().getResources().getString(R.string.delete);
        }


        // Set up after both branches so the button shows an icon index loaded in edit mode.
        iconButton = rootView.findViewById(R.id.btnIcon);
        if (iconIndex != -1) {
            iconButton.setImageResource(TimetableUtils.getIconResId(getActivity(), iconIndex));
        } else {
            iconButton.setImageResource(R.drawable.ic_pick_icon);
        }
        iconButton.setOnClickListener(new IconButtonListener(this));

        // Both color buttons are drawn from the values settled above.
        updateBackgroundColorButton();
        updateTextColorButton();

        bgColorButton.setOnClickListener(new BackgroundColorClickListener(this));
        textColorButton.setOnClickListener(new TextColorClickListener(this));

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity );
        builder
                .setView(rootView)
                .setPositiveButton(R.string.ok, new PositiveButtonListener(this))
                .setNegativeButton(deleteBtnText, new NegativeButtonListener(this));

        // Only mode 1 offers the schedule button.
        if (mode == 1) {
            builder.setNeutralButton(R.string.schedule, new ScheduleButtonListener(this));
        }

        // show() must come before getButton, which returns null until the dialog is shown. The
        // replacement listener then decides when to dismiss; saveSubject dismisses only for a
        // non-empty name.
        dialog = builder.create();
        dialog.show();
        // fix the auto dismiss issue on button click
        dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new SaveClickListener(this));


        // Create the AlertDialog object and return it
        return dialog;
    }

    /**
     * Copies the three check states from static AppPreferences flags and does nothing while the
     * toolbar is null, as before onCreateDialog.
     */
    final void updateMenuChecks() {
        if (toolbar != null) {
            Menu menu = toolbar.getMenu();
            menu.findItem(R.id.action_color_icon).setChecked(AppPreferences.useColorIcon);
            menu.findItem(R.id.action_default_white_background).setChecked(AppPreferences.useWhiteColor);
            menu.findItem(R.id.action_always_white_background).setChecked(AppPreferences.whiteNow);
        }
    }

    final void updateBackgroundColorButton() {
        // mutate() gives this button its own drawable state, so setting the color does not recolor
        // other views sharing the same background. The background must be a GradientDrawable or
        // the cast throws.
        GradientDrawable iconBackground = (GradientDrawable) bgColorButton.getBackground().mutate();
        iconBackground.setColor(backgroundColor);
        iconBackground.invalidateSelf();
        // A dark fill gets the white glyph so the icon stays visible against it.
        if (ColorUtils.isDark(backgroundColor)) {
            bgColorButton.setImageResource(R.drawable.ic_action_bg_white);
        } else {
            bgColorButton.setImageResource(R.drawable.ic_action_bg);
        }
    }

    final void updateTextColorButton() {
        GradientDrawable iconBackground = (GradientDrawable) textColorButton.getBackground().mutate();
        // With no text color picked, the button shows a fixed dark gray fill with the white glyph.
        if (textColor == -999999) {
            iconBackground.setColor(0xFF444444);
            iconBackground.invalidateSelf();
            textColorButton.setImageResource(R.drawable.ic_action_text_white);
        } else {
            iconBackground.setColor(textColor);
            iconBackground.invalidateSelf();
            if (ColorUtils.isDark(textColor)) {
                textColorButton.setImageResource(R.drawable.ic_action_text_white);
            } else {
                textColorButton.setImageResource(R.drawable.ic_action_text);
            }
        }
    }


    /**
     * Refreshes the icon preview for an owner and does nothing before onCreateDialog has assigned
     * iconButton.
     */
    static void refreshIconButton(SubjectAddDialog owner) {
        ImageButton button = owner.iconButton;
        if (button != null) {
            if (owner.iconIndex != -1) {
                button.setImageResource(TimetableUtils.getIconResId(owner.getActivity(), owner.iconIndex));
            } else {
                button.setImageResource(R.drawable.ic_pick_icon);
            }
        }
    }

    /**
     * A name is required. An empty or all-space name shakes the field and leaves the dialog open;
     * otherwise the dialog is dismissed and the values are either posted as a draft in mode 0 or
     * written into the stored subject.
     */
    static void saveSubject(SubjectAddDialog owner, AlertDialog dialog) {
        String subjectStr = owner.subjectInput.getText().toString().trim();
        String instructorStr = owner.instructorInput.getText().toString().trim();
        String locationStr = owner.locationInput.getText().toString().trim();

        int bgColor = owner.backgroundColor;
        int textColor = owner.textColor;

        int iconNum = owner.iconIndex;

        int valid = 1;
        if (subjectStr.trim().equals("")) {
            valid = 0;

            if (owner.getActivity() != null) {
                Animation shake = AnimationUtils.loadAnimation(owner.getActivity(), R.anim.shake);
                owner.subjectInput.startAnimation(shake); // starts animation
            }
        }

        if (valid == 1) {
            dialog.dismiss();

            SubjectDraft draft = new SubjectDraft();
            draft.name = subjectStr;
            draft.instructor = instructorStr;
            draft.location = locationStr;
            draft.bgColor = bgColor;
            // The icon info always records indicator mode 0 together with the icon index and text
            // color.
            int loadingIndicatorMode = 0;
            draft.iconInfo = TimetableUtils.infoToXml(iconNum, loadingIndicatorMode, textColor);

            // Any mode other than 0 edits owner.subject, which onCreateDialog loaded from the
            // database.
            if (owner.mode == 0) {
                MessageEvent messageEvent = new MessageEvent("EVENT_ADD_SUBJECT", draft);
                de.greenrobot.event.EventBus.getDefault().post(messageEvent);
            } else {
                TimetableDatabase db = new TimetableDatabase(owner.getActivity());
                owner.subject.name = subjectStr;
                owner.subject.instructor = instructorStr;
                owner.subject.defaultLocation = locationStr;
                owner.subject.colorNum = bgColor;
                // The icon and text color are stored only through the infoXml string built above.
                owner.subject.infoXml = draft.iconInfo;
                db.updateSubject(owner.subject);
                db.close();

                MessageEvent eventDismiss = new MessageEvent("EVENT_EDIT_SUBJECT_FINISH", draft);
                de.greenrobot.event.EventBus.getDefault().post(eventDismiss);
            }
        }
    }

    /**
     * Passes the current index to the picker; the dismiss listener is attached after show() and
     * receives both the owner and the picker.
     */
    static void openIconPicker(SubjectAddDialog owner) {
        int current = owner.iconIndex;

        TimetableUtils.isSupported();
        IconPickerDialog fragment = new IconPickerDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("title_id", R.string.icon);
        bundle.putInt("columns", 5);
        bundle.putInt("size", 1);
        bundle.putInt("icon_index", current);
        fragment.setArguments(bundle);
        fragment.show(owner.getActivity().getSupportFragmentManager(), "iconNum");
        fragment.setDismissListener(new IconPreviewUpdater(owner, fragment));
    }

    /**
     * Posts the loaded subject for deletion; in add mode subject is null, so the event carries
     * null.
     */
    static void deleteSubject(SubjectAddDialog owner) {
        MessageEvent messageEvent = new MessageEvent("EVENT_DELETE_SUBJECT", owner.subject);
        de.greenrobot.event.EventBus.getDefault().post(messageEvent);
    }

    /**
     * Opens a color grid preselected with the current background, 5 columns wide, with size 1 on
     * tablets and 2 otherwise. It uses the framework fragment manager, not the support one used by
     * the icon picker.
     */
    static void openBackgroundColorPicker(SubjectAddDialog owner) {
        Activity activity = owner.getActivity();

        if (activity != null) {
            ColorPickerDialog dialog = ColorPickerDialog.newInstance(
                    R.string.color_picker_default_title,
                    ColorChoices.loadColorChoices(activity),
                    owner.backgroundColor,
                    5,
                    TimetableUtils.isTablet(activity) ? 1 : 2
            );
            dialog.setOnColorSelectedListener(new BackgroundColorListener(owner));

            dialog.show(activity.getFragmentManager(), "cal");
        }
    }

    /**
     * Same picker for the text color; while no color is picked, the -999999 marker is passed as
     * the selected color.
     */
    static void openTextColorPicker(SubjectAddDialog owner) {
        Activity activity = owner.getActivity();

        if (activity != null) {
            ColorPickerDialog dialog = ColorPickerDialog.newInstance(
                    R.string.color_picker_default_title,
                    ColorChoices.loadColorChoices(activity),
                    owner.textColor,
                    5,
                    TimetableUtils.isTablet(activity) ? 1 : 2
            );
            dialog.setOnColorSelectedListener(new TextColorListener(owner));

            dialog.show(activity.getFragmentManager(), "cal");
        }
    }


}
