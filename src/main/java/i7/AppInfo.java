/*
 * Gathers the contexts the app runs with: the given context, its application context, the activity
 * when there is one, and the same object cast to iActivityQ when it is that type. Each constructor
 * fills these fields and then calls setupApplication. That step installs a listener and a crash
 * handler into static fields of applicationMainQ only when an app name (ppn) is present. At
 * construction time only the three-argument constructor, or getInstance, has set one.
 */
package i7;

import android.app.Activity;
import android.content.Context;

import app.util.AppInfoListener;
import app.util.CrashHandler;

import java.util.HashMap;

public class AppInfo {
    public Context context;
    public Context ac;
    public Activity activity = null;
    public iActivityQ ia = null;
    public String ppn = null;
    public String pDir = null;
    public HashMap ssList = new HashMap();
    public AppInfo(Context baseContext)
    {
        this.context = baseContext;
        this.ac = baseContext.getApplicationContext();
        // iActivityQ is tested before Activity because iActivityQ is itself an Activity, so this
        // branch fills both activity and ia.
        if(baseContext instanceof iActivityQ){
            this.activity = this.ia = (iActivityQ) baseContext;
        }else if(baseContext instanceof Activity){
            this.activity = (Activity) baseContext;
        }
        setupApplication();
    }
    public AppInfo(Activity activity){
        this.context = activity;
        this.ac = activity.getApplicationContext();
        this.activity = activity;
        if(activity instanceof iActivityQ){
            this.ia = (iActivityQ) activity;
        }
        setupApplication();
    }
    public AppInfo(Activity activity,String appName,String pDir)
    {
        this.context = activity;
        this.ac = activity.getApplicationContext();
        this.activity = activity;
        this.ppn = appName;
        this.pDir = pDir;
        if(activity instanceof iActivityQ){
            this.ia = (iActivityQ) activity;
        }
        setupApplication();
    }
    private void setupApplication(){
        // The one-argument constructors never set ppn, so for them applicationMainQ is left as it
        // was.
        if(this.ppn != null) {
            applicationMainQ.alt = new AppInfoListener(this);
            applicationMainQ.achr = CrashHandler.getInstance();
            // Initialised with the application context, which the static handler may keep.
            applicationMainQ.achr.init(this.ac);
        }
    }
    /**
     * Builds a fresh instance on every call; nothing is cached.
     */
    public static AppInfo getInstance(Activity activity,String appName,String pDir){
        return new AppInfo(activity,appName,pDir);
    }

}
