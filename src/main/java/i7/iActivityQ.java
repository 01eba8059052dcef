/*
 * AppCompat activity that hosts a full-screen iWeb and relays lifecycle, key, activity-result and
 * permission events to the page's JavaScript app object. Setup matches iActivityP. It adds
 * handling for a full-screen custom view. customView, systemUiFlags and customViewCallback are
 * public and are not assigned here; exitFullscreen expects them to be filled before it runs. While
 * a custom view is shown, the back key calls exitFullscreen.
 */
package i7;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

public class iActivityQ extends AppCompatActivity {
	public app app = null;
	//声明变量
	public int systemUiFlags;
	public iWeb webView;
	public FrameLayout customView = null;
	public WebChromeClient.CustomViewCallback	customViewCallback;
	
	private void jsApp(String js){
		this.webView.js("try{"+js+"}catch(e){}");
	}
	/**
	 * With no custom view it returns at once, so a second call does nothing. Otherwise it detaches
	 * the view, restores the saved UI flags on the view's activity, empties and drops the view,
	 * then notifies the callback.
	 */
	public final void exitFullscreen() {
		if(this.customView == null) return;
		Context _ctx = this.customView.getContext();
		// The view must still be attached when this runs; otherwise the parent is null.
		ViewGroup _vp = (ViewGroup)this.customView.getParent();
		_vp.removeView(this.customView);
		
		if(_ctx instanceof Activity)
		{
			((Activity)_ctx).getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
		}
		this.customView.removeAllViews();
		// Once the field is null, onKeyDown stops treating back as leaving full screen.
		this.customView = null;
		if(customViewCallback != null)
			this.customViewCallback.onCustomViewHidden();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// the URI is quoted into a JS string literal, so backslashes and quotes are escaped
		jsApp("app.androidActivityResultX("+  requestCode  +", "+ resultCode +", '"+  (data != null ? String.valueOf(data.getData()).replace("\\", "\\\\").replace("'", "\\'")  : "null")  +"')");
		super.onActivityResult(requestCode, resultCode, data);
		webView._onActivityResult( requestCode,  resultCode,  data);
	}
	@Override
	protected void onCreate(Bundle instance) {
		super.onCreate(instance);
		
		applicationMainQ.setApp(this);
		ViewGroup.LayoutParams _lpw = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		
		RelativeLayout _fl = new RelativeLayout(this); 
		_fl.setLayoutParams(_lpw);
		
		webView = new iWeb(this);
		webView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		_fl.addView(webView);

		this.setContentView(_fl,_lpw);
		// Resolves to the Activity constructor, so both activity and ia point to this instance.
		// With no app name, applicationMainQ's listener and crash handler are not set up.
		this.webView.appInfo = new AppInfo(this);
		this.webView.initWeb(null);
		// Copied after initWeb, so it holds whatever initWeb left in webView.app.
		this.app = this.webView.app;
		this.webView.app();
	}
	@Override
	protected void onDestroy() {
		jsApp("app.androidDestroyX()");
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int ku,KeyEvent evt)
	{
		// While a custom view is shown, back only leaves full screen. The page gets no
		// androidKeyDownX and 导航键响应 is not checked.
		if(ku == KeyEvent.KEYCODE_BACK && customView != null)
		{
			exitFullscreen();
			return true; 
		}else {
			jsApp("app.androidKeyDownX("+ ku +", "+ evt.getRepeatCount()+")");
			if(applicationMainQ.导航键响应==1 || applicationMainQ.导航键响应==2){
				return true;
			}
			return super.onKeyDown(ku, evt);
		}
	}

	@Override
	public boolean onKeyUp(int ku,KeyEvent evt)
	{
		// Key up is always forwarded, even for the back press that just closed full screen.
		jsApp("app.androidKeyUpX("+ ku +", "+ evt.getRepeatCount()+")");
		// Swallowed when 导航键响应 is 1 or 3. With 2, only key down is swallowed and key up reaches
		// super.
		if(applicationMainQ.导航键响应==1 || applicationMainQ.导航键响应==3){
			return true;
		}
		return super.onKeyUp(ku, evt);
	}

	@Override
	protected void onPause() {
		jsApp("app.androidPauseX()");
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int i, String[] s, int[] i2) {
		// Arrays.toString turns the arrays into text like "[a, b]" and "[0, -1]", each quoted as a
		// JS string.
		jsApp("app.androidRequestPermissionsResultX("+  i  +", '"+ Arrays.toString(s)  +"', '"+ Arrays.toString(i2) +"')");
		super.onRequestPermissionsResult(i,s,i2);
	}

	@Override
	protected void onRestart() {
		jsApp("app.androidRestartX()");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		jsApp("app.androidResumeX()");
		super.onResume();
	}

	@Override
	protected void onStop() {
		jsApp("app.androidStopX()");
		super.onStop();
	}
}
