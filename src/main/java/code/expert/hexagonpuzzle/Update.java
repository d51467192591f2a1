/*
 * Reads the whole private file update.txt into one string, posts it as a form on a background
 * task, and opens MainActivity once that task ends, whether or not the post worked. onCreate does
 * the read. The inner task does the network work off the main thread, and its onPostExecute goes
 * back to the main thread to call openMain. If the read throws, the task never starts and openMain
 * runs at once.
 */
package code.expert.hexagonpuzzle;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends update.txt (written by Refer and by Website's catchid link) to the update URL, then opens
 * MainActivity. If update.txt is missing, nothing is sent and MainActivity still opens.
 */
public class Update extends AppCompatActivity {

    /**
     * Not final: the task reads it only when it runs, so tests can point it at a local server
     * before setup.
     */
    String appupdateURL = "https://www.puzzleserver.example/_update.php?appid=hexago";

    /**
     * This is the chunk size per read, not a file limit. A 4500-char file is read as 2000, 2000
     * and 500 and joined.
     */
    static final int READ_BLOCK_SIZE = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An existing but empty file still posts, with the body "update=".
        String update = "";
        try {
            FileInputStream fileInputStream = openFileInput("update.txt");
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            char[] inputBuffer = new char[READ_BLOCK_SIZE];
            int chara;

            while ((chara = inputStreamReader.read(inputBuffer)) > 0) {
                update += String.copyValueOf(inputBuffer, 0, chara);
            }
            inputStreamReader.close();
        } catch (Exception e) {
            e.printStackTrace();
            openMain();
            return;
        }

        // onCreate returns at once. The activity stays until onPostExecute.
        new UpdateFunctionClass().execute(update);
    }

    /**
     * finish after the start drops this activity from the back stack on both paths.
     */
    private void openMain() {
        Intent myIntent = new Intent(Update.this, MainActivity.class);
        startActivity(myIntent);
        finish();
    }

    class UpdateFunctionClass extends AsyncTask<String, Void, Void> {

        /**
         * Posts the update as the form field "update". A failed request is only logged.
         */
        @Override
        protected Void doInBackground(String... strings) {
            try {
                URL url = new URL(appupdateURL);
                HttpURLConnection httpURLConnectionClient = (HttpURLConnection) url.openConnection();
                // Each timeout is 12 s. A timeout throws into the catch, so onPostExecute still
                // opens MainActivity.
                httpURLConnectionClient.setReadTimeout(12000);
                httpURLConnectionClient.setConnectTimeout(12000);
                httpURLConnectionClient.setRequestMethod("POST");
                httpURLConnectionClient.setDoOutput(true);

                OutputStream outputStream = httpURLConnectionClient.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                // The body is the single argument given to execute, encoded. For example,
                // "refer@7@3@" is sent as "update=refer%407%403%40".
                bufferedWriter.write("update=" + URLEncoder.encode(strings[0], "UTF-8"));
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();

                // Requesting the status sends the request.
                httpURLConnectionClient.getResponseCode();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs after both success and a logged failure.
            openMain();
        }
    }
}
