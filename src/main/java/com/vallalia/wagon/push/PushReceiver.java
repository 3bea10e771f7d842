/*
 * Receives push SDK broadcasts and relays their contents within the app. It reads the integer
 * "action" extra. For 10001 it forwards the payload as a string broadcast and reports feedback
 * through PushManager. For 10002 it forwards the client id in another broadcast. Other actions are
 * ignored.
 */
package com.vallalia.wagon.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.PushManager;

public class PushReceiver extends BroadcastReceiver{
	

	  @Override
	  public void onReceive(Context context, Intent intent) {
	    if(null==intent){
	    	Log.d("TEST","intent:"+intent);
	    }else{
	    Bundle bundle = intent.getExtras();
	     
	    Log.i("GeTui", "GeTui:"+bundle.getInt("action"));
	    switch (bundle.getInt("action")) {
	    
	    
	      case 10001:
	    	  //获取透传数据
	           byte[] payload = bundle.getByteArray("payload");
		        
	           String taskid = bundle.getString("taskid");
	           String messageid = bundle.getString("messageid"); 
	       	    Intent con = new Intent("com.vallalia.wagon.push.data");
	       	    // Setting the package limits delivery to receivers in this app, and the payload
	       	    // bytes are decoded with the platform default charset.
	       	    con.setPackage(context.getPackageName());
    		    con.putExtra("data", new String(payload));
    		    context.sendBroadcast(con);
	       	  // Feedback is sent after the local broadcast, using the task and message ids taken
	       	  // from the same bundle.
	       	  PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
	    	   break;
	    	  
	      case 10002:
	    	Intent con2 = new Intent("com.vallalia.wagon.push.clientid");
	    	con2.setPackage(context.getPackageName());
	    	String cid=bundle.getString("clientid");
	    	con2.putExtra("clientid", cid);
	    	context.sendBroadcast(con2);
	    	break;
	    	default:
	    	    	break;
	    }
	  }}
	}
