// Stand-in for the ZBar camera scanner screen (not published as a package). A camera is a device,
// so this plain screen takes the text a scan would have read: "OK" returns it as RESULT_OK with
// "qr_scan_result", "manual entry" returns result code 1001; both hand back "qr_after_scan_pop".
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivityNew extends Activity {
    public static final int RESULT_MANUAL_INPUT = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText scanned = new EditText(this);
        scanned.setHint("二维码内容");
        Button ok = new Button(this);
        ok.setText("确定");
        Button manual = new Button(this);
        manual.setText("手动输入");
        root.addView(scanned);
        root.addView(ok);
        root.addView(manual);
        setContentView(root);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(RESULT_OK, scanned.getText().toString());
            }
        });
        manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(RESULT_MANUAL_INPUT, null);
            }
        });
    }

    private void finishWith(int resultCode, String text) {
        Intent data = new Intent();
        data.putExtra("qr_after_scan_pop", getIntent().getIntExtra("qr_after_scan_pop", 0));
        if (text != null) {
            data.putExtra("qr_scan_result", text);
        }
        setResult(resultCode, data);
        finish();
    }
}
