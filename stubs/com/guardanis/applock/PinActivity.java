package com.guardanis.applock;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Part of the small replacement for the PIN lock library: a screen, built in code, with a digits
 * field and a button that hands the typed PIN to onPinEntered. Back cancels.
 */
public abstract class PinActivity extends Activity {

    protected EditText pinView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        pinView = new EditText(this);
        pinView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        Button button = new Button(this);
        button.setText("OK");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = pinView.getText().toString();
                pinView.setText("");
                onPinEntered(pin);
            }
        });
        layout.addView(pinView);
        layout.addView(button);
        setContentView(layout);
        pinView.setHint(getPrompt());
    }

    protected abstract String getPrompt();

    protected abstract void onPinEntered(String pin);

    protected void refuse(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    protected void finishOk() {
        setResult(RESULT_OK);
        finish();
    }
}
