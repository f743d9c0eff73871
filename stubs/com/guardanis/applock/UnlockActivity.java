package com.guardanis.applock;

import com.guardanis.applock.locking.LockingHelper;

/**
 * Part of the small replacement for the PIN lock library: finishes with RESULT_OK once the saved PIN
 * is given.
 */
public class UnlockActivity extends PinActivity {

    @Override
    protected String getPrompt() {
        return "Enter your PIN";
    }

    @Override
    protected void onPinEntered(String pin) {
        if (LockingHelper.isPINCorrect(this, pin)) {
            finishOk();
        } else {
            refuse("Wrong PIN.");
        }
    }
}
