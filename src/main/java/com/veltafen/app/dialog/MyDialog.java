/*
 * Wraps a Dialog built from a layout with a title, a content text and two buttons, and sizes it to
 * 90% of the screen width. Callers set the texts and a MyViewClickListener, then call show().
 * Button clicks only forward to the listener and do not close the dialog, so the listener decides
 * when to call dismiss(). The setters skip their view if it is null.
 */
package com.veltafen.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.veltafen.R;
import com.veltafen.app.utils.Utils;

public class MyDialog {
	private Dialog dialog;
	private View view;
	private TextView title;
	private TextView content;
	private TextView yes;
	private TextView no;
	private MyViewClickListener listener;


	public MyDialog(Context context) {
		dialog = new Dialog(context, R.style.MyDialog);
		view = LayoutInflater.from(context).inflate(R.layout.dialog_title_left, null);
		title = (TextView) view.findViewById(R.id.left_title);
		content = (TextView) view.findViewById(R.id.center_content);
		yes = (TextView) view.findViewById(R.id.warning_yes);
		no = (TextView) view.findViewById(R.id.warning_no);
		// Neither click handler checks for a listener, so setMyOnClickListener must be called
		// before the dialog is shown.
		yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.setOkOnClickListener();
			}
		});
		no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.setNoOnClickListener();
			}
		});
		dialog.setContentView(view);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// The width is taken from Utils.getWidthPixels. For example, 720 pixels gives a dialog 648
		// pixels wide.
		lp.width = (int) (Utils.getWidthPixels(context ) * 0.9);// 宽度
		dialog.getWindow().setAttributes(lp);
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public void show() {
		if (dialog != null) {
			dialog.show();
		}
	}

	public void setTitleText(String titleStr) {
		if (title != null) {
			title.setText(titleStr);
		}
	}

	public void setContentText(String contentStr) {
		if (content != null) {
			content.setText(contentStr);
		}
	}

	public void setPositiveText(String yesStr) {
		if (yes != null) {
			yes.setText(yesStr);
		}
	}

	public void setNegativeText(String noStr) {
		if (no != null) {
			no.setText(noStr);
		}
	}

	/**
	 * Returns false when no dialog exists instead of throwing.
	 */
	public boolean isShowing() {
		if (dialog != null) {
			return dialog.isShowing();
		}
		return false;
	}

	public interface MyViewClickListener {
		void setOkOnClickListener();
		void setNoOnClickListener();
	}

	public void setMyOnClickListener(MyViewClickListener listener) {
		this.listener = listener;
	}
}
