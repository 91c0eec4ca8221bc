/*
 * Lists scenes parsed from XML status messages and lets the user switch each one on or off.
 * onCreate builds an XmlParser that reports to mRefreshHandler and routes Mjview's status messages
 * to the same handler. A status message carrying XML is parsed; the first non-empty FINISH_PARSING
 * result fills the static savedSceneList and installs SceneAdapter, and later results are merged
 * into it through MyTask. The disableUpdate flag keeps merges from starting while the adapter is
 * being set or a merge is running. Tapping a row's button sends a SCENE XML command through Mjview
 * that asks for the opposite of the scene's current state.
 */
package com.ixvanex.orcas.zwave.remote.ui;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvanex.orcas.zwave.remote.Mjview;
import com.ixvanex.orcas.zwave.remote.R;
import com.ixvanex.orcas.zwave.remote.XmlParser;
import com.ixvanex.orcas.zwave.remote.XmlZwave;
import com.ixvanex.orcas.zwave.remote.ZwaveScene;

import java.io.StringReader;
import java.util.ArrayList;

import org.xml.sax.InputSource;

public class ZwaveSceneUI extends ListActivity {
    /**
     * Static, so it is shared by all instances of this activity. The adapter reads it directly, so
     * any change must be followed by a notify call.
     */
    private static ArrayList<ZwaveScene> savedSceneList = new ArrayList<ZwaveScene>();
    private SceneAdapter mAdapter = null;
    /**
     * True while the adapter is being installed or a MyTask merge is running; parse results that
     * arrive during that time are dropped.
     */
    public boolean disableUpdate = false;

    private XmlParser mParser;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.scene_layout);
        
        // The parser reports its result to mRefreshHandler as a FINISH_PARSING message whose obj
        // is the root XmlZwave.
        mParser = new XmlParser(mRefreshHandler);
        mParser.addRootTag(new XmlZwave());
        // Routes the status messages handled in case MESSAGE_STATUS_UPDATE to this activity's handler.
        Mjview.setHandler(mRefreshHandler);
    }
    
    
    /**
     * Created during activity construction, so it is bound to the main looper and its
     * runOnUiThread calls run at once.
     */
    Handler mRefreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // xml parsing completed
            case XmlParser.FINISH_PARSING:
                _Debug("finish parsing!!!!!!!!!!!!");
                Object obj = msg.obj;
                if (obj != null && obj instanceof XmlZwave) {
                    XmlZwave xmlZwave = (XmlZwave)obj;
                    final ArrayList<ZwaveScene> cList = (ArrayList<ZwaveScene>)xmlZwave.getSceneList();
                    // A null or empty scene list is ignored, so the rows already shown stay
                    // unchanged.
                    if (cList != null && cList.size() > 0) {
                        runOnUiThread(new Runnable() {                            
                            @Override
                            public void run() {
                                // On the first result the shared list is replaced wholesale and
                                // the adapter is created. After that, results are only merged, and
                                // only when no merge is in progress.
                                if (mAdapter == null) {
                                    savedSceneList.clear();
                                    savedSceneList.addAll(cList);
                                    
                                    disableUpdate = true;
                                    _Debug("set adapter####################################");
                                    mAdapter = new SceneAdapter();
                                    setListAdapter(mAdapter);
                                    disableUpdate = false;
                                    
                                } else if (!disableUpdate) {
                                   _Debug("sync adapter!!!!!!!!!!!!!!!!");
                                   MyTask task = new MyTask(cList);
                                   task.execute();
                                }
                            }
                            
                        });
                        
                    }
                }
                break;
                
                
            // status update
            case ZwaveRemote.MESSAGE_STATUS_UPDATE:
                _Debug("received MESSAGE_STATUS_UPDATE");
                // Only status type 2 is handled. An arg2 of -1 or below means a disconnect, a
                // positive arg2 means obj holds an XML string, and 0 is ignored.
                if (msg.arg1 == 2) {
                    if (msg.arg2 <= -1) {
                        //mjlink disconnect
                        runOnUiThread(new Runnable() {                            
                            @Override
                            public void run() {
                                // The alert only appears once scenes are listed.
                                if (mAdapter != null && mAdapter.getCount() > 0)
                                    new AlertDialog.Builder(ZwaveSceneUI.this).setMessage("Sender disconnected").setPositiveButton("OK", null)
                                    .create().show();
                            }
                            
                        });
                        
                    } else if (msg.arg2 > 0) {
                        // obj must be a String here, or the cast throws ClassCastException.
                        final String buffer = (String)msg.obj;
                        updateXmlData(buffer);
                        _Debug("updateXmlData " + buffer);
                    }
                }
                break;
            }
           
        }
    };
    
    private void updateXmlData(String buffer) {
        if (mParser != null) {
            // Wraps the string in a SAX InputSource; parsing finishes with a FINISH_PARSING
            // message to mRefreshHandler.
            InputSource s = new InputSource(new StringReader(buffer));
            mParser.starParsing(s);
        }
    }
    
    /**
     * For each named scene in newList, finds the first saved scene with the same name, ignoring
     * case, and replaces it at the same index only when isActive differs. Names not already saved
     * are not added, and saved scenes missing from newList stay. Example: saved [A active, B
     * inactive] and new [B active, C] gives [A active, B active].
     */
    private void updateSceneList(ArrayList<ZwaveScene> newList) {
        for (int i = 0; i < newList.size(); i++) {
            ZwaveScene newScene = newList.get(i);
            if (newScene.name != null) {
                for (int j=0; j < savedSceneList.size(); j++) {
                    ZwaveScene existScene = savedSceneList.get(j);
                    if (existScene.name != null && existScene.name.equalsIgnoreCase(newScene.name)) {
                        if (existScene.isActive != newScene.isActive) {
                            savedSceneList.remove(j);
                            savedSceneList.add(j, newScene);
                            _Debug("update data!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                            mAdapter.notifyDataSetInvalidated();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Copies the incoming list, then merges it on the UI thread. disableUpdate is set in
     * onPreExecute and cleared in onPostExecute, both on the UI thread.
     */
    class MyTask extends AsyncTask<Context, Integer, String> {
           
        ArrayList<ZwaveScene> dList = new ArrayList<ZwaveScene>();
        
        public MyTask(ArrayList<ZwaveScene> sceneList) {
            if (sceneList != null && sceneList.size() > 0) {
                dList.addAll(sceneList);
            }
        }
        
        @Override
        protected String doInBackground(Context... arg0) {
            // The merge touches the adapter, so it is posted back to the UI thread instead of
            // running in the background.
            runOnUiThread(new Runnable() {
                            
                @Override
                public void run() {
                    if (dList != null) {
                        updateSceneList(dList);
                    }
                }
            });
            
            return "";
        }
        
        @Override
        protected void onPreExecute() { 
            super.onPreExecute();
            disableUpdate = true;
        }
        
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            disableUpdate = false;
        }
    }
    /**
     * Builds list rows straight from savedSceneList; every item id is 0.
     */
    private class SceneAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        public SceneAdapter() {
            mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        
        
        @Override
        public int getCount() {
            return savedSceneList.size();
        }

        @Override
        public Object getItem(int position) {
            return savedSceneList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v;
            // Reuses a recycled row when one is given. All listeners below are attached again on
            // every bind so they refer to this row's views and scene.
            if (convertView == null) {                
                v = mInflater.inflate(R.layout.scene_item, parent, false);       
            } else {
                v = convertView;
            }
           
            TextView sceneName = (TextView)v.findViewById(R.id.sceneName);
            TextView sceneStatus = (TextView)v.findViewById(R.id.sceneStatus);
            final ImageView backBtn = (ImageView)v.findViewById(R.id.backBtn);
            final RelativeLayout actionLayout = (RelativeLayout)v.findViewById(R.id.actionLayout);
            final LinearLayout statusLayout = (LinearLayout)v.findViewById(R.id.statusLayout);
            // The back button is optional in the row layout; the other views are used without null
            // checks and must exist.
            if (backBtn != null)
            backBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //enalbe status layout
                    actionLayout.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.VISIBLE);
                }
            });
            
            ImageButton activeBtn = (ImageButton)v.findViewById(R.id.activeBtn);
            TextView tapStr = (TextView)v.findViewById(R.id.tapStr);
            
            final ZwaveScene scene = savedSceneList.get(position);
            if (sceneName != null && scene.name != null) {
                _Debug("display scene name===============" + scene.name);
                sceneName.setText(scene.name);
                
                // The button's click handler reads the scene from this tag.
                activeBtn.setTag(scene);
            }
            
            
            
            // Tapping the status area swaps in the action area; the back button swaps it out
            // again.
            statusLayout.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                     statusLayout.setVisibility(View.GONE);
                     actionLayout.setVisibility(View.VISIBLE);
                }
            });
            if (scene.isActive) {
                sceneStatus.setText("Active");
                tapStr.setText("Tap to de-activate scene");
            } else {                
                sceneStatus.setText("Not Active");
                tapStr.setText("Tap to activate scene");
            }
            
            activeBtn.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                     if (v.getTag() != null) {
                         ZwaveScene scene = (ZwaveScene)v.getTag();
                         if (scene != null && scene.name != null) {
                             // Asks for the inverse state: an active scene sends "0" and an
                             // inactive one sends "1". The list itself is not changed here; the
                             // status text changes only when a later parsed message reports a
                             // different isActive.
                             String s = scene.isActive? "0" : "1";
                             Mjview.sendStatus(0, 
                                     generateSceneStatus(scene.name, s));
                             statusLayout.setVisibility(View.VISIBLE);
                             actionLayout.setVisibility(View.GONE);
                         }
                     }
                }
            });
            return v;
        }
        
    }
    
    private String generateSceneStatus(String sName, String status) {
        // Example: name A&B with status 1 gives <SCENE NAME="A&amp;B"><PROP
        // NAME="STATUS">1</PROP></SCENE>. The ampersand is replaced first so the entities added by
        // the later replacements are not escaped again.
        StringBuffer sb = new StringBuffer();
        // escape the name for use in an XML attribute
        String escName = sName.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
        sb.append("<SCENE NAME=\""+escName+"\">");
        sb.append("<PROP NAME=\"STATUS\">"+status+"</PROP>");
        sb.append("</SCENE>");
        return sb.toString();
    }
    
    private void _Debug(String str) {
        // Logs at debug level under the class name.
        Log.d("ZwaveSceneUI", str);
    }
}
