/*
 * Shows the privacy and user agreement text, kept as an HTML string resource, in a TextView, with
 * a back button that finishes the Activity.
 */
package com.renlerix.narrator.basic;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.renlerix.narrator.R;

public class PrivacyActivity extends AppCompatActivity {
    private TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        text = findViewById(R.id.tv_privacy_html);
        String html = getString(R.string.privacy_user_agreement);
        // The two-argument fromHtml exists only from Android 7.0, so older versions fall back to
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
        } else {
            text.setText(Html.fromHtml(html));
        }
        findViewById(R.id.btn_privacy_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyActivity.this.finish();
            }
        });
    }
}
