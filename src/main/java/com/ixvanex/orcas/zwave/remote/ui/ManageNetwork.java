/*
 * Shows a screen of Z-Wave network actions and turns each button into a network-level XML command
 * sent through Mjview.sendStatus. One-shot actions such as NOP, network update and node-info
 * broadcast only send a command and show a notice. Learn mode, exit network and NWI also open a
 * wait dialog, kept in the static mAlertDlg, with a 20-second Timer stored as its tag. Replies
 * come back through onReceivedXmlReportCb, which cancels that timer, closes the wait dialog and
 * reports the result. isLearnMode records which request is pending, so that a shared success reply
 * can be worded correctly.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ixvanex.orcas.zwave.remote.Mjview;
import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.remote.XmlZwave;

import java.util.Timer;
import java.util.TimerTask;

public class ManageNetwork extends CustomActivity{
    /**
     * Static, so every instance and the static cancelTimerDlg share them; each onCreate points
     * them at the newest instance.
     */
    private static Activity mActivity;
    private static Context mContext;
    /**
     * The single wait dialog in use; each new learn, exit or NWI request replaces it. Its tag
     * holds the Timer for that request.
     */
    private static CustomTimeoutDlg mAlertDlg = null;
    public static final String REQ_INCLUSION_OK_STR  = "REQ_INCLUSION_OK";
	public static final String REQ_EXCLUSION_OK_STR  = "REQ_EXCLUSION_OK";
	public static final String REQ_INCLUSION_ERR_STR  = "REQ_INCLUSION_ERROR";
	public static final String REQ_EXCLUSION_ERR_STR  = "REQ_EXCLUSION_ERROR";
	public static final String INCLUSION_STOPPED_STR = "INCLUSION_STOPPED";
	public static final String EXCLUSION_STOPPED_STR = "EXCLUSION_STOPPED";
	public static final String SYSTEM_RESET_OK_STR  = "SYSTEM_RESET_OK";
	
	/**
	 * Set by learnModeOnClick and exitNetworkOnClick before they send their request. It is reset
	 * to 0 only after a successful exit.
	 */
	private static int isLearnMode = 0; // 0:off, 1:learn, 2:exit

    @Override
    protected String getTag() {
        // Returns a fixed label for this screen.
        return "Advanced Settings";
    }
    
    @Override
    protected void onReceivedXmlReportCb(XmlZwave.XmlZwaveMessage zwaveMsg) {
            // Reply values are matched without regard to case, and success for inclusion and for
            // exclusion shares one branch. The result dialog appears only while the wait dialog is
            // still showing; otherwise the reply has no visible effect. If isLearnMode is 0,
            // msgStr stays empty.
            if(zwaveMsg.getValue().equalsIgnoreCase(REQ_INCLUSION_OK_STR) || zwaveMsg.getValue().equalsIgnoreCase(REQ_EXCLUSION_OK_STR)){
            	// The timer is cancelled first so that the 20-second timeout cannot send a stop
            	// command after the request has already finished.
            	cancelTimerDlg();
                if(mAlertDlg != null && mAlertDlg.getDlg().isShowing()){ // learn mode or exit network is done
                	String msgStr = "";
                	if(isLearnMode == 1){ // inclusion OK
                		msgStr = "Learn mode is done.";
                	}else if(isLearnMode == 2){ // exit OK
                		isLearnMode = 0;
                		// After leaving a network, an INITIALIZATION command is sent. isLearnMode
                		// is cleared before that, so a repeated success reply would not send it
                		// again.
                		String initCmd = generateNetworkCmd(1, "INITIALIZATION", null);
                		Mjview.sendStatus(1, initCmd);
                		msgStr = "Exit network is done";
                	}
        			mAlertDlg.getDlg().dismiss();
        			(new AlertDialog.Builder(this))
    			    	.setTitle(getString(R.string.Information))
    			    	.setMessage(msgStr)
    			    	.setPositiveButton(getString(R.string.ok), null)
    			    	.create()
    			    	.show();
                }
            }else if(zwaveMsg.getValue().equalsIgnoreCase(REQ_INCLUSION_ERR_STR)){
            	// Unlike the success branch, each error or stopped branch shows its message even
            	// when the wait dialog is no longer on screen.
            	cancelTimerDlg();
            	if(mAlertDlg != null && mAlertDlg.getDlg().isShowing()){
            		mAlertDlg.getDlg().dismiss();
                }
            	(new AlertDialog.Builder(this))
			    	.setTitle(getString(R.string.Information))
			    	.setMessage("Learn mode error")
			    	.setPositiveButton(getString(R.string.ok), null)
			    	.create()
			    	.show();
            }else if(zwaveMsg.getValue().equalsIgnoreCase(REQ_EXCLUSION_ERR_STR)){
            	cancelTimerDlg();
            	if(mAlertDlg != null && mAlertDlg.getDlg().isShowing()){
            		mAlertDlg.getDlg().dismiss();
                }
            	(new AlertDialog.Builder(this))
			    	.setTitle(getString(R.string.Information))
			    	.setMessage("Exit network error")
			    	.setPositiveButton(getString(R.string.ok), null)
			    	.create()
			    	.show();
            }else if(zwaveMsg.getValue().equalsIgnoreCase(EXCLUSION_STOPPED_STR)){
            	cancelTimerDlg();
            	if(mAlertDlg != null && mAlertDlg.getDlg().isShowing()){
            		mAlertDlg.getDlg().dismiss();
                }
            	(new AlertDialog.Builder(this))
			    	.setTitle(getString(R.string.Information))
			    	.setMessage("Exit network stopped")
			    	.setPositiveButton(getString(R.string.ok), null)
			    	.create()
			    	.show();
            }else if(zwaveMsg.getValue().equalsIgnoreCase(INCLUSION_STOPPED_STR)){
            	cancelTimerDlg();
            	if(mAlertDlg != null && mAlertDlg.getDlg().isShowing()){
            		mAlertDlg.getDlg().dismiss();
                }
            	(new AlertDialog.Builder(this))
			    	.setTitle(getString(R.string.Information))
			    	.setMessage("Learn mode stopped")
			    	.setPositiveButton(getString(R.string.ok), null)
			    	.create()
			    	.show();
            }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.manage_network);
        // These are stored in static fields, so they outlive this instance until the next onCreate
        // replaces them.
        mActivity = this;
        mContext = this;
    }
    //Finish current Activity
    public void finishOnClick(View view) {
		finish();
    }
    public void sendNopOnClick(View view){
    	// The notice is shown as soon as the command is handed over; no reply is awaited, so it
    	// does not confirm delivery.
    	String cmd = generateNetworkCmd(1, "SEND_NOP", null);
		Mjview.sendStatus(1, cmd);
		(new AlertDialog.Builder(this))
	    	.setTitle(this.getString(R.string.Information))
	    	.setMessage("Send NOP is triggered")
	    	.setPositiveButton(this.getString(R.string.ok), 
			new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int whichButton) {					
		    		dialog.dismiss();
		    	}
	    	}).create()
	    	.show();
    }
    public void nwUpdateOnClick(View view){
    	String cmd = generateNetworkCmd(1, "NETWORK_UPDATE", null);
		Mjview.sendStatus(1, cmd);
		(new AlertDialog.Builder(this))
	    	.setTitle(this.getString(R.string.Information))
	    	.setMessage(getString(R.string.networkIsUpdated))
	    	.setPositiveButton(this.getString(R.string.ok), 
			new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int whichButton) {					
		    		dialog.dismiss();
		    	}
	    	}).create()
	    	.show();
    }
    public void bNodeInfoOnClick(View view){
    	String cmd = generateNetworkCmd(1, "BCAST_NODE_INFO", null);
		Mjview.sendStatus(1, cmd);
		(new AlertDialog.Builder(this))
	    	.setTitle(this.getString(R.string.Information))
	    	.setMessage(getString(R.string.broadcastNodeInfoMsg))
	    	.setPositiveButton(this.getString(R.string.ok), 
			new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int whichButton) {					
		    		dialog.dismiss();
		    	}
	    	}).create()
	    	.show();
    }
    /**
     * Nothing is sent until the user confirms; Cancel only closes the caution dialog.
     */
    public void resetOnClick(View view){
    	(new AlertDialog.Builder(this))
	    	.setTitle(this.getString(R.string.caution))
	    	.setMessage(getString(R.string.resetControllerMsg))
	    	.setPositiveButton(this.getString(R.string.ok), 
			new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int whichButton) {
		    		// The reset-done dialog opens right after sending and does not wait for a
		    		// reply.
		    		String cmd = generateNetworkCmd(1, "SYSTEM_RESET", null);
		    		Mjview.sendStatus(1, cmd);
		    		dialog.dismiss();			    		
			    	(new AlertDialog.Builder(ManageNetwork.this))
				    	.setTitle(getString(R.string.reset))
				    	.setMessage(getString(R.string.resetDone))
				    	.setPositiveButton(getString(R.string.ok),
				    	new DialogInterface.OnClickListener() {
					    	public void onClick(DialogInterface dialog, int whichButton) {
					    	}
				    	}).create().show();
		    	}
	    	}).setNegativeButton(this.getString(R.string.cancel), 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {					
					dialog.dismiss();
				}
			}).create()
	    	.show();
    }
    
    public void nodeNeighborUpdateOnClick(View view) {
        // The neighbor update runs on its own screen; this screen is left on the back stack.
        Intent i = new Intent(this, NodeNeighborUpdateUI.class);
        startActivity(i);
    }
    
    public static void cancelTimerDlg(){
        // Takes no action unless the current dialog has a Timer tag. Cancelling drops the pending
        // timeout, but a task that has already started keeps running.
        if(mAlertDlg != null && mAlertDlg.getTag() != null && mAlertDlg.getTag() instanceof Timer){
    		Timer timer = (Timer)mAlertDlg.getTag();
    		timer.cancel();
    	}
    }
    
    public void exitNetworkOnClick(View view) {
		// This is set before anything is sent, so a fast success reply is already worded as an
		// exit.
		isLearnMode = 2;
		String excludeCmd = generateNetworkCmd(1, "REQ_EXCLUSION", null);
		Mjview.sendStatus(1, excludeCmd);
		// The old dialog is dismissed and its timer cancelled before the new one replaces it, even
		// when the dialog was already closed with the back key, otherwise the old timer could still
		// fire and send a stop command during the new request.
		try{
			if(mAlertDlg != null){
            	mAlertDlg.getDlg().dismiss();
            	cancelTimerDlg();
            }
         }catch(Exception ex){
         }
		mAlertDlg = new CustomTimeoutDlg(this);
		mAlertDlg.setTitle(getString(R.string.exitNetwork))
		.setMessage(getString(R.string.controllerInLearnMode))
		.setPositiveButton(getString(R.string.abort), new DialogInterface.OnClickListener() {
    		// Abort stops the exclusion and cancels the timer, so the timeout cannot send a second
    		// stop.
    		public void onClick(DialogInterface dialog, int whichButton) {
    			String excludeCmd = generateNetworkCmd(1, "EXCLUSION_STOP", null);
    			Mjview.sendStatus(1, excludeCmd);
    			cancelTimerDlg();
    		}
    	});
		
		// java.util.Timer runs its task on a background thread. That is why dialog changes go
		// through runOnUiThread, while the stop command is sent directly from the timer thread.
		Timer timer = new Timer();
    	timer.schedule( new TimerTask() {
			public void run() {
				// mAlertDlg is read again when the runnable runs, so it may by then be a dialog
				// from a newer request.
				if(mAlertDlg != null){
					runOnUiThread(new Runnable() {
	        			public void run() {
	        				mAlertDlg.getDlg().setTitle(ManageNetwork.this.getString(R.string.error));
	        				mAlertDlg.getDlg().setMessage(ManageNetwork.this.getString(R.string.exclusionTimeout));
	        			}
	        		});
				}
				String excludeCmd = generateNetworkCmd(1, "EXCLUSION_STOP", null);
				Mjview.sendStatus(1, excludeCmd);
			}
		}, 20000); // 20 s
		
    	// The tag must be set before the dialog is shown, because cancelTimerDlg finds the timer
    	// only through it.
    	mAlertDlg.setTag(timer);
    	mAlertDlg.createDlg();
		mAlertDlg.getDlg().show();
    }
    
    public void learnModeOnClick(View view) {
		//Send learn mode
		isLearnMode = 1;
		String learnCmd = generateNetworkCmd(1, "REQ_INCLUSION", null);
		Mjview.sendStatus(1, learnCmd);
		// This follows the same order as exitNetworkOnClick: dismiss the old dialog and cancel its
		// timer before building a new one.
		try{
			if(mAlertDlg != null){
	        	mAlertDlg.getDlg().dismiss();
	        	cancelTimerDlg();
	        }
     	}catch(Exception ex){
     		 ex.printStackTrace();
     	}
		mAlertDlg = new CustomTimeoutDlg(this);
		mAlertDlg.setTitle(getString(R.string.learnMode))
		.setMessage(getString(R.string.controllerInLearnMode))
		.setPositiveButton(getString(R.string.abort), 
		new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			String learnCmd = generateNetworkCmd(1, "INCLUSION_STOP", null);
				Mjview.sendStatus(1, learnCmd);
				cancelTimerDlg();
    		}
    	});
		
		Timer timer = new Timer();
    	timer.schedule( new TimerTask() {
			public void run() {
				if(mAlertDlg != null){
					runOnUiThread(new Runnable() {
	        			public void run() {
	        				mAlertDlg.getDlg().setTitle(ManageNetwork.this.getString(R.string.error));
	        				mAlertDlg.getDlg().setMessage(ManageNetwork.this.getString(R.string.inclusionTimeout));
	        			}
	        		});
				}
				// When the timeout fires, INCLUSION_STOP is sent and the dialog changes to an
				// error. The dialog stays open until the user closes it.
				String learnCmd = generateNetworkCmd(1, "INCLUSION_STOP", null);
				Mjview.sendStatus(1, learnCmd);
			}
		}, 20000); // 20 s
		
    	mAlertDlg.setTag(timer);
    	mAlertDlg.createDlg();
		mAlertDlg.getDlg().show();
    }
    
    public void removeNodeOnClick(View view) {
        Intent i = new Intent(this, RemoveNodeUI.class);
        startActivity(i);
    }
    
    public void replaceNodeOnClick(View view) {
        Intent i = new Intent(this, ReplaceNodeUI.class);
        startActivity(i);
    }
    
    public void nwiOnClick(View view){
    	// isLearnMode is left unchanged here, so a later success reply is worded by whichever
    	// learn or exit request set it last.
    	String cmd = generateNetworkCmd(1, "NWI", null);
		Mjview.sendStatus(1, cmd);
		try{
			if(mAlertDlg != null){
	        	mAlertDlg.getDlg().dismiss();
	        	cancelTimerDlg();
	        }
     	}catch(Exception ex){
     		 ex.printStackTrace();
     	}
		mAlertDlg = new CustomTimeoutDlg(this);
		mAlertDlg.setTitle("NWI")
		.setMessage("Waiting for devices")
		.setPositiveButton(getString(R.string.abort), 
		new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			// NWI is stopped with the same INCLUSION_STOP command as learn mode, and its
    			// timeout uses the inclusion-timeout message.
    			String cmd = generateNetworkCmd(1, "INCLUSION_STOP", null);
    			Mjview.sendStatus(1, cmd);
    			cancelTimerDlg();
    		}
    	});
		
		Timer timer = new Timer();
    	timer.schedule( new TimerTask() {
			public void run() {
				if(mAlertDlg != null){
					runOnUiThread(new Runnable() {
	        			public void run() {
	        				mAlertDlg.getDlg().setTitle(ManageNetwork.this.getString(R.string.error));
	        				mAlertDlg.getDlg().setMessage(ManageNetwork.this.getString(R.string.inclusionTimeout));
	        			}
	        		});
				}
				String cmd = generateNetworkCmd(1, "INCLUSION_STOP", null);
				Mjview.sendStatus(1, cmd);
			}
		}, 20000); // 20 s
		
    	mAlertDlg.setTag(timer);
    	mAlertDlg.createDlg();
		mAlertDlg.getDlg().show();
    }
    /**
     * Builds a command message for the network layer.
     * @param targetId not used
     * @param cmd command value
     * @param addData optional content placed inside the message, may be null
     * @return the command message
     */
    private String generateNetworkCmd(int targetId, String cmd, String addData){
    	// For example, cmd SEND_NOP with addData null yields <MESSAGE TYPE="COMMAND"
    	// VALUE="SEND_NOP" LEVEL="NETWORK"></MESSAGE>. cmd goes into the attribute verbatim; every
    	// caller here passes a fixed upper-case constant.
    	StringBuffer sb = new StringBuffer();
    	sb.append("<MESSAGE TYPE=\"COMMAND\" VALUE=\"" + cmd + "\" LEVEL=\"NETWORK\">");
    	// When addData is given, it is inserted between the tags exactly as passed, so the caller
    	// must supply it already formatted.
    	if(addData != null){
    		sb.append(addData);
    	}
    	sb.append("</MESSAGE>");
    	return sb.toString();
    }
    /**
     * Builds a command message for the application layer.
	 * @param targetId not used
	 * @param cmd command value
	 * @param addData optional content placed inside the message, may be null
	 * @return the command message
	 */
    private String generateAppCmd(int targetId, String cmd, String addData){
    	StringBuffer sb = new StringBuffer();
    	// This uses the same layout as generateNetworkCmd; only the LEVEL attribute differs, APP
    	// instead of NETWORK.
    	sb.append("<MESSAGE TYPE=\"COMMAND\" VALUE=\"" + cmd + "\" LEVEL=\"APP\">");
    	if(addData != null){
    		sb.append(addData);
    	}
    	sb.append("</MESSAGE>");
    	return sb.toString();
    }

    //Open the firmware update screen
    public void firmwareUpdateOnClick(View view) {    	
        // The firmware update runs on its own screen; this screen stays on the back stack.
        Intent i = new Intent(this, FirmwareUpdateUI.class);
        startActivity(i);
    }
}
