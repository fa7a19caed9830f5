/*
 * Shows a pushed alert as a two-button dialog on top of an otherwise empty activity. The text
 * comes from the MessageData singleton that PushLibraryReceiver.setAlertMsg fills before it
 * launches this activity, not from the launch intent's extras. The confirm button opens the
 * activity class returned by PushLibrary.getDialogClass(), while the close button only dismisses.
 * Both buttons finish this activity, so it never stays behind the dialog.
 */
package com.cyridex.PushLibrary.Receiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.cyridex.PushLibrary.LogUtil;
import com.cyridex.PushLibrary.PushLibrary;

public class MsgDialog extends Activity {
	AlertDialog.Builder alertDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().setTitle("");
        
    	// An empty layout is set as the content so only the dialog is visible over this activity.
    	LinearLayout ll = new LinearLayout(this);
    	setContentView(ll);
    	
		setDialog();    	
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    
    private void setDialog() {
    	LogUtil.log_d("MSG setDialog !");
    	String alert = null;
    	String message = null;
    	
    	// Any failure reading MessageData leaves alert null, which skips the app-label title below
    	// and leaves the dialog body empty.
    	try { 
			if (MessageData.getInstance().getAlert() != null)
				alert = MessageData.getInstance().getAlert();
		} catch (Exception e) { e.printStackTrace(); }
    	
    	alertDialog = new AlertDialog.Builder(this);
        // The title is the application label and is set only when there is alert text; the dialog
        // body shows the alert, not the payload.
        if(alert != null)
        	alertDialog.setTitle( getApplicationInfo().loadLabel(getPackageManager()).toString());              
        alertDialog.setMessage(alert);
        
        alertDialog.setPositiveButton("확인",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	// Logging only; it is kept in its own try so a missing dialog class cannot
                    	// stop the launch attempt or the dismissal below.
                    	try{
                    		LogUtil.log_i("PushLibrary Hash D = " + PushLibrary.getInstance().hashCode());
                    		LogUtil.log_i("Class = " + PushLibrary.getInstance().getDialogClass().toString());
                    	}catch(Exception e){
                    		LogUtil.log_i("Class not found!!!~~~~~~~~");
                    		LogUtil.errorLog(e);
                    	}
                    	try{
	                        // The extra Activity=Dialog tells the target that it was opened from
	                        // this dialog; CLEAR_TOP with SINGLE_TOP brings an existing instance
	                        // forward rather than stacking a copy.
	                        Intent i = new Intent(MsgDialog.this, PushLibrary.getInstance().getDialogClass());
	                        i.putExtra("Activity", "Dialog");
	                    	i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
							MsgDialog.this.startActivity(i);
                    	}catch(Exception e){
                    		LogUtil.errorLog(e);
                    	}
                    	dialog.dismiss();
            	        MsgDialog.this.finish();
                    }
                });

        alertDialog.setNegativeButton("닫기",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	dialog.dismiss();
        	        	MsgDialog.this.finish();
                    }
                });
        alertDialog.show();
    }

}
