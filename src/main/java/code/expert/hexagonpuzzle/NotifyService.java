/*
 * Handles push messages from Firebase Cloud Messaging: each data message becomes one high-priority
 * notification, and tapping it opens either Website or MainActivity. The title field carries three
 * ~-separated parts: the target screen, the notification title and a link. For the Website target
 * the link is saved to url.txt before the notification is built. A token refresh only fetches and
 * logs the current instance token.
 */
package code.expert.hexagonpuzzle;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioAttributes;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Map;

import static android.content.ContentValues.TAG;

public class NotifyService extends FirebaseMessagingService {
    /**
     * Static, so all instances of the service share these fields, and each message overwrites the
     * values left by the one before.
     */
    static String notifySound, notTitle;
    static String notActivity, notLink;

    static final int READ_BLOCK_SIZE = 2000;

    /**
     * Ignores the token passed in and asks FirebaseInstanceId for the current one; the result is
     * only logged, at error level.
     */
    @Override
    public void onNewToken(final String s) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        String newToken = task.getResult().getToken();

                        Log.e("My Token", newToken);
                    }
                });

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);


        Map<String, String> data = remoteMessage.getData();

        String msgTitle = data.get("title");
        // The body goes into the notification text unchanged; a missing body key gives null text.
        String msgText = data.get("body");

        String[] textData;
        // A missing "title" key or missing ~ parts ("Website~News" has two) read as empty, so the
        // notification is still posted.
        textData = ((msgTitle == null ? "" : msgTitle) + "~~").split("~", -1);

        notActivity = textData[0];
        notTitle = textData[1];
        notLink = textData[2];


        Intent intent;
        // Any first part other than exactly "Website", including an empty one, opens MainActivity:
        // "Promo~Hello~x" opens MainActivity with the title "Hello", and the link x is not used.
        if (notActivity.equals("Website")) {

            try {
                FileOutputStream fileOutputStream = openFileOutput("url.txt", MODE_PRIVATE);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                outputStreamWriter.write(notLink);
                outputStreamWriter.close();

            } catch (Exception e) {

                e.printStackTrace();

            }


            intent = new Intent(getApplicationContext(), Website.class);

        } else {


            intent = new Intent(getApplicationContext(), MainActivity.class);

        }

        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 101, intent, 0);

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

        // If device version is Oreo or above
        // IMPORTANCE_MAX and IMPORTANCE_HIGH will display as heads up notifications
        // IMPORTANCE_DEFAULT will display as notification icon only and without any sound or banners

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();

            // Creating a channel whose id already exists keeps that channel, so calling this on
            // every message still leaves one channel "222", the id the builder below posts to.
            NotificationChannel notificationChannel = new NotificationChannel("222", "my_channel", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);

        }



        // The large icon and the big picture both come from the round drawable, and the casts need
        // it to be a bitmap drawable.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "222")
                .setContentTitle(notTitle)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.round)
                .setContentText(msgText)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setLargeIcon(((BitmapDrawable)getDrawable(R.drawable.round)).getBitmap())
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(((BitmapDrawable)getDrawable(R.drawable.round)).getBitmap()).bigLargeIcon(null));



        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

        // The id 101 is fixed, so a new message replaces the notification still showing instead of
        // adding another.
        notificationManager.notify(101, notificationBuilder.build());



    }




}
