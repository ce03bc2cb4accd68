/*
 * Collects a hand-typed code and returns it to the caller with RESULT_OK. It echoes the
 * "qr_after_scan_pop" extra it was started with, or 0 if that extra is absent.
 */
package com.renlerix.narrator.biz.find;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renlerix.narrator.R;

public class InputCodeActivity extends Activity {
    private static final String TAG = "InputCodeActivity";

    EditText editText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_inputcode);
        editText = findViewById(R.id.edit_input_code);
        TextView btn_input_cancel = findViewById(R.id.btn_input_cancel);
        btn_input_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves RESULT_CANCELED, which the fragments' result
                // handlers ignore.
                InputCodeActivity.this.finish();
            }
        });

        TextView btn_input_enter = findViewById(R.id.btn_input_enter);
        btn_input_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The text is returned exactly as typed, so an empty field returns an empty
                // string.
                bundle.putString("result", editText.getText().toString());
                bundle.putInt("qr_after_scan_pop", getIntent().getIntExtra("qr_after_scan_pop", 0));
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                InputCodeActivity.this.finish();

            }
        });
    }


    @Override
    public void onBackPressed() {
        // Behaves like cancel: no result is set.
        finish();
    }
}
