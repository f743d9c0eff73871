package com.guardanis.applock;

import com.guardanis.applock.locking.LockingHelper;

/**
 * Part of the small replacement for the PIN lock library: saves a new PIN of at least 4 digits.
 */
public class CreateLockActivity extends PinActivity {

    @Override
    protected String getPrompt() {
        return "Enter a new PIN";
    }

    @Override
    protected void onPinEntered(String pin) {
        if (!pin.matches("[0-9]{4,}")) {
            refuse("The PIN needs at least 4 digits.");
            return;
        }
        LockingHelper.savePIN(this, pin);
        finishOk();
    }
}
