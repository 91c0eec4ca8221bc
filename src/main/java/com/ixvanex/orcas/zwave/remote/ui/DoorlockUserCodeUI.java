/*
 * Door lock screen for reading and writing user codes on one Z-Wave node, built on the base
 * activity's status and XML handling. The node id comes from the intent, and buttons move between
 * a mode chooser, a set-code form and a get-code flow by switching layout visibility. Setting a
 * code sends a USER_CODE_SET message with the digits as ASCII values through Mjview. Getting a
 * code sends USER_CODE_GET and starts a 20 second timer that shows a timeout page unless a
 * USER_CODE_RPT arrives first; the report cancels the timer and shows its data. The close buttons
 * cancel that shared timer before finishing.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvanex.orcas.zwave.remote.Mjview;
import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.remote.XmlZwave;
import com.ixvanex.orcas.zwave.remote.ZwaveDevice;

import java.util.Timer;
import java.util.TimerTask;

public class DoorlockUserCodeUI extends CustomActivity 
{    
	/**
	 * Static, so every instance shares the node id of the most recently created one; it is 0 when
	 * the intent carries none.
	 */
	private static int nodeId;
	/**
	 * Timer for the pending user code request: each get request replaces it, and a report or a
	 * close cancels it.
	 */
	Timer runningTimer = null;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.door_lock_user_code);		
		nodeId = getIntent().getIntExtra("nodeId", 0);
		
		_Debug("node id===========================================+" + nodeId);
	}
	@Override
	protected String getTag() { return "DoorlockUserCodeUI"; }
	
	/**
	 * Only USER_CODE_RPT is handled. P1 is the user id, P2 "1" means occupied and any other value
	 * not available, and P3 is shown as the code. The timer is cancelled first so the timeout page
	 * does not replace the result.
	 */
	@Override
	protected void onReceivedXmlReportCb(XmlZwave.XmlZwaveMessage msg) {
		String status = null;
		int userId = 0;
		if(msg.getValue().equalsIgnoreCase("USER_CODE_RPT")) {
			_Debug("receive user code rpot$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
	  		if(runningTimer != null){
	  			runningTimer.cancel();
	  		}
	  		userId = Integer.parseInt(msg.getParam1());
	  		
	  		if(msg.getParam2().equals("1")) 
	  			status = "Occupied";
	  		else
	  			status = "Not available";
	  		String p3 = msg.getParam3();
	  		_Debug("p3 received");
			showGetUserCodeInfo(userId, status, p3);	
		}

	}
	@Override
	protected void onStart() {
		
		super.onStart();
		// Listeners are attached in onStart, so they are attached again each time the activity
		// starts.
		ImageButton closeBtn = (ImageButton)findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(
				new View.OnClickListener()
			    {
			        @Override
			        public void onClick(View v) 
			        {
			        	if(runningTimer != null)
			        		runningTimer.cancel();
			        	
			        	finish();
			        	
			        }

			    }
		);
		
		Button finishBtn = (Button)findViewById(R.id.abort);
		finishBtn.setOnClickListener(
				new View.OnClickListener()
			    {
			        @Override
			        public void onClick(View v) 
			        {
			        	if(runningTimer != null)
			        		runningTimer.cancel();
			        	finish();
			        }

			    }
		);
		
		// The three progress images start their frame animations at 0, 2000 and 4000 ms, so they
		// run staggered; each start is posted to the view's queue, and a missing image is skipped.
		ImageView progress = (ImageView)findViewById(R.id.progress_bar1);
		if(progress != null) {
			progress.setVisibility(View.VISIBLE);
			final AnimationDrawable frameAnimation = (AnimationDrawable) progress.getDrawable(); 
			frameAnimation.setCallback(progress); 
			frameAnimation.setVisible(true, true);
			progress.post(new Runnable() {
			      public void run() {
			        if (frameAnimation != null) {
			          frameAnimation.start();
			        }
			      }
			    });
		}
		
		progress = (ImageView)findViewById(R.id.progress_bar2);
		if(progress != null) {
			progress.setVisibility(View.VISIBLE);
			final AnimationDrawable frameAnimation = (AnimationDrawable) progress.getDrawable(); 
			frameAnimation.setCallback(progress); 
			frameAnimation.setVisible(true, true);
			progress.postDelayed(new Runnable() {
				  public void run() {
				    if (frameAnimation != null) {
				      frameAnimation.start();
				    }
				  }
				}, 2000);
		}
		
		progress = (ImageView)findViewById(R.id.progress_bar3);
		if(progress != null) {
			progress.setVisibility(View.VISIBLE);
			final AnimationDrawable frameAnimation = (AnimationDrawable) progress.getDrawable(); 
			frameAnimation.setCallback(progress); 
			frameAnimation.setVisible(true, true);
			progress.postDelayed(new Runnable() {
				  public void run() {
				    if (frameAnimation != null) {
				      frameAnimation.start();
				    }
				  }
				}, 4000);
		}
	}
	
	/**
	 * Takes a View so it can serve as a layout onClick handler; like the buttons, it cancels any
	 * pending timer before closing.
	 */
	public void finishOnClick(View v) {
		if(runningTimer != null){
  			runningTimer.cancel();
  		}
		finish();
	}
	
	/**
	 * Each page method shows one of chooseMode, setUserCodeLayout and getUserCodeLayout and hides
	 * the other two.
	 */
	void showMainPage() {
		LinearLayout ll = (LinearLayout)findViewById(R.id.chooseMode);
		ll.setVisibility(View.VISIBLE);
		
		RelativeLayout tll = (RelativeLayout)findViewById(R.id.setUserCodeLayout);
		tll.setVisibility(View.GONE);
		
		RelativeLayout getUserCodeLayout = (RelativeLayout)findViewById(R.id.getUserCodeLayout);
		getUserCodeLayout.setVisibility(View.GONE);
	}
	
	void showSetUserCodeLayout() {
		LinearLayout ll = (LinearLayout)findViewById(R.id.chooseMode);
		ll.setVisibility(View.GONE);
		
		RelativeLayout tll = (RelativeLayout)findViewById(R.id.setUserCodeLayout);
		tll.setVisibility(View.VISIBLE);
		
		RelativeLayout getUserCodeLayout = (RelativeLayout)findViewById(R.id.getUserCodeLayout);
		getUserCodeLayout.setVisibility(View.GONE);
		
		showSetCodeLayout();
	}
	/**
	 * Resets the set-code form and attaches the Set button's listener; the two EditTexts are final
	 * so the listener can read them.
	 */
	void showSetCodeLayout() {
			
			RelativeLayout ll = (RelativeLayout)findViewById(R.id.setUserCodeComplete);
			ll.setVisibility(View.GONE);
			
			LinearLayout cl = (LinearLayout)findViewById(R.id.setCode);
			cl.setVisibility(View.VISIBLE);
						
			final EditText userIDTxt = (EditText)findViewById(R.id.userIDTxt);
			final EditText userCodeTxt = (EditText)findViewById(R.id.userCodeTxt);
			
			Button setBtn = (Button)findViewById(R.id.setBtn);
			setBtn.setOnClickListener(
					new View.OnClickListener()
				    {
				        @Override
				        public void onClick(View v) 
				        {
				        	
				        	Editable uId = userIDTxt.getText();
				        	Editable aPwd = userCodeTxt.getText();
				        	// Both fields must have non-blank text and the code digits only, as setUserCode
				        	// sends each digit; the values are sent untrimmed.
				        	if(uId != null && uId.toString().trim().length()>0 
				        			&& aPwd != null && aPwd.toString().trim().length()>0 && TextUtils.isDigitsOnly(aPwd)) {
				        		String pwd = aPwd.toString();
				        		String userId = uId.toString();
				        		// The code is passed first and the user id second.
				        		setUserCode(pwd, userId);
				        		// The complete page is shown right after sending; no reply is
				        		// awaited.
				        		showSetCodeCompletePage();
				        	} else {
				        		Toast.makeText(DoorlockUserCodeUI.this, getString(R.string.pleaseEnterUserIdCode), Toast.LENGTH_SHORT)
				                .show();
				        	}
				        	
				        		
				        }

				    }
			);
		}
	void showSetCodeCompletePage() {
		RelativeLayout ll = (RelativeLayout)findViewById(R.id.setUserCodeComplete);
		ll.setVisibility(View.VISIBLE);
		
		LinearLayout cl = (LinearLayout)findViewById(R.id.setCode);
		cl.setVisibility(View.GONE);
	}
	
	void showGetUserCodeLayout() {
	LinearLayout ll = (LinearLayout)findViewById(R.id.chooseMode);
	ll.setVisibility(View.GONE);
	
	RelativeLayout tll = (RelativeLayout)findViewById(R.id.setUserCodeLayout);
	tll.setVisibility(View.GONE);
	
	tll = (RelativeLayout)findViewById(R.id.getUserCodeLayout);
	tll.setVisibility(View.VISIBLE);
	
	showGetUserCodeMain();
}
	
	
	/**
	 * Resets the get-code flow to its request form. The request sends only the user id text, and
	 * an empty id shows a toast instead.
	 */
	void showGetUserCodeMain() {
		
		RelativeLayout ll = (RelativeLayout)findViewById(R.id.getCodeLayout);
		ll.setVisibility(View.VISIBLE);
		
		RelativeLayout sll = (RelativeLayout)findViewById(R.id.watingPageLayout);
		sll.setVisibility(View.GONE);
		
		sll = (RelativeLayout)findViewById(R.id.userCodeInfo);
		sll.setVisibility(View.GONE);
		
		sll = (RelativeLayout)findViewById(R.id.timeoutLayout);
		sll.setVisibility(View.GONE);
		
		final EditText userIDTxt = (EditText)findViewById(R.id.userIDTxt2);
		final EditText passwordTxt = (EditText)findViewById(R.id.adminPwd);
		
		Button requestBtn = (Button)findViewById(R.id.requestBtn);
		
		requestBtn.setOnClickListener(
				new View.OnClickListener()
			    {
			        @Override
			        public void onClick(View v) 
			        {
			        	if(TextUtils.isEmpty(userIDTxt.getText().toString())) {
			        		Toast.makeText(DoorlockUserCodeUI.this, getString(R.string.pleaseEnterUserId), Toast.LENGTH_SHORT)
			                .show();
			        	} else {
			        		getUserCode(userIDTxt.getText().toString());
			        		showGetUserCodeWaitingPage();
			        	}
			        	
			        }

			    }
		);
	}
	
	/**
	 * Waiting page stays up until the report or the timeout switches pages.
	 */
	void showGetUserCodeWaitingPage() {
		RelativeLayout ll = (RelativeLayout)findViewById(R.id.getCodeLayout);
		ll.setVisibility(View.GONE);
		
		ll = (RelativeLayout)findViewById(R.id.watingPageLayout);
		ll.setVisibility(View.VISIBLE);
		
		RelativeLayout sll = (RelativeLayout)findViewById(R.id.userCodeInfo);
		sll.setVisibility(View.GONE);
		
		 sll = (RelativeLayout)findViewById(R.id.timeoutLayout);
		sll.setVisibility(View.GONE);
	}
	/**
	 * Result page; the numeric user id becomes text through string concatenation.
	 */
	void showGetUserCodeInfo(int userId, String status, String userCode) {
		RelativeLayout ll = (RelativeLayout)findViewById(R.id.getCodeLayout);
		ll.setVisibility(View.GONE);
		
		ll = (RelativeLayout)findViewById(R.id.watingPageLayout);
		ll.setVisibility(View.GONE);
		
		
		RelativeLayout sll = (RelativeLayout)findViewById(R.id.userCodeInfo);
		sll.setVisibility(View.VISIBLE);
		
		sll = (RelativeLayout)findViewById(R.id.timeoutLayout);
		sll.setVisibility(View.GONE);
		
		TextView userIDTxt = (TextView)findViewById(R.id.userTxt);
		TextView statusTxt = (TextView)findViewById(R.id.statusTxt);
		TextView userCodeTxt = (TextView)findViewById(R.id.userCodeRslt);
		userIDTxt.setText("" + userId);
		statusTxt.setText(status);
		userCodeTxt.setText(userCode);
	}
	
	/**
	 * Shown from the timer thread by way of runOnUiThread.
	 */
	void showGetUserCodeTimeout() {
		RelativeLayout ll = (RelativeLayout)findViewById(R.id.getCodeLayout);
		ll.setVisibility(View.GONE);
		
		ll = (RelativeLayout)findViewById(R.id.watingPageLayout);
		ll.setVisibility(View.GONE);
		
		
		RelativeLayout sll = (RelativeLayout)findViewById(R.id.userCodeInfo);
		sll.setVisibility(View.GONE);
		
		sll = (RelativeLayout)findViewById(R.id.timeoutLayout);
		sll.setVisibility(View.VISIBLE);
	}
	
	public void getUserCodeOnClick(View v) {
		showGetUserCodeLayout();
	}
	
	public void setUserCodeOnClick(View v) {
		showSetUserCodeLayout();
	}
	
	/**
	 * Converts each digit to its ASCII code and joins the codes with no separator: "1234" becomes
	 * 49, 50, 51, 52 and then "49505152", which is sent with P2 set to the digit count 4. A
	 * non-numeric user id gives id 0. Nothing is sent when the node is not in the device list.
	 */
	void setUserCode(String userCode, String userId) {
		ZwaveDevice cInfo = ZwaveRemote.getDevice(nodeId);
		if(cInfo != null) {
			int id=0;
			try {
				id = Integer.parseInt(userId);
			} catch(Exception e) {
				
			}
			int userCodeLength=userCode.length();
			int i = userCodeLength+4;
			int[] code = new int[userCodeLength];
			char[] codeChr = userCode.toCharArray();
			int i1 = 0;
			String bufStr = "";
			if(codeChr.length == userCodeLength) {
				try {
					id = Integer.parseInt(userId);
					// each digit is sent as its ASCII code
					for (i1 = 0; i1 < codeChr.length; i1++) {
						 code[i1] = Integer.parseInt(Character.toString(codeChr[i1]));
						 code[i1] += 0x30;	 
						 bufStr += String.valueOf(code[i1]);
						 _Debug("bufStr length" + bufStr.length());
					}
				} catch (Exception e) {
					
				}
				
				Mjview.sendStatus(nodeId, generateUserCodeSetCmd(nodeId, "USER_CODE_SET", id, code.length, bufStr));
			}
		}
	}
	
	/**
	 * Sends USER_CODE_GET for the parsed id (0 if it is not numeric), then arms a 20000 ms timer.
	 * Any earlier timer is cancelled, so only the latest request can time out. Nothing is sent and
	 * no timer starts when the node is not in the device list.
	 */
	void getUserCode(String gUserId) {
		ZwaveDevice cInfo = ZwaveRemote.getDevice(nodeId);
  		if(cInfo != null) {
  			int id=0;
			try {
				id = Integer.parseInt(gUserId);
			} catch(Exception e) {
				
			}
  			Mjview.sendStatus(nodeId, generateUserCodeGetCmd(nodeId, "USER_CODE_GET", id));
  			TimerTask userCodeRpt= new TimerTask() {
    			@Override
    			public void run() {
    				// TimerTask runs on the timer's own thread, so the page change is posted to
    				// the UI thread.
    				runOnUiThread(new Runnable() { 
    					public void run() {
    						showGetUserCodeTimeout();
    					}
    				});
    			}
    		};
			if(runningTimer != null) {
				runningTimer.cancel();
			}
    		runningTimer = new Timer();
    		runningTimer.schedule(userCodeRpt, 20000);
  			
  			
  		}
	}
	
	
	
	
	/**
	 * Builds the command XML with SECURE fixed at 1: node 7 and user 3 give <MESSAGE
	 * TYPE="COMMAND" VALUE="USER_CODE_GET" LEVEL="APP" SECURE="1" P1="3"><NODE ID="7"/></MESSAGE>.
	 */
	private String generateUserCodeGetCmd(int nodeId, String cmdVal, int param) {
		ZwaveRemote.getDevice(nodeId);
		int secure = 1;
		
		StringBuffer sb = new StringBuffer();
		sb.append("<MESSAGE TYPE=\"COMMAND\" VALUE=\""+cmdVal+"\" LEVEL=\"APP\" SECURE=\""+secure+"\" P1=\""+param+"\"><NODE ID=\""+nodeId+"\"/>");
		sb.append("</MESSAGE>");
		return sb.toString();
	}
	
	/**
	 * Same form with P2 as the code length and S1 as the digit string, e.g. P1="3" P2="4"
	 * S1="49505152" for user 3 and code "1234".
	 */
	private String generateUserCodeSetCmd(int nodeId, String cmdVal, int param, int param2, String param3) {
		ZwaveRemote.getDevice(nodeId);
		int secure = 1;
		
		StringBuffer sb = new StringBuffer();
		sb.append("<MESSAGE TYPE=\"COMMAND\" VALUE=\""+cmdVal+"\" LEVEL=\"APP\" SECURE=\""+secure+"\" P1=\""+param+"\" P2=\""+param2+"\" S1=\""+param3+"\"><NODE ID=\""+nodeId+"\"/>");
		sb.append("</MESSAGE>");
		return sb.toString();
	}



}
