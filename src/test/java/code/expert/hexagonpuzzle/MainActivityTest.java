/*
 * Runs MainActivity's startup against a local PuzzleServer. setUp builds the server from the
 * default settings, and a test may change a setting before startup starts the server, points
 * appstartupURL at it, reports a network as available and waits until the activity starts
 * something. Tests then check the login the server recorded, the reply fields saved as files, any
 * toast, and the started intent. tearDown calls stop on the server after every test.
 */
package code.expert.hexagonpuzzle;

import static code.expert.hexagonpuzzle.AppFiles.read;
import static code.expert.hexagonpuzzle.AppFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

import java.util.Properties;

import puzzleserver.PuzzleServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is the same Properties object the server was built with. A test that changes it before
     * startup, as with version 2.0, changes what the server answers.
     */
    private Properties settings;
    private PuzzleServer server;

    @Before
    public void setUp() throws Exception {
        settings = PuzzleServer.settings(PuzzleServer.SETTINGS);
        server = new PuzzleServer(settings);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts MainActivity at the given startup address, announces a network and waits for the reply. */
    static MainActivity startup(String startupURL) throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // Set on the instance before setup() runs the lifecycle, so startup code uses the test
        // address instead of the field's default.
        controller.get().appstartupURL = startupURL;
        MainActivity activity = controller.setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric does not call registered network callbacks by itself. Calling onAvailable on
        // each one drives the activity's startup request.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        // Polls for up to 15 s through AppFiles.waitFor. peek does not consume the intent, so
        // tests can still read it.
        AppFiles.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return activity;
    }

    private MainActivity startup() throws Exception {
        // start returns the base address, and the startup path is added to it.
        return startup(server.start() + "/_start.php?appid=hexago");
    }

    @Test
    public void sameVersionSavesTheReplyAndOpensWebsite() throws Exception {
        // With userID.txt holding 42, the login sends email=42. Without the file it sends
        // email=empty, as the next test shows.
        write(context, "userID.txt", "42");
        MainActivity activity = startup();

        assertTrue(server.logins().get(0).contains("email=42"));
        assertTrue(server.logins().get(0).contains("password=empty"));
        // Each reply field is saved as key.txt with the value from the settings.
        for (String key : new String[]{"interstitialWebsite", "interstitialNotify", "bannerWebsite", "bannerMain",
                "play", "whatsapp", "redirect", "hexashare"}) {
            assertEquals(settings.getProperty(key), read(context, key + ".txt"));
        }
        assertEquals("https://hexago.puzzleserver.example", read(context, "url.txt"));
        assertEquals(Website.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newVersionOpensTheStore() throws Exception {
        // A version other than the default one sends the app to the store link and finishes it.
        settings.setProperty("version", "2.0");
        MainActivity activity = startup();

        assertTrue(server.logins().get(0).contains("email=empty"));
        assertEquals("New Version Available: Update your app now", ShadowToast.getTextOfLatestToast());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(settings.getProperty("play"), store.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverDownOpensSupportChat() throws Exception {
        // Starting and then stopping the server gives an address where nothing listens, so the
        // request fails.
        String address = server.start();
        server.stop();
        MainActivity activity = startup(address + "/_start.php?appid=hexago");

        assertEquals("Something is wrong. Contact Client Support", ShadowToast.getTextOfLatestToast());
        assertEquals("https://chat.puzzleserver.example", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorStatusOpensSupportChat() throws Exception {
        // An unknown appid yields an error reply, which leads to the same support-chat fallback as
        // a connection failure.
        MainActivity activity = startup(server.start() + "/_start.php?appid=other");

        assertEquals("Something is wrong. Contact Client Support", ShadowToast.getTextOfLatestToast());
        assertEquals("https://chat.puzzleserver.example", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void shortAdListWritesNoAdFile() throws Exception {
        // An empty bannerMain makes the ad list too short. No ad file is written, yet hexashare is
        // still saved and Website still opens.
        settings.setProperty("bannerMain", "");
        MainActivity activity = startup();

        assertNull(read(context, "interstitialWebsite.txt"));
        assertEquals(settings.getProperty("hexashare"), read(context, "hexashare.txt"));
        assertEquals(Website.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void destroyStopsListeningForNetworks() {
        // setup registers exactly one network callback, and destroy must remove it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());

        controller.destroy();
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void subscribesToTheTopic() {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // Success is visible only as this log entry under the tag "ContentValues".
        assertTrue(ShadowLog.getLogsForTag("ContentValues").stream().anyMatch(log -> log.msg.equals("sub done")));
    }

    @Test
    public void contactOpensTheSavedChatElseTheFixedOne() throws Exception {
        // Without whatsapp.txt the contact button uses the fixed chat. The second activity reads
        // the file written after the first one.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.contact).performClick();
        assertEquals("https://chat.puzzleserver.example", shadowOf(activity).getNextStartedActivity().getDataString());

        write(context, "whatsapp.txt", "https://wa.me/15550100");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.contact).performClick();
        assertEquals("https://wa.me/15550100", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }
}
