/*
 * A modal dialog that shows the dialog_process layout in the MyDialog style and cannot be closed
 * by touching outside it.
 */
package com.veltafen.app.dialog;

import android.app.Dialog;
import android.content.Context;

import com.app.veltafen.R;

public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.dialog_process);
		setCanceledOnTouchOutside(false);
	}

}
