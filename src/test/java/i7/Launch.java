package i7;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part, starting each activity as setup() does, and prints the page
 * that its web view loaded and the bridge attached as IAPP. The normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        // Only create() runs here, so show prints what the web view loaded during onCreate, before
        // start and resume.
        ActivityController<iActivityQ> q = Robolectric.buildActivity(iActivityQ.class).create();
        show(q.get(), q.get().webView);
        // The remaining steps match what setup() runs after create.
        q.start().postCreate(null).resume().visible();
        ActivityController<iActivityP> p = Robolectric.buildActivity(iActivityP.class).create();
        show(p.get(), p.get().iwv);
        p.start().postCreate(null).resume().visible();
    }

    private static void show(Activity host, iWeb web) {
        ShadowWebView shadow = shadowOf(web);
        System.out.println(host.getClass().getName() + " loaded " + shadow.getLastLoadedUrl()
                + " with IAPP = " + shadow.getJavascriptInterface("IAPP").getClass().getName());
    }
}
