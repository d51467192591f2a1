/*
 * Runs the launch step: reads a saved user identifier, subscribes to a push topic, and once a
 * network is available posts the identifier to a startup endpoint on a background task. The
 * reply's first line is split on ~ and @ into a version string, four ad settings and four links,
 * each saved to its own private file. The installed version name then picks the next screen: a
 * match writes a fixed link to url.txt and opens Website, and a mismatch opens the saved update
 * link. readUser must run before getStartup, because the login call reads the fields that readUser
 * fills.
 */
package code.expert.hexagonpuzzle;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import static android.content.ContentValues.TAG;

public class MainActivity extends AppCompatActivity {




    /**
     * Startup endpoint; postRequest builds a new URL from it on each call and keeps it in the url
     * field.
     */
    String appstartupURL = "https://www.puzzleserver.example/_start.php?appid=hexago";


    URL url;

    /**
     * Chunk size in chars for the file reads in readUser, contact and the update branch of
     * onPostExecute; a longer file is read in several passes of each loop.
     */
    static final int READ_BLOCK_SIZE = 2000;
    /**
     * Request parameters shared by every login task; each call puts the same two keys, email and
     * password, so the map holds only those two and each call overwrites the previous values.
     */
    HashMap<String,String> hashMap = new HashMap<>();
    String finalResult ;

    String Result;
    /**
     * Reply of the latest postRequest call; each call overwrites it, so it never keeps an older
     * reply.
     */
    String FinalHttpData = "";
    /**
     * Buffer reused by FinalDataParse; it is created in onCreate, so FinalDataParse must not run
     * before onCreate.
     */
    StringBuilder stringBuilder;
    OutputStream outputStream;
    BufferedWriter bufferedWriter;
    BufferedReader bufferedReader;
    LoginParseClass loginParseClass = new LoginParseClass();
    SimpleDateFormat simpleDateFormat;
    Calendar calander;
    String reademail,readpassword;
    /**
     * Set only in the Lollipop branch of getStartup; onDestroy reads null as meaning that nothing
     * was registered.
     */
    ConnectivityManager.NetworkCallback networkCallback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        //set login details
        stringBuilder = new StringBuilder();
        // Fills reademail and readpassword, which getStartup hands to LoginFunction, so this call
        // has to come first.
        readUser();
        subscribeTopic();
        getStartup();



    }

    @Override
    protected void onDestroy() {
        // A registered callback outlives the activity unless it is removed; without this,
        // onAvailable would keep starting login tasks after the screen is gone.
        if (networkCallback != null) {
            ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        }
        super.onDestroy();
    }



    /**
     * From Lollipop on, onAvailable fires for every network that matches the default request, so
     * one launch can send several login requests, until this activity is destroyed. Older devices
     * check the active network once. If there is no connection, this activity starts again after
     * 5000 ms (5 s) in place of this one.
     */
    private void getStartup() {
        ConnectivityManager connManager = (ConnectivityManager)  getSystemService(CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest request = new NetworkRequest.Builder().build();

            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // Reads the fields at the moment a network appears, so each network event
                    // sends whatever readUser left in them, including "empty" or null.
                    LoginFunction(reademail,readpassword);

                }
            };
            connManager.registerNetworkCallback(request, networkCallback);
        } else {

            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

            // A null active network means there is no default network at all; both that case and a
            // network that is not yet connected take the retry path.
            if (activeNetwork != null && activeNetwork.isConnected()) {
                LoginFunction(reademail,readpassword);
            } else {
                Toast.makeText(this, "Internet slow, retrying in 5 seconds!", Toast.LENGTH_LONG).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A new instance replaces this one, so retries do not pile up.
                        Intent myIntent = new Intent(MainActivity.this, MainActivity.class);
                        MainActivity.this.startActivity(myIntent);
                        finish();

                    }
                }, 5000);
            }
        }
    }





    /**
     * Subscribes this install to the hexago push topic; the result is only logged, and the launch
     * flow does not wait for it.
     */
    private void subscribeTopic() {
        FirebaseMessaging.getInstance().subscribeToTopic("hexago")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        String msg = "sub done";
                        if (!task.isSuccessful()) {
                            msg = "sub error";
                        }
                        Log.d(TAG, msg);

                    }
                });
    }

    /**
     * Reads userID.txt into reademail and sets readpassword to "empty" whenever the file has
     * content. A missing file sets both to "empty", an empty file skips the loop and leaves both
     * null, and any other read error leaves both as they were.
     */
    private void readUser()

    {
        try {

            FileInputStream fileInputStream = openFileInput("userID.txt");
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            char[] inputBuffer = new char[READ_BLOCK_SIZE];
            String nameR = "";
            int chara;

            while ((chara = inputStreamReader.read(inputBuffer)) > 0) {

                String readString = String.copyValueOf(inputBuffer, 0, chara);
                nameR += readString;
                // Assigned after every chunk, so after the loop it holds all of the text; a
                // 2500-char file is read as 2000 chars, then 500.
                reademail = nameR;
                readpassword = "empty";
            }
            inputStreamReader.close();
        } catch (FileNotFoundException e) {

            reademail = "empty";
            readpassword = "empty";

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the contact link that onPostExecute saved and closes this screen. Any exception, such
     * as a missing file or a link that no app can open, falls back to the fixed support chat page;
     * an empty file opens nothing and leaves the screen as it is.
     */
    public void contact(View view)

    {
        try {
            FileInputStream fileInputStream = openFileInput("whatsapp.txt");
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            char[] inputBuffer = new char[READ_BLOCK_SIZE];
            String nameR = "";
            int chara;

            while ((chara = inputStreamReader.read(inputBuffer)) > 0) {

                String readString = String.copyValueOf(inputBuffer, 0, chara);
                nameR += readString;
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(nameR));
                startActivity(myIntent);
                finish();
            }
            inputStreamReader.close();
        } catch (Exception e) {

            e.printStackTrace();
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://chat.puzzleserver.example"));
            startActivity(myIntent);
            finish();

        }

    }



    /**
     * Starts one background task per call; the two arguments reach doInBackground as strings[0]
     * and strings[1], in that order. The local class works on this activity's fields, so all tasks
     * share hashMap, the body buffer and the reply fields.
     */
    public void LoginFunction(final String usernameHolder, final String PasswordHolder) {

        class LoginFunctionClass extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();


            }

            @Override
            protected void onPostExecute(String httpResponseMsg) {
                try {
                    super.onPostExecute(httpResponseMsg);

                    String[] textData ;
                    textData = httpResponseMsg.split("~");
                    String version = textData[0];
                    String adData = textData[1];
                    String urlData = textData[2];


                    try {
                        String[] adStatuses;
                        // All four values are taken before any write, so a section with fewer than
                        // four @ parts raises an index error, saves none of its files and leaves
                        // the old ones in place; the version check below still runs.
                        adStatuses = adData.split("@");

                        String interstitialWebsite = adStatuses[0];
                        String interstitialNotify = adStatuses[1];
                        String bannerWebsite = adStatuses[2];
                        String bannerMain = adStatuses[3];

                        try {
                            // MODE_PRIVATE replaces the file's contents, so each file holds only
                            // the latest value; each write has its own catch, so one failed file
                            // does not stop the others.
                            FileOutputStream fileOutputStream = openFileOutput("interstitialWebsite.txt", MODE_PRIVATE);
                            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                            outputStreamWriter.write(interstitialWebsite);
                            outputStreamWriter.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            FileOutputStream fileOutputStream = openFileOutput("interstitialNotify.txt", MODE_PRIVATE);
                            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                            outputStreamWriter.write(interstitialNotify);
                            outputStreamWriter.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            FileOutputStream fileOutputStream = openFileOutput("bannerWebsite.txt", MODE_PRIVATE);
                            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                            outputStreamWriter.write(bannerWebsite);
                            outputStreamWriter.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            FileOutputStream fileOutputStream = openFileOutput("bannerMain.txt", MODE_PRIVATE);
                            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                            outputStreamWriter.write(bannerMain);
                            outputStreamWriter.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        String[] urlStatuses;
                        // Same pattern as the ad section; the play.txt written here is the file
                        // that the version-mismatch branch below reads back.
                        urlStatuses = urlData.split("@");

                        String playUrl = urlStatuses[0];
                        String whatsappUrl = urlStatuses[1];
                        String redirectUrl = urlStatuses[2];
                        String hexashareUrl = urlStatuses[3];


                        try {
                            FileOutputStream fileOutputStream = openFileOutput("play.txt", MODE_PRIVATE);
                            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                            outputStreamWriter.write(playUrl);
                            outputStreamWriter.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            FileOutputStream fileOutputStream = openFileOutput("whatsapp.txt", MODE_PRIVATE);
                            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                            outputStreamWriter.write(whatsappUrl);
                            outputStreamWriter.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            FileOutputStream fileOutputStream = openFileOutput("redirect.txt", MODE_PRIVATE);
                            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                            outputStreamWriter.write(redirectUrl);
                            outputStreamWriter.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        try {
                            FileOutputStream fileOutputStream = openFileOutput("hexashare.txt", MODE_PRIVATE);
                            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                            outputStreamWriter.write(hexashareUrl);
                            outputStreamWriter.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        int versionCode = packageInfo.versionCode;
                        String versionName = packageInfo.versionName;

                        // Compares the installed version name with the reply's first part as exact
                        // text, so "1.2" and "1.2.0" differ and take the update branch.
                        if (versionName.equals(version)) {
                            try {
                                // Written before Website is started; NotifyService writes the same
                                // file before it builds its Website notification. This activity is
                                // not finished on this path, unlike the update path.
                                FileOutputStream fileOutputStream = openFileOutput("url.txt", MODE_PRIVATE);
                                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                                outputStreamWriter.write("https://hexago.puzzleserver.example");
                                outputStreamWriter.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                Intent myIntent = new Intent(MainActivity.this, Website.class);
                                MainActivity.this.startActivity(myIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {

                            try {
                                // play.txt is the one written above when the URL section parsed,
                                // and otherwise the one left from an earlier launch; if it is
                                // missing, the exception is caught and nothing opens.
                                FileInputStream fileInputStream = openFileInput("play.txt");
                                InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                                char[] inputBuffer = new char[READ_BLOCK_SIZE];
                                String finalPlayUrl = "";
                                int chara;

                                while ((chara = inputStreamReader.read(inputBuffer)) > 0) {

                                    String readString = String.copyValueOf(inputBuffer, 0, chara);
                                    finalPlayUrl += readString;
                                    Toast.makeText(MainActivity.this, "New Version Available: Update your app now", Toast.LENGTH_LONG).show();
                                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalPlayUrl));
                                    MainActivity.this.startActivity(myIntent);
                                    finish();

                                }
                                inputStreamReader.close();
                            } catch (Exception e) {

                                e.printStackTrace();

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    // Reached when the reply has fewer than three ~ parts or is null; it shows a
                    // toast, opens the fixed support chat page and closes this screen.
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this, "Something is wrong. Contact Client Support", Toast.LENGTH_LONG).show();
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://chat.puzzleserver.example"));
                    MainActivity.this.startActivity(myIntent);
                    finish();
                }


            }

            @Override
            protected String doInBackground(String... strings) {

                // A null value here, left by an empty userID.txt, makes URLEncoder throw inside
                // postRequest, which then returns "".
                hashMap.put("email", strings[0]);

                hashMap.put("password", strings[1]);

                finalResult = loginParseClass.postRequest(hashMap);

                return finalResult;
            }
        }

        LoginFunctionClass loginFunction = new LoginFunctionClass();

        loginFunction.execute(usernameHolder, PasswordHolder);
    }

    /**
     * An inner class, so postRequest writes the activity's url, stream and reply fields instead of
     * locals.
     */
    public class LoginParseClass{

        /**
         * Returns the first line of a 200 reply, or "Error: MA285" for any other status. On an
         * exception it returns "".
         */
        public String postRequest(HashMap<String, String> data){

            try {
                url = new URL(appstartupURL);

                HttpURLConnection httpURLConnectionClient = (HttpURLConnection)url.openConnection();

                // Both timeouts are 12000 ms (12 s); if either one expires, the call throws and
                // postRequest returns "".
                httpURLConnectionClient.setReadTimeout(12000);

                httpURLConnectionClient.setConnectTimeout(12000);

                httpURLConnectionClient.setRequestMethod("POST");

                httpURLConnectionClient.setDoInput(true);

                httpURLConnectionClient.setDoOutput(true);

                outputStream = httpURLConnectionClient.getOutputStream();

                bufferedWriter = new BufferedWriter(

                        new OutputStreamWriter(outputStream, "UTF-8"));

                bufferedWriter.write(FinalDataParse(data));

                bufferedWriter.flush();

                // The body is written and closed before getResponseCode, which sends the request
                // and waits for the status.
                bufferedWriter.close();

                outputStream.close();

                int RC = httpURLConnectionClient.getResponseCode();

                if (RC == HttpURLConnection.HTTP_OK) {

                    bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnectionClient.getInputStream()));

                    // Only the first line is kept and any further lines are dropped; an empty body
                    // yields null, which onPostExecute cannot split.
                    FinalHttpData = bufferedReader.readLine();
                    bufferedReader.close();
                }else{

                    FinalHttpData = "Error: MA285";

                }

            } catch (Exception e) {

                e.printStackTrace();
                FinalHttpData = "";

            }

            return FinalHttpData;

        }

        public String FinalDataParse(HashMap<String, String> hashMap2) throws UnsupportedEncodingException {

            // Clears the shared buffer so that one call's pairs never carry over into the next.
            stringBuilder.setLength(0);

            for (Map.Entry<String, String> map_entry : hashMap2.entrySet()) {

                stringBuilder.append("&");

                stringBuilder.append(URLEncoder.encode(map_entry.getKey(), "UTF-8"));

                stringBuilder.append("=");

                stringBuilder.append(URLEncoder.encode(map_entry.getValue(), "UTF-8"));
            }

            Result = stringBuilder.toString();

            return Result;
        }



    }

}
