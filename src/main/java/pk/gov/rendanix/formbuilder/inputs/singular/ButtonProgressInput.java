package pk.gov.rendanix.formbuilder.inputs.singular;

import android.graphics.PorterDuff;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.core.ActivitySection;
import pk.gov.rendanix.formbuilder.core.LabelProvider;
import pk.gov.rendanix.utils.ThemeUtils;

public class ButtonProgressInput extends ButtonInput {
    private ViewGroup     mContainer;

    private ProgressBar   mProgressBar;
    private int           mProgress           = 0;
    private int           mSecondaryProgress  = 0;
    private int           mMax                = 100;

    /**
     * Set when lock() is called before inflation; bindListeners replays the lock once the
     * container exists.
     */
    private boolean       doLock              = false;

    /** Amber for partial progress; callers set green for a complete section. */
    protected int mProgressColor = 0xFFFFA000;

    public ButtonProgressInput(final String index, final int resId, final View.OnClickListener callback) {
        super(index, resId, callback);
    }

    public ButtonProgressInput(final String index, final View.OnClickListener callback) {
        super(index, R.layout.input_btn_progress, callback);
    }

    /**
     * The progress layout has no compact form, so the flag is ignored and this is still returned
     * for chaining.
     */
    @Override
    public ButtonInput setCompact(boolean compact) {
        // do nothing
        return this;
    }

    @Override
    public ViewGroup getView() {
        return mContainer;
    }

    public View getButton() {
        return mButton;
    }

    @Override
    public boolean lock() {
        // Locking an already locked input succeeds without touching the view.
        if (!IS_UNLOCKED) {
            return true;
        }

        if (mContainer != null) {
            mContainer.setEnabled(false);
            IS_UNLOCKED = false;

            return true;
        }
        else {
            // No view yet, so the lock is remembered and false reports that it is not applied.
            this.doLock = true;
        }

        return false;
    }

    @Override
    public boolean unlock() {
        if (IS_UNLOCKED) {
            return true;
        }

        if (mContainer != null) {
            mContainer.setEnabled(true);
            IS_UNLOCKED = true;

            return true;
        }

        // Cancel a lock that was deferred until the listeners are bound
        this.doLock = false;

        return false;
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    /**
     * Sets the color of the progress drawable. If called before inflation,
     * the color is applied when the view is inflated.
     *
     * @param color RGB Color
     */
    public void setProgressColor(int color) {
        this.mProgressColor = color;
        // If the view has already been inflated apply the new color directly
        if (mProgressBar != null) {
            mProgressBar.getProgressDrawable().setColorFilter(this.mProgressColor, PorterDuff.Mode.SRC_IN);
        }
    }

    public void setSecondaryProgress(int percent) {
        this.mSecondaryProgress = percent;
        if (mProgressBar != null) {
            this.mProgressBar.setSecondaryProgress(this.mSecondaryProgress);
        }
    }

    public void setProgress(int percent) {
        this.mProgress = percent;

        // The progress bar only exists once the view has been inflated
        if (mProgressBar == null) {
            return;
        }

        // The animated overload exists only from API 24 (Nougat).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.mProgressBar.setProgress(this.mProgress, true);
        }
        else {
            this.mProgressBar.setProgress(this.mProgress);
        }
    }

    public int getProgress() {
        // Before inflation the cached value is returned, so values set early read back unchanged.
        if (mProgressBar == null) {
            return mProgress;
        }
        return mProgressBar.getProgress();
    }

    public void setMaxProgress(int max) {
        this.mMax = max;

        // The progress bar only exists once the view has been inflated
        if (mProgressBar == null) {
            return;
        }

        this.mProgressBar.setMax(max);
    }

    public int getMax() {
        if (mProgressBar == null) {
            return mMax;
        }
        return mProgressBar.getMax();
    }

    @Override
    public void bindListeners(final ActivitySection context, final Runnable onAnswerEvent) {
        // Requires inflate() to have run first, since mContainer is only assigned there.
        mContainer.setOnClickListener(handler);

        if (doLock) {
            lock();
        }
    }

    @Override
    public void inflate(LayoutInflater inflater, final LabelProvider labels, ViewGroup parent) {
        /*
         * Inflate the view only once; if it already exists, detach it
         * from its previous parent before adding it again.
         */
        if (getView() == null) {
            mContainer = (ViewGroup) inflater.inflate( getResId(), parent, false );

            mProgressBar = (ProgressBar) mContainer.findViewById( R.id.progressBar );

            // Max is set before progress because ProgressBar clamps progress to the current max;
            // with max 200, a cached progress of 150 would otherwise first be cut to the default
            // 100.
            mProgressBar.setMax(this.mMax);
            mProgressBar.setProgress(this.mProgress);
            mProgressBar.setSecondaryProgress(this.mSecondaryProgress);
            mProgressBar.getProgressDrawable().setColorFilter(this.mProgressColor, PorterDuff.Mode.SRC_IN);

            Spanned text = Html.fromHtml(labels.getLabel( getIndex() ));
            TextView label = (TextView) mContainer.findViewById( R.id.btn );

            label.setText(text);

            ThemeUtils.setupTextViewStylesByLocale(labels.getLocale(), (TextView) mContainer.findViewById( R.id.btn ));
        }
        else {
            (( ViewGroup ) getView().getParent()).removeView(getView());
        }

        // Runs on both paths, so a reused view moves to the new parent.
        parent.addView(getView());
    }
}
