package com.yalantis.guillotine.animation;

import android.view.View;

/**
 * Small replacement for the guillotine menu library. The menu view turns about its top-left corner:
 * out of sight (-90 degrees) while closed, into view (0 degrees) while open. A click on the opening
 * view opens it after the start delay; a click on the closing view, or close(), closes it.
 */
public class GuillotineAnimation {

    private static final float CLOSED_ROTATION = -90f;

    private final View mGuillotineView;
    private final long mDelay;
    private boolean isOpened;

    public GuillotineAnimation(GuillotineBuilder builder) {
        mGuillotineView = builder.guillotineView;
        mDelay = builder.startDelay;
        mGuillotineView.setPivotX(0);
        mGuillotineView.setPivotY(0);
        mGuillotineView.setRotation(builder.isClosedOnStart ? CLOSED_ROTATION : 0f);
        isOpened = !builder.isClosedOnStart;
        builder.openingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isOpened = true;
                mGuillotineView.animate().rotation(0f).setStartDelay(mDelay);
            }
        });
        builder.closingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    public void close() {
        isOpened = false;
        mGuillotineView.animate().rotation(CLOSED_ROTATION).setStartDelay(0);
    }

    public boolean checkView() {
        return isOpened;
    }

    public static class GuillotineBuilder {

        private final View guillotineView;
        private final View closingView;
        private final View openingView;
        private long startDelay;
        private boolean isClosedOnStart;

        public GuillotineBuilder(View guillotineView, View closingView, View openingView) {
            this.guillotineView = guillotineView;
            this.closingView = closingView;
            this.openingView = openingView;
        }

        public GuillotineBuilder setStartDelay(long delay) {
            startDelay = delay;
            return this;
        }

        // The toolbar keeps still in this replacement.
        public GuillotineBuilder setActionBarViewForAnimation(View view) {
            return this;
        }

        public GuillotineBuilder setClosedOnStart(boolean isClosed) {
            isClosedOnStart = isClosed;
            return this;
        }

        public GuillotineAnimation build() {
            return new GuillotineAnimation(this);
        }
    }
}
