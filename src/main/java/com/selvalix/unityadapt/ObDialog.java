/*
 * Builds a custom dialog from R.layout.obdialog with retry and exit buttons, and dialogType sets
 * its look. Type 0 hides the option row and node texts, type 1 shows the option checkbox, and type
 * 2 shows only the node texts for the no-device case. The buttons start dimmed, hovering moves
 * focus to a button, and focus brightens it. Clicks and Back go to the exitCallback and
 * retryAction fields, which the constructor leaves null and which are skipped while null.
 */
package com.selvalix.unityadapt;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Selvalix.BraveJelly.R;

public final class ObDialog implements View.OnClickListener
{
	/**
	 * The value 2 selects the no-device layout in the constructor's dialogType switch.
	 */
	public static int defaultMode = 2;
	
	private int dialogType;
	/**
	 * The Android dialog itself; other classes call show or dismiss on it directly, as
	 * RetryPermissionAction does.
	 */
	Dialog dialog;
	
	private LinearLayout optionLayout;
	private CheckBox optionCheckBox;
	private TextView titleView;
	private TextView messageView;
	private LinearLayout buttonLayout;
	Button retryButton;
	Button exitButton;
	
	private String title;
	private String message;
	/**
	 * Called by the exit button and by Back; while it is null, both do nothing.
	 */
	MacAddressUtil exitCallback;
	/**
	 * Called by the retry button; while it is null, a click does nothing.
	 */
	RetryPermissionAction retryAction;
	private Activity activity;
	public ObDialog(Activity activity, int dialogType, String title, String message)
	{
		this.activity = activity;
		this.title = title;
		this.message = message;
		this.dialogType = dialogType;
		
		//进行布局inflate
		try
		{
			// Any exception here, such as a missing view id, is logged, and the dialog is left
			// partly built, possibly with dialog still null.
			final View v = LayoutInflater.from(this.activity).inflate(R.layout.obdialog, null);
			// This only logs; a null view then fails at the next findViewById and ends in the
			// catch.
			if(v == null)
			{
				Log.e("createDialog", "inflater.inflate(R.layout.obdialog, null) return null");
			}
			titleView = v.findViewById(R.id.dialog_title);
			messageView = v.findViewById(R.id.dialog_content);
			
			if(this.titleView == null)
			{
				Log.e("createDialog", "mTitle is null");
				if(v.findViewById(R.id.dialog_title) == null)
				{
					Log.e("createDialog", "v.findViewById(R.id.dialog_title) == null");
				}
			}
			this.titleView.setText(this.title);
			this.messageView.setText(this.message);
			
			this.buttonLayout = v.findViewById(R.id.dialog_button_layout);
			
			this.retryButton = v.findViewById(R.id.dialog_retry);
			this.exitButton = v.findViewById(R.id.dialog_exit);	
			
			retryButton.setOnHoverListener(new RetryHoverListener(this));
			exitButton.setOnHoverListener(new ExitHoverListener(this));
			// Both buttons start dimmed at alpha 125, and the focus listeners raise the focused
			// one to 255.
			exitButton.getBackground().setAlpha(125);
			retryButton.getBackground().setAlpha(125);
			
			// Focusable in touch mode, so the hover listeners' requestFocus still works when the
			// device is in touch mode.
			exitButton.setFocusable(true);
			exitButton.setFocusableInTouchMode(true);
			exitButton.setOnFocusChangeListener(new ExitFocusListener(this));
			retryButton.setFocusable(true);
			retryButton.setFocusableInTouchMode(true);
			retryButton.setOnFocusChangeListener(new RetryFocusListener(this));
			
			retryButton.setOnClickListener(this);
			exitButton.setOnClickListener(this);
			
			this.optionLayout = v.findViewById(R.id.option_layout);
			this.optionCheckBox = v.findViewById(R.id.option_checkbox);
			
			final FrameLayout dialogView = v.findViewById(R.id.dialog_view);
			
			this.dialog = new Dialog(this.activity);
			// Android requires requestFeature to run before content is set, so this must come
			// before setContentView.
			this.dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			// The content fills the window; FILL_PARENT is the older name for MATCH_PARENT.
			this.dialog.getWindow().setContentView(dialogView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			// Any dialogType other than 0, 1 or 2 leaves the inflated layout unchanged.
			switch(dialogType)
			{
			case 0:
				this.optionLayout.setVisibility(View.GONE);
				this.optionCheckBox.setVisibility(View.GONE);
				v.findViewById(R.id.dialog_node_title).setVisibility(View.GONE);
				v.findViewById(R.id.node_title1).setVisibility(View.GONE);
				v.findViewById(R.id.node_content1).setVisibility(View.GONE);
				dialogView.setBackgroundResource(R.drawable.app_banner);
				break;
			case 1:
				this.optionLayout.setVisibility(View.VISIBLE);
				v.findViewById(R.id.node_title1).setVisibility(View.GONE);
				v.findViewById(R.id.node_content1).setVisibility(View.GONE);
				this.optionCheckBox.setVisibility(View.VISIBLE);

				optionCheckBox.setOnCheckedChangeListener(new OptionCheckedListener(this));
				dialogView.setBackgroundResource(R.drawable.app_banner);
				break;
			//show no device
			case 2:
				Log.d("ObDialog", "Set Dialog no device show");
				this.optionLayout.setVisibility(View.GONE);
				v.findViewById(R.id.node_title1).setVisibility(View.VISIBLE);
				v.findViewById(R.id.node_content1).setVisibility(View.VISIBLE);
				this.optionCheckBox.setVisibility(View.GONE);
				v.findViewById(R.id.dialog_node_title).setVisibility(View.GONE);
				this.messageView.setVisibility(View.GONE);
				this.titleView.setVisibility(View.GONE);
				// Only the no-device layout adds a 20-pixel bottom margin to the button row; the
				// cast assumes the row's parent is a FrameLayout.
				FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) buttonLayout.getLayoutParams();
				p.setMargins(0, 0, 0, 20);
				buttonLayout.setLayoutParams(p);
				break;
			}
			// Back presses reach exitCallback through ObDialogBackKeyListener.
			this.dialog.setOnKeyListener(new ObDialogBackKeyListener(this));
			
		}catch(Exception e){
			Log.e("createDialog", e.toString());
		}
			
		
	}
	
	@Override
	public void onClick(View v)
	{
		// Buttons are told apart by view id, and any other id is ignored.
		switch(v.getId())
		{
		case R.id.dialog_exit:
			if(this.exitCallback != null)
			{
				this.exitCallback.exitSystem();
			}
		break;
		case R.id.dialog_retry:
			if(this.retryAction != null)
			{
				this.retryAction.retryPermission();
			}
		break;
		
		}
	}
}
