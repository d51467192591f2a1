package code.expert.hexagonpuzzle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import puzzleserver.PuzzleServer;

/**
 * Starts the app as a phone would, with Robolectric as the host: the stand-in puzzle server, the
 * launcher activity, a network, then the screen that the reply opens. Surefire runs it only when
 * asked: mvn -q test -Dtest=Launch [-Dsettings=other.properties]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        PuzzleServer server = new PuzzleServer(PuzzleServer.settings(System.getProperty("settings", PuzzleServer.SETTINGS)));
        String address = server.start();
        System.out.println("== puzzle server stand-in at " + address);
        try {
            MainActivity main = MainActivityTest.startup(address + "/_start.php?appid=hexago");
            show(main);

            Intent next = shadowOf(main).getNextStartedActivity();
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
            }
            if (next.getComponent() == null) {
                System.out.println("== opens outside the app: " + next.getDataString());
            } else {
                // Website is the one screen of the app that the startup opens.
                show(Robolectric.buildActivity(Website.class, next).setup().get());
            }
        } finally {
            server.stop();
        }
    }

    /** Prints the screen with the texts it shows and the pages it loads. */
    private static void show(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== screen " + activity.getClass().getSimpleName());
        show(activity.getWindow().getDecorView().findViewById(android.R.id.content), "   ");
    }

    private static void show(View view, String indent) {
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        if (view instanceof WebView) {
            System.out.println(indent + "WebView " + id + " loads " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": " + ((TextView) view).getText());
        } else if (!(view instanceof ViewGroup)) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
