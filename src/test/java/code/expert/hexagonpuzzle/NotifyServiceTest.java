/*
 * Feeds push messages straight to NotifyService.onMessageReceived and reads back the notification
 * it posts under id 101. The title field splits on '~'. The first part chooses the screen the
 * notification opens, with Website opening Website and the tested others opening MainActivity. The
 * second part becomes the title. With Website first, the third part is saved to url.txt. A missing
 * title, or one with fewer parts, still posts a notification.
 */
package code.expert.hexagonpuzzle;

import static code.expert.hexagonpuzzle.AppFiles.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The service is created and set up once per test. Its methods are then called directly.
     */
    private final NotifyService service = Robolectric.setupService(NotifyService.class);

    /**
     * The same id is reused, so fetching 101 after each message returns the newest notification.
     */
    private Notification receive(String title, String body) {
        service.onMessageReceived(new RemoteMessage(Map.of("title", title, "body", body)));
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
    }

    /**
     * Reads the activity that the notification's PendingIntent would start.
     */
    private static String opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void websiteMessageSavesTheLinkAndOpensWebsite() throws Exception {
        Notification notification = receive("Website~News~https://puzzle.example/news", "New puzzles today");

        assertEquals("News", shadowOf(notification).getContentTitle().toString());
        assertEquals("New puzzles today", shadowOf(notification).getContentText().toString());
        assertEquals("https://puzzle.example/news", read(context, "url.txt"));
        assertEquals(Website.class.getName(), opens(notification));
    }

    @Test
    public void otherMessageOpensMain() throws Exception {
        Notification notification = receive("Main~Hi~x", "Hello");

        assertEquals("Hi", shadowOf(notification).getContentTitle().toString());
        assertEquals(MainActivity.class.getName(), opens(notification));
        // Only a Website message saves a link.
        assertNull(read(context, "url.txt"));
    }

    @Test
    public void missingOrShortTitleStillPostsTheNotification() {
        // A message without a title still takes its text from the body.
        service.onMessageReceived(new RemoteMessage(Map.of("body", "No title")));
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
        assertEquals("No title", shadowOf(notification).getContentText().toString());
        assertEquals(MainActivity.class.getName(), opens(notification));

        notification = receive("Website~News", "No link");
        assertEquals("News", shadowOf(notification).getContentTitle().toString());
        assertEquals(Website.class.getName(), opens(notification));
    }

    @Test
    public void newTokenIsLogged() {
        // After idling, exactly one non-empty entry is expected under "My Token".
        service.onNewToken("pushed");
        shadowOf(Looper.getMainLooper()).idle();

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("My Token");
        assertEquals(1, logs.size());
        assertFalse(logs.get(0).msg.isEmpty());
    }
}
