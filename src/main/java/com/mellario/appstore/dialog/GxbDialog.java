/*
 * Builds a confirmation dialog inside a DialogFragment from the userconfirm_dialog layout.
 * newInstance puts the message into the fragment's arguments Bundle, which the framework keeps
 * across recreation, and onCreateDialog reads it back from there. Pressing OK runs the listener
 * set by setDialogListener, if any, then passes the checkbox state and the activity to
 * ContaConstants.ConfirmUserAsk, then dismisses. Pressing Cancel dismisses and then ends the whole
 * process with System.exit(0).
 */
package com.mellario.appstore.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.mpgame.gksc.R;
import com.mellario.appstore.ContaConstants;

public class GxbDialog extends DialogFragment {
	
	/**
	 * Kept only in this field, not in the arguments, so a fragment recreated by the framework
	 * starts with it null and OK then skips it until it is set again.
	 */
	private View.OnClickListener dilogClickListener = null;
	

    public static GxbDialog newInstance( String message) {
    	GxbDialog gxbDialog = new GxbDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        gxbDialog.setArguments(args);
        return gxbDialog;
    }
    
    public void setDialogListener(View.OnClickListener _dilogClickListener) {
        dilogClickListener = _dilogClickListener;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	final Context activity = getActivity();
    	final Dialog dialog = new Dialog(activity,
				R.style.Dialog_Tip);
		dialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.userconfirm_dialog,null);
		TextView content = (TextView) view.findViewById(R.id.note_text);
		String message = getArguments().getString("message");
		// A null message leaves whatever text the layout itself gives note_text.
		if (message != null) {
			content.setText(message);
		}
	    Button sureBtn = (Button)view.findViewById(R.id.ok_button);
	    Button cancelBtn = (Button)view.findViewById(R.id.cancel_button);
	    final CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.netAsk);
	    // Starts checked, so pressing OK without touching the box passes true to ConfirmUserAsk.
	    mCheckBox.setChecked(true);
	    sureBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (dilogClickListener != null) {
					dilogClickListener.onClick(v);
				}
				// Called after the caller's listener, so that listener always runs first; activity
				// is the one captured when the dialog was built.
				ContaConstants.ConfirmUserAsk(mCheckBox.isChecked(), activity);
				dialog.dismiss();
			}
		});
	    cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Ends the process right after dismissing, so nothing after this line runs and no
				// further activity lifecycle callbacks follow.
				System.exit(0);
			}
		});
	    dialog.setContentView(view);
		return dialog;
	}
}
