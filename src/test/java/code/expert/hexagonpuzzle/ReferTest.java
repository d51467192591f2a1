/*
 * Tests Refer, opened by a VIEW intent with a referral link, and Update, which posts update.txt.
 * The link is split at '=': the part before goes to link.txt and the number after goes to
 * referrer.txt. refcheck.txt then decides whether Refer opens MainActivity. runRefer writes a
 * referral record to update.txt and starts Update, whose post the local PuzzleServer records.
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
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import puzzleserver.PuzzleServer;

@RunWith(RobolectricTestRunner.class)
public class ReferTest {
    private static final String LINK = "https://hexago.puzzleserver.example/share?user=9";
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The link travels as the intent's data, as it would from a clicked link.
     */
    private static Refer open(String link) {
        return Robolectric.buildActivity(Refer.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    @Test
    public void referralLinkIsSavedAndRefcheckOpensMain() throws Exception {
        // Both 0 and 1 lead on to MainActivity.
        for (String refcheck : new String[]{"0", "1"}) {
            write(context, "refcheck.txt", refcheck);
            Refer refer = open(LINK);

            assertEquals("https://hexago.puzzleserver.example/share?user", read(context, "link.txt"));
            assertEquals("9", read(context, "referrer.txt"));
            assertEquals(MainActivity.class.getName(), shadowOf(refer).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void otherRefcheckStaysHere() throws Exception {
        // With any other value, such as 2, Refer starts nothing.
        write(context, "refcheck.txt", "2");
        assertNull(shadowOf(open(LINK)).getNextStartedActivity());
    }

    @Test
    public void referralIsRecordedOnThePuzzleServer() throws Exception {
        PuzzleServer server = new PuzzleServer(PuzzleServer.settings(PuzzleServer.SETTINGS));
        String address = server.start();
        try {
            write(context, "id.txt", "7");
            Refer refer = open("https://hexago.puzzleserver.example/share?user=3");
            // Called directly to write the record and start Update.
            refer.runRefer();
            // The record joins id.txt (7) and the link's user (3), each followed by '@'.
            assertEquals("refer@7@3@", read(context, "update.txt"));

            // Builds Update from the exact intent Refer started.
            ActivityController<Update> controller = Robolectric.buildActivity(Update.class, shadowOf(refer).getNextStartedActivity());
            // The URL is replaced before setup, since the post only runs after onCreate.
            controller.get().appupdateURL = address + "/_update.php?appid=hexago";
            Update update = controller.setup().get();
            // Waits for the background post to finish and open MainActivity.
            AppFiles.waitFor(() -> shadowOf(update).peekNextStartedActivity() != null);

            // Each '@' arrives encoded as %40.
            assertEquals("update=refer%407%403%40", server.updates().get(0));
            assertEquals(MainActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
            assertTrue(update.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void updateWithoutFileStillOpensMain() {
        // With no update.txt, the failed read sends Update straight to MainActivity.
        Update update = Robolectric.buildActivity(Update.class).setup().get();

        assertEquals(MainActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
        assertTrue(update.isFinishing());
    }
}
