package com.orange.vvm.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import com.orange.vvm.OrangeVoicemailActivity;
import com.orange.vvm.R;
import com.orange.vvm.util.VoicemailFileUtils;
import com.orange.vvm.util.VoicemailUtils;

public class SaveVoicemailActivity extends OrangeVoicemailActivity {

    Uri voicemailUri;
    String voicemailName;


    Intent launchIntent;

    Boolean isSharedAudio = false;


    /**
     * Does nothing when EXTRA_STREAM is missing. The name extra may be absent and is passed to
     * generateVoicemailFilePathByName as it is.
     */
    void saveSharedVoicemail(Intent intent) {

        // Get the Uri of the voicemail
        voicemailUri = intent.getParcelableExtra(android.content.Intent.EXTRA_STREAM);

        // If uri is null, we can't do anything...
        if (voicemailUri != null) {
            // Try to get the name of the voicemail
            String fileName = intent.getStringExtra("com.orange.vvm.extra.voicemailname");
            voicemailName = VoicemailFileUtils.getInstance(getApplicationContext()).generateVoicemailFilePathByName(fileName);

            // Save the voicemail under that name
            VoicemailUtils.saveFile(getApplicationContext(), voicemailUri, voicemailName, fileName);
        }

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog_savevoicemail_material);


        launchIntent = getIntent();
        String action = launchIntent.getAction();
        String type = launchIntent.getType();

        // isSharedAudio is true only for ACTION_SEND with type exactly application/octet-stream.
        // Any other type, or none, leaves it false.
        if(Intent.ACTION_SEND.equals(action) && type != null) {
            if("application/octet-stream".equals(type)) {

                //The activity was started to share a file
                isSharedAudio = true;

            }

        }



        Button btnNegative = findViewById(R.id.negative_button);
        btnNegative.setOnClickListener(new NegativeButtonListener(this));


        Button btnPositive = findViewById(R.id.positive_button);
        btnPositive.setOnClickListener(new PositiveButtonListener(this));



    }


}
