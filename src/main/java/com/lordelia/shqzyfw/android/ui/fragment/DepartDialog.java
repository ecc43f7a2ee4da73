/*
 * Builds a titled list dialog of departments. It reports the key of the chosen department to a
 * listener, together with the user id fixed at construction.
 */
package com.lordelia.shqzyfw.android.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lordelia.shqzyfw.android.bean.CommonBean;

public class DepartDialog {
	private Context context;
	private final CommonBean[] mdeparts;
	private final String muserId;
	public ItemSelectedListener mListener;

	public DepartDialog(Context context, CommonBean[] departs, String userId, ItemSelectedListener listener) {
		this.context = context;
		mListener = listener;
		mdeparts = departs;
		muserId = userId;
	}

	public Dialog createDepartsDialog() {

		// Labels are taken in array order, so the index the dialog passes to onClick points to the
		// same CommonBean in mdeparts.
		String[] items = new String[mdeparts.length];
		for (int i = 0; i < mdeparts.length; i++) {
			items[i] = mdeparts[i].value;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("选择机构").setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				CommonBean selectedDepart = mdeparts[which];
				// With no listener, a tap only closes the dialog and reports nothing.
				if (mListener != null) {
					mListener.onItemSelected(muserId, selectedDepart.key);
				}
			}
		});
		return builder.create();
	}

	public interface ItemSelectedListener {
		void onItemSelected(String userId, String departId);
	}

}
