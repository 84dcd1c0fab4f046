// Stand-in for the device that starts the app, Robolectric being its host here: starts the web API
// stand-in, launches the launcher activity Startup, follows the screens it opens and prints the one
// it reaches. With -Demail and -Dpassword it logs in there and prints the dashboard. Run by the
// README's start command; it is no test. See the README.
package standin;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zalbevio.timesprintpak.timesepaper.R;
import com.zalbevio.timesprintpak.timesepaper.Screens;
import com.zalbevio.timesprintpak.timesepaper.Startup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        WebApi.start();
        try {
            ActivityController<? extends Activity> screen = Screens.follow(Robolectric.buildActivity(Startup.class).setup());
            String email = System.getProperty("email");
            if (email != null && screen.get().findViewById(R.id.buttonLogin) != null) {
                print(screen.get());
                ((EditText) screen.get().findViewById(R.id.editTextEmail)).setText(email);
                ((EditText) screen.get().findViewById(R.id.editTextPassword)).setText(System.getProperty("password", ""));
                screen.get().findViewById(R.id.buttonLogin).performClick();
                Intent started = Screens.waitForStart();
                if (started != null) {
                    ActivityController<? extends Activity> next = Screens.open(started);
                    Screens.waitUntil(() -> ((TextView) next.get().findViewById(R.id.txtTodayPaperName)).length() > 0);
                    screen = next;
                }
            }
            print(screen.get());
        } finally {
            WebApi.stop();
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        System.out.print(Screens.texts(screen.getWindow().getDecorView()));
    }
}
