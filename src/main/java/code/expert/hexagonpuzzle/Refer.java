/*
 * Handles an incoming referral link: the data URI of the launch intent is split at = into a base
 * part and an id, which are saved to link.txt and referrer.txt, and refcheck.txt then decides
 * whether to move on to MainActivity. onCreate runs getLink before runCheck, so both files are
 * saved even when the screen moves on. runRefer joins the saved own id and the referrer into one
 * record in update.txt and opens Update.
 */
package code.expert.hexagonpuzzle;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Refer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refer);


       getLink();

       runCheck();


    }

    /**
     * Starts MainActivity when refcheck.txt holds exactly "0" or "1"; any other content, an empty
     * file or a missing file leaves this screen showing. This activity is not finished in either
     * case, so it stays on the back stack.
     */
    public void runCheck()

    {
        try
        {

            FileInputStream fileInputStream = openFileInput( "refcheck.txt");
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            char[] inputBuffer = new char[100];
            String nameR = "";
            int chara;

            // Checks the text read so far after each chunk of up to 100 chars, so a short file is
            // checked once, in full.
            while ((chara = inputStreamReader.read(inputBuffer))>0)
            {

                String readString = String.copyValueOf(inputBuffer, 0, chara);
                nameR += readString;

                if(nameR.equals("0"))
                {

                    Intent myIntent = new Intent(Refer.this, MainActivity.class);
                    startActivity(myIntent);

                }
                if(nameR.equals("1"))
                {
                    Intent myIntent = new Intent(Refer.this, MainActivity.class);
                    startActivity(myIntent);

                }

            }
            inputStreamReader.close();
        }
        catch (Exception e)

        {

            e.printStackTrace();

        }







    }

    /**
     * A launch without data gives the string "null", which has no = and fails at textData[1]; both
     * values are taken before any write, so in that case neither file changes.
     */
    public  void getLink()

    {
        String link = "";
        String id = "";

        Intent appLinkIntent = getIntent();
        String appLinkAction = appLinkIntent.getAction();
        Uri appLinkData = appLinkIntent.getData();

        String appLink = String.valueOf(appLinkData);
        try {
            // Only the first two parts are kept: "x?ref=42" gives link "x?ref" and id "42", and
            // "a=b=c" gives id "b".
            String[] textData = appLink.split("=");

             link = textData[0];
             id = textData[1];

            try {
                FileOutputStream fileOutputStream = openFileOutput("link.txt", MODE_PRIVATE);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                outputStreamWriter.write(link);
                outputStreamWriter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                FileOutputStream fileOutputStream = openFileOutput("referrer.txt", MODE_PRIVATE);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                outputStreamWriter.write(id);
                outputStreamWriter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }catch (Exception e){

                e.printStackTrace();

        }


    }

    /**
     * Writes "refer@<id>@<referrer>@" to update.txt and opens Update; with "7" in id.txt and "42"
     * in referrer.txt the record is "refer@7@42@". A missing id.txt does nothing, and a missing
     * referrer.txt is caught inside and also does nothing.
     */
    public void runRefer()
    {
        try {
            String nameR = "";
            FileInputStream fileInputStreamId = openFileInput("id.txt");
            InputStreamReader inputStreamReaderId = new InputStreamReader(fileInputStreamId);
            char[] inputBufferId = new char[100];
            int chara;
            while ((chara = inputStreamReaderId.read(inputBufferId)) > 0) {

                String readString = String.copyValueOf(inputBufferId, 0, chara);
                nameR += readString;


                try {
                    String nameR2 = "";
                    // referrer.txt is opened again for each chunk of id.txt, so when both files
                    // are under 100 chars it is read once and Update starts once.
                    FileInputStream fileInputStreamReferrer = openFileInput("referrer.txt");
                    InputStreamReader inputStreamReaderReferrer = new InputStreamReader(fileInputStreamReferrer);
                    char[] inputBufferReferrer = new char[100];
                    int chara2;
                    while ((chara2 = inputStreamReaderReferrer.read(inputBufferReferrer)) > 0) {

                        String readString2 = String.copyValueOf(inputBufferReferrer, 0, chara2);
                        nameR2 += readString2;

                        try{
                        FileOutputStream fileOutputStream = openFileOutput("update.txt", MODE_PRIVATE);
                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                        outputStreamWriter.write("refer@"+nameR+"@"+nameR2+"@");
                        outputStreamWriter.close();

                            Intent myIntent = new Intent(Refer.this, Update.class);
                            startActivity(myIntent);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    inputStreamReaderReferrer.close();
                } catch (Exception e) {

                    e.printStackTrace();

                }



            }
            inputStreamReaderId.close();
        } catch (Exception e) {

            e.printStackTrace();

        }
    }

}
