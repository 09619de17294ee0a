/*
 * Records microphone audio to an m4a file under external storage while a label counts down from
 * 0:30.0 in tenths of a second. onStart begins recording and schedules tick, which reschedules
 * itself every 100 ms as long as updateTimer returns true. Finish calls stopRecording(true), which
 * reads the file bytes and hands them to the RecordingListener. Cancel and onStop call
 * stopRecording(false), which discards the audio, and each stopRecording call that finds a
 * recorder deletes the file.
 */
package app.conditions;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelterix.hyprapro.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VoiceRecorderDialog extends androidx.appcompat.app.AlertDialog {
    private MediaRecorder recorder;
    private File outputFile;
    private TextView timerLabel;
    private int remainingSeconds = 30;
    private int minutes = 0;
    private int tenths = 0;
    private RecordingListener listener = null;
    /**
     * Created on the constructing thread's looper, so tick and updateTimer run on that thread.
     */
    private Handler handler = new Handler();
    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (updateTimer()) {
                handler.postDelayed(tick, 100);
            }
        }
    };

    public VoiceRecorderDialog(@NonNull Context context, RecordingListener listener) {
        super(context, R.style.AppDialog_Alert);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimationShowFromBottom;
        setCancelable(false);
        this.listener = listener;
    }

    private File createOutputFile() {
        // The millisecond timestamp in the US locale keeps file names distinct and written in
        // ASCII digits.
        DateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US);
        String name = "/Recording/RECORDING_" + format.format(new Date()) + ".m4a";
        name = Environment.getExternalStorageDirectory().getAbsolutePath() + name;
        return new File(name);
    }

    private void onCancelClicked(View view) {
        if (recorder != null)
            stopRecording(false);
        dismiss();
    }

    private void onFinishClicked(View view) {
        if (recorder != null)
            stopRecording(true);
        dismiss();
    }

    private void startRecording() {
        recorder = new MediaRecorder();
        // The setters are called in the order MediaRecorder requires: audio source, then output
        // format, then encoder.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
        recorder.setAudioEncodingBitRate(48000);
        recorder.setAudioSamplingRate(16000);
        outputFile = createOutputFile();
        // Creates the Recording folder if it is missing, before prepare opens the output path.
        outputFile.getParentFile().mkdirs();
        recorder.setOutputFile(outputFile.getAbsolutePath());

        try {
            recorder.prepare();
            recorder.start();
            // The countdown begins only once recording has actually started.
            handler.postDelayed(tick, 100);
            Log.d("Voice Recorder","started recording to "+outputFile.getAbsolutePath());
        } catch (IOException e) {
            Log.e("Voice Recorder", "prepare() failed "+e.getMessage());
            // After a failed prepare, recorder is null, so later stop calls return at once and the
            // timer never runs.
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Each call moves the countdown down by one tenth. From 0:30.0, the first tick takes one
     * second and sets tenths to 9, showing 0:29.9; tenths then fall to 0 before the next second is
     * taken. From 0:01.0, seconds become 0 and, since minutes are also 0, the else branch shows
     * 0:00.0 and returns false.
     */
    private boolean updateTimer() {
        if (remainingSeconds == 0 && tenths == 0) {

            minutes--;
        }
        if (tenths == 0)
            remainingSeconds--;

        if (tenths > 0) {
            tenths--;
        }
        else if (minutes != 0 || remainingSeconds != 0) {
            tenths = 9;
        }
        else {
            // Reaching zero stops only the countdown; recording continues until a button is
            // pressed or onStop runs.
            timerLabel.setText(minutes + ":" + (remainingSeconds < 10 ? "0" + remainingSeconds : remainingSeconds) + "." + tenths);
            return false;
        }
        timerLabel.setText(minutes + ":" + (remainingSeconds < 10 ? "0" + remainingSeconds : remainingSeconds) + "." + tenths);
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_record_audio);
        findViewById(R.id.btn_cancel).setOnClickListener(v-> onCancelClicked(v));
        findViewById(R.id.btn_finish).setOnClickListener(b-> onFinishClicked(b));
        timerLabel = (TextView)findViewById(R.id.lbl);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startRecording();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen discards the recording; after finish or cancel the recorder is
        // already null, so this does nothing.
        if (recorder != null)
            stopRecording(false);
    }

    /**
     * Stops and releases the recorder and ends the countdown, then reads the file into memory for
     * the listener when finish holds. Because recorder is set to null, any later call returns
     * early.
     */
    protected void stopRecording(boolean finish) {
        if (recorder == null)
            return;
        try {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // Stopping right after start leaves no valid data, so nothing is delivered.
                Log.e("Voice Recorder", "stop() failed "+e.getMessage());
                finish = false;
            }
            recorder.release();
            recorder = null;
            handler.removeCallbacks(tick);
            if (finish && outputFile != null && listener != null) {
                // The buffer size is the file length cast to int.
                int size = (int)outputFile.length();
                byte[] data = new byte[size];
                try (BufferedInputStream buff = new BufferedInputStream(new FileInputStream(outputFile))) {
                    buff.read(data, 0, data.length);
                    // Called only when reading succeeded.
                    listener.onRecorded(data);
                } catch (FileNotFoundException e) {
                    Log.e("HypraPro", null, e);
                } catch (IOException e) {
                    Log.e("HypraPro", null, e);
                }
            }
        } finally {
            // The file is deleted whether or not its bytes were delivered, so the listener holds
            // the only copy of the audio.
            if (outputFile != null && outputFile.exists())
                outputFile.delete();
        }
    }

    public interface RecordingListener {
        void onRecorded(byte [] data);
    }
}
