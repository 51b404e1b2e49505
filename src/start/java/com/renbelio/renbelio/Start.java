package com.renbelio.renbelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbelio.renbelio.Data.Db;

import backend.Backend;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: serves the back end's stand-in, points Db at it, launches the manifest's launcher
 * activity under Robolectric as Android would, runs the app until it settles and prints the screen.
 * Run it with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 * Its static helpers also drive the app in the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    static final ArrayList<ActivityController<? extends Activity>> stack = new ArrayList<>();
    // the intents the app sent outside itself (store, dialer, e-mail, permission requests)
    public static final ArrayList<Intent> others = new ArrayList<>();

    // starts the stand-in and sets every Db address to it
    public static Backend serve() throws IOException {
        Backend backend = Backend.start();
        String host = "http://127.0.0.1:" + backend.port() + "/";
        Db.ip = host + "AndroidClass/api.php?";
        Db.cat_img = host + "admin/image/category/";
        Db.product_img = host + "admin/image/product/";
        Db.profile_img = host + "AndroidClass/Images/Profile/";
        Db.distributor_img = host + "admin/image/distributor_logo/";
        Db.path = host + "AndroidClass/";
        Db.sms = host + "vendorsms/pushsms.aspx?";
        stack.clear();
        others.clear();
        return backend;
    }

    // the launcher intent, as the home screen sends it
    public static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> c : stack) {
                c.get().finish();
            }
        }
        if (!stack.isEmpty() && !top().isFinishing()) {
            stack.get(stack.size() - 1).pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        stack.add(controller);
        return (T) controller.get();
    }

    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    // runs the main looper for about `millis` of app time, starting the activities that the app starts
    // and closing those that it finishes, as Android would
    public static Activity run(long millis) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    launch(next);
                } else {
                    others.add(next);
                }
            }
            boolean closed = false;
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    stack.remove(i).pause().stop().destroy();
                    closed = true;
                }
            }
            if (closed && !stack.isEmpty()) {
                stack.get(stack.size() - 1).resume();
            }
        }
        return top();
    }

    public static void texts(View view, ArrayList<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            out.add(text.length() > 0 ? text.toString() : "[" + ((TextView) view).getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void start() throws Exception {
        Backend backend = serve();
        launch(launcher());
        Activity screen = run(6000);
        ArrayList<String> out = new ArrayList<>();
        texts(screen.getWindow().getDecorView(), out);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : out) {
            System.out.println("  " + text);
        }
        backend.stop();
    }
}
