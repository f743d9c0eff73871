package com.guardanis.applock;

import com.guardanis.applock.locking.LockingHelper;

/**
 * Part of the small replacement for the PIN lock library: asks for the current PIN, then saves a new
 * one as CreateLockActivity does.
 */
public class CreateNewLockActivity extends CreateLockActivity {

    private boolean verified;

    @Override
    protected String getPrompt() {
        return verified ? super.getPrompt() : "Enter your current PIN";
    }

    @Override
    protected void onPinEntered(String pin) {
        if (verified) {
            super.onPinEntered(pin);
        } else if (LockingHelper.isPINCorrect(this, pin)) {
            verified = true;
            pinView.setHint(getPrompt());
        } else {
            refuse("Wrong PIN.");
        }
    }
}
