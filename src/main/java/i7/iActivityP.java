/*
 * Plain Activity that hosts a full-screen iWeb inside a RelativeLayout. It forwards lifecycle,
 * key, activity-result and permission events to the page as calls on a JavaScript app object. In
 * onCreate the steps run in order: the iWeb is created and attached, given an AppInfo,
 * initialised, its app copied here, and then app() is called. Every forwarded call is wrapped in
 * try/catch, so a handler missing from the page raises no script error.
 */
package i7;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Arrays;

public class iActivityP extends Activity {
	public iWeb iwv;
	public app app = null;
	
	@Override
	protected void onCreate(Bundle instance) {
		super.onCreate(instance);
		this.onCreate();
	}
	/**
	 * The no-argument overload does the real setup. Registering with applicationMainQ comes before
	 * any view is built.
	 */
	public void onCreate() {
		applicationMainQ.setApp(this);
		ViewGroup.LayoutParams _lpw = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		
		RelativeLayout _fl = new RelativeLayout(this); 
		_fl.setLayoutParams(_lpw);
		
		iwv = new iWeb(this);
		iwv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		_fl.addView(iwv);
		

		this.setContentView(_fl,_lpw);
		// Resolves to the Activity constructor: activity points here and ia stays null, since this
		// class is not an iActivityQ. No app name is given, so no crash handler is installed.
		this.iwv.appInfo = new AppInfo(this);
		this.iwv.initWeb(null);
		// Read after initWeb, so the field holds whatever initWeb left in iwv.app.
		this.app = this.iwv.app;
		this.iwv.app();
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// the URI is quoted into a JS string literal, so backslashes and quotes are escaped
		jsApp("app.androidActivityResultX("+  requestCode  +", "+ resultCode +", '"+  (data != null ? String.valueOf(data.getData()).replace("\\", "\\\\").replace("'", "\\'")  : "null")  +"')");
		super.onActivityResult(requestCode, resultCode, data);
		// The page is told first, then the framework, then the iWeb's own handler.
		iwv._onActivityResult( requestCode,  resultCode,  data);
	}
	@Override
	public boolean onKeyDown(int ku,KeyEvent evt)
	{
		jsApp("app.androidKeyDownX("+ ku +", "+ evt.getRepeatCount()+")");
		// Key down is swallowed when 导航键响应 is 1 or 2. With 3 or any other value it falls through
		// to super.onKeyDown.
		if(applicationMainQ.导航键响应==1 || applicationMainQ.导航键响应==2){
			return true;
		}
		return super.onKeyDown(ku, evt);
	}

	@Override
	public boolean onKeyUp(int ku,KeyEvent evt)
	{
		jsApp("app.androidKeyUpX("+ ku +", "+ evt.getRepeatCount()+")");
		// Key up is swallowed for 1 or 3. With 2, only key down is swallowed and key up reaches
		// super.
		if(applicationMainQ.导航键响应==1 || applicationMainQ.导航键响应==3){
			return true;
		}
		return super.onKeyUp(ku, evt);
	}
	@Override
	protected void onResume() {
		jsApp("app.androidResumeX()");
		super.onResume();
	}
	@Override
	protected void onPause() {
		jsApp("app.androidPauseX()");
		super.onPause();
	}
	@Override
	protected void onStop() {
		jsApp("app.androidStopX()");
		super.onStop();
	}
	@Override
	protected void onRestart() {
		jsApp("app.androidRestartX()");
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		jsApp("app.androidDestroyX()");
		super.onDestroy();
		
	}
	@Override
	public void onRequestPermissionsResult(int i, String[] s, int[] i2) {
		// Arrays.toString yields text like "[a, b]" and "[0, -1]", each passed as a JS string
		// literal.
		jsApp("app.androidRequestPermissionsResultX("+  i  +", '"+ Arrays.toString(s)  +"', '"+ Arrays.toString(i2) +"')");
		super.onRequestPermissionsResult(i,s,i2);
	}
	private void jsApp(String js){
		iwv.js("try{"+js+"}catch(e){}");
	}
}
