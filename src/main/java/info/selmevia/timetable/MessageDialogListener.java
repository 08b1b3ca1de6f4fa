/*
 * Click listener that opens a titled message dialog with a single OK button, then resizes the
 * message text to the size stored at construction.
 */
package info.selmevia.timetable;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

class MessageDialogListener implements View.OnClickListener {

    final Context context;
    final String title;
    final String message;
    final int textSize;

    MessageDialogListener(Context context, String title, String message, int textSize) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.textSize = textSize;
    }

    @Override
    public void onClick(View v) {

        // No-op handler, because the positive button only has to close the dialog, and AlertDialog
        // does that itself after the click.
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        String okText = context.getString(R.string.ok);

        int textSize_ = textSize;
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(okText, okListener);
        AlertDialog alertDialog = dialog.show();

        // The message view exists only after show(), so the size is applied afterwards.
        // setTextSize with a plain number uses sp units. If the lookup fails, the exception is
        // printed and the dialog keeps its default text size.
        try {
            TextView messageView = alertDialog.findViewById(android.R.id.message);
            messageView.setTextSize(textSize_);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
