/*
 * A countdown dialog that the user cannot cancel by back or outside touch; it ticks once a second
 * through a Handler. Every repeatInterval ticks it calls the listener's onTick. When the count
 * reaches zero it calls onFinished and dismisses itself. The countdown starts in onStart and stops
 * in onStop or when the cancel button is pressed. The running flag guards stopCountdown, so
 * onFinished is reported only for a countdown that ran out.
 */
package app.conditions;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelterix.hyprapro.R;
import com.pelterix.views.Progress;

/* This page shows a countdown. While running, it periodically notifies the listener so it can check for available vehicles
 */
public class WaitForVehicleDialog extends AlertDialog {


	private WaitListener listener = null;

	private int seconds;
	private String message;
	private int repeatInterval;
	private TextView countdownLabel;
	private boolean running = false;
	private int tickCount;

	/**
	 * Handler() binds to the Looper of the thread that builds the dialog, so construction belongs
	 * on a thread with a Looper, normally the UI thread.
	 */
	private Handler handler = new Handler();
	private Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {

			// The runnable reposts itself one second later for as long as tick returns true.
			if (tick()) {
				handler.postDelayed(this, 1000);
			}
			else {
				stopCountdown(true);
			}

		}
	};

	/**
	 * duration is the starting count in seconds, and repeatAfter is the number of ticks between
	 * onTick calls; zero or less turns onTick off.
	 */
	public WaitForVehicleDialog(Context context, int duration, int repeatAfter,
								String message, WaitListener listener) {
		super(context, R.style.AppDialog_Alert);

		getWindow().getAttributes().windowAnimations = R.style.DialogAnimationShowFromBottom;
		// Together with the empty onBackPressed, this leaves only the cancel button and the end of
		// the countdown as ways to close the dialog.
		setCancelable(false);
		this.listener = listener;
		this.seconds = duration;
		this.repeatInterval = repeatAfter;
		this.message = message;
		this.tickCount = 0;
	}

	private void onCancelClicked(View v) {
		stopCountdown(false);
	}

	private void startCountdown() {
		countdownLabel.setText(seconds + " sec...");
		handler.postDelayed(tickRunnable, 1000);
		running = true;
	}

	/**
	 * Counts down one second and returns false at zero. Example: duration 10 and repeatAfter 3
	 * give onTick on ticks 3, 6 and 9, when 7, 4 and 1 seconds remain. Tick 10 reaches zero and
	 * leads to onFinished.
	 */
	private boolean tick() {
		seconds--;
		countdownLabel.setText(seconds + " sec...");
		boolean rc = seconds != 0;

		if (repeatInterval > 0) {
			int r = (++tickCount) % repeatInterval;
			// The final tick never calls onTick, so onFinished is the only call when time runs
			// out.
			if (rc && r == 0) {
				listener.onTick();
			}
		}
		return rc;
	}

	@Override
	public void onBackPressed() {
		//No back post :-)
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wait_for_vehicle_request);
		Progress progress = (Progress)findViewById(R.id.view_progress);
		if (message != null && message.length() > 0) {
			progress.setText(message);
		}

		WaitForVehicleDialog dialog = this;
		findViewById(R.id.btn_cancel).setOnClickListener(v -> dialog.onCancelClicked(v));
		
		countdownLabel = (TextView)findViewById(R.id.lbl);
    }

	@Override
	protected void onStart() {
		super.onStart();
		startCountdown();
	}

	/**
	 * Leaving the screen stops the countdown without reporting success.
	 */
	@Override
	protected void onStop() {
		stopCountdown(false);
		super.onStop();
	}

	/**
	 * Always dismisses. The listener hears onFinished only when success is true and a countdown
	 * was running, so a second call does nothing beyond dismissing.
	 */
	protected void stopCountdown(boolean success) {
		if (running) {
			handler.removeCallbacks(tickRunnable);
			running = false;
			if (success && listener != null) {
				listener.onFinished();
			}
		}
		dismiss();
	}

	public interface WaitListener {
		void onFinished();

		void onTick();
	}
}
