/*
 * The app's start command here (see README): Robolectric hosts the app as a phone would. It starts
 * StubServer on localhost (port: -Dstub.port, default 8080), points the app at it, launches the
 * manifest's launcher activity as a tap on the app's icon does, and prints the screen that shows.
 */
package stubserver;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.taltanix.manyavarasm.utility.ConstantClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(Integer.getInteger("stub.port", 8080));
        ConstantClass.BASE_URL = "http://localhost:" + server.start() + "/";
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        StringBuilder words = new StringBuilder();
        collectWords(activity.getWindow().getDecorView(), words);
        System.out.println("Server: " + ConstantClass.BASE_URL);
        System.out.println("Screen showing: " + activity.getClass().getSimpleName() + " |" + words);
        server.stop();
    }

    private static void collectWords(View view, StringBuilder words) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence word = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (word != null && word.length() > 0) {
                words.append(' ').append(word).append(" |");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWords(((ViewGroup) view).getChildAt(i), words);
            }
        }
    }
}
