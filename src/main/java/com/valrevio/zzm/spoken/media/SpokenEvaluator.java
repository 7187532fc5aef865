/*
 * Records a sentence from the microphone on a background thread and feeds the same PCM to the
 * speech evaluator, then has the evaluator rate it. startEvaluating configures the evaluator and
 * starts a RecordThread. stopEvaluating, or the evaluator's end-of-speech callback, only raises
 * that thread's stop flag. When the thread exits, it posts onRecorded to the main thread, which
 * asks the evaluator for its final result; onResult stores that result through SpokenDataManager
 * and passes it to the listener. recordThread, evaluating and curItem are shared state: a finished
 * thread that no longer matches recordThread counts as stale, and only its file is deleted.
 */
package com.valrevio.zzm.spoken.media;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.valrevio.base.tool.Logger;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.AudioPathUtil;
import com.valrevio.kdtk.util.EventBus;
import com.valrevio.zzm.R;
import com.valrevio.zzm.spoken.data.RateResultVO;
import com.valrevio.zzm.spoken.data.SpokenDataManager;
import com.valrevio.zzm.spoken.event.SpokenEventMessage;
import com.yt.ytdeep.client.dto.SpokenItemDTO;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the user reading a sentence of the spoken test and has it rated by the speech evaluator
 * (iFlytek ISE, English sentence reading). The recording is kept as a WAV file, the rating (the
 * evaluator's XML) is stored with it by SpokenDataManager. Without an evaluator, or when it fails,
 * nothing is rated and the listener hears onError. One sentence at a time; a card shown again can
 * take over the listener.
 */
public class SpokenEvaluator {

    private static final String TAG = "SpokenEvaluator";
    private static final int SAMPLE_RATE = 16000;
    /**
     * Request code passed to requestPermissions for the microphone prompt in init.
     */
    private static final int REQUEST_RECORD_AUDIO = 7;

    /**
     * Told on the main thread how an evaluation goes.
     */
    public interface EvaluateListener {
        /**
         * The loudness of the voice, 0 to 30.
         */
        void onVolumeChanged(int volume);

        void onCancel();

        void onResult(RateResultVO rateResultVO);

        void onError(String errorCode);
    }

    private static SpokenEvaluator instance;

    /**
     * Bound to the main looper, so volume updates and the end of a recording reach the listener
     * and the shared fields on the main thread instead of the record thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private SpeechEvaluator evaluator;
    private EvaluateListener listener;
    private SpokenItemDTO curItem;
    private RateResultVO previousResult;
    private RecordThread recordThread;
    /**
     * True from the start of a recording thread until done or cancelQuietly; isEvaluatingCurItem
     * and the evaluator callbacks use it to ignore late events.
     */
    private boolean evaluating;

    private SpokenEvaluator() {
    }

    public static synchronized SpokenEvaluator getInstance() {
        if (instance == null) {
            instance = new SpokenEvaluator();
        }
        return instance;
    }

    /**
     * Sets the evaluator up and, from a screen, asks for the microphone when it isn't allowed yet.
     */
    public void init(Context context) {
        // Only the application context is kept, so the singleton does not hold on to a screen.
        this.context = context.getApplicationContext();
        // Created once and reused; release destroys it and sets it to null, so a later init
        // creates a new one.
        if (evaluator == null) {
            evaluator = SpeechEvaluator.createEvaluator(this.context, null);
        }
        // The permission prompt needs an Activity; from any other context init only sets up the
        // evaluator, and startEvaluating later fails with the error tip if the microphone is still
        // not allowed.
        if (context instanceof Activity && ContextCompat.checkSelfPermission(context,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.RECORD_AUDIO},
                    REQUEST_RECORD_AUDIO);
        }
    }

    public void setListener(EvaluateListener listener) {
        this.listener = listener;
    }

    public boolean isEvaluatingCurItem(SpokenItemDTO item) {
        // Compared by reference, so a card must pass the same SpokenItemDTO object that was given
        // to startEvaluating.
        return evaluating && item != null && item == curItem;
    }

    /**
     * Starts recording the user reading the sentence; stopEvaluating ends it and has it rated.
     * previous is the sentence's earlier rating, whose recording goes once a new one is stored.
     */
    public void startEvaluating(SpokenItemDTO item, RateResultVO previous, EvaluateListener listener) {
        // Any earlier recording is stopped and joined first, so only one RecordThread runs at a
        // time; its file is deleted when its stale onRecorded arrives.
        cancelQuietly();
        this.listener = listener;
        this.curItem = item;
        this.previousResult = previous;
        // Posted before any check, so the event goes out even when the start then fails for lack
        // of permission or storage.
        EventBus.postEvent(new SpokenEventMessage());
        if (context == null || ContextCompat.checkSelfPermission(context,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            finishWithError(text(R.string.evaluate_fail_tips));
            return;
        }
        File dir = new File(AudioPathUtil.getExternalStorageAndroidDataPath() + File.separator + "spoken");
        if (!dir.exists() && !dir.mkdirs()) {
            finishWithError(text(R.string.evaluate_fail_tips));
            return;
        }
        // The name is userId_itemId_<millis>.wav, so each attempt at the same sentence gets its
        // own file, told apart by its timestamp.
        File recordFile = new File(dir, UserManager.getInstance().getUserId() + "_" + item.getId() + "_"
                + System.currentTimeMillis() + ".wav");
        if (evaluator != null) {
            evaluator.setParameter(SpeechConstant.LANGUAGE, "en_us");
            evaluator.setParameter(SpeechConstant.ISE_CATEGORY, "read_sentence");
            evaluator.setParameter(SpeechConstant.TEXT_ENCODING, "utf-8");
            evaluator.setParameter(SpeechConstant.RESULT_LEVEL, "complete");
            evaluator.setParameter(SpeechConstant.SAMPLE_RATE, String.valueOf(SAMPLE_RATE));
            // the recording is made here and written to the evaluator as it comes
            evaluator.setParameter(SpeechConstant.AUDIO_SOURCE, "-1");
            // The two VAD values are the evaluator's silence limits, in milliseconds, before and
            // after speech.
            evaluator.setParameter(SpeechConstant.VAD_BOS, "5000");
            evaluator.setParameter(SpeechConstant.VAD_EOS, "1800");
            evaluator.setParameter(SpeechConstant.KEY_SPEECH_TIMEOUT, "-1");
            // The sentence text follows a [content] line; results come back to evaluatorListener.
            evaluator.startEvaluating("[content]\n" + item.getOriginalText(), null, evaluatorListener);
        }
        // The thread is created even without an evaluator, so recording still happens; onRecorded
        // then reports the error and deletes the file.
        recordThread = new RecordThread(recordFile, item);
        // Set before start, so isEvaluatingCurItem is true at once and early callbacks are not
        // dropped.
        evaluating = true;
        recordThread.start();
    }

    /**
     * Ends the recording; the rating follows through the listener.
     */
    public void stopEvaluating() {
        // Does nothing when nothing is recording. It only flags the thread and returns at once;
        // the rating arrives later through onResult.
        if (!evaluating || recordThread == null) {
            return;
        }
        // false means not cancelled, so onRecorded goes on to ask the evaluator for the rating.
        recordThread.finish(false);
    }

    /**
     * Drops the sentence being recorded or rated; the listener hears onCancel.
     */
    public void cancelEvaluating() {
        if (!evaluating) {
            return;
        }
        // Captured before the state is reset, so the listener in charge of this evaluation hears
        // onCancel.
        EvaluateListener told = listener;
        cancelQuietly();
        if (told != null) {
            told.onCancel();
        }
    }

    public void release() {
        // The recording is stopped and joined before the evaluator is destroyed, so the thread is
        // no longer writing audio to it.
        cancelQuietly();
        listener = null;
        if (evaluator != null) {
            evaluator.destroy();
            evaluator = null;
        }
    }

    private void cancelQuietly() {
        // Blocks the caller until the record loop sees the stop flag, which takes about one buffer
        // read.
        if (recordThread != null) {
            finishAndWait(recordThread);
            recordThread = null;
        }
        // cancel rather than stopEvaluating, so no rating is produced for the dropped recording.
        if (evaluator != null && evaluator.isEvaluating()) {
            evaluator.cancel();
        }
        // The shared operation is cleared only when a sentence was actually in progress.
        if (evaluating) {
            clearOperation();
        }
        evaluating = false;
    }

    private void finishAndWait(RecordThread thread) {
        // true marks the recording cancelled, so onRecorded deletes its file instead of rating it.
        thread.finish(true);
        try {
            thread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the join swallowed, so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The recording is done (the file is complete): with an evaluator the rating comes through
     * its listener; without one nothing can be rated.
     */
    private void onRecorded(final RecordThread thread, final boolean cancelled) {
        // Runs on the main thread, the same thread where startEvaluating and cancelQuietly change
        // recordThread and use the evaluator.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // cancelQuietly and done set recordThread to null, and startEvaluating replaces
                // it, before this runs. So a stopped or replaced recording lands here, and only
                // its file is removed.
                if (thread != recordThread) {
                    thread.file.delete();
                    return;
                }
                if (cancelled) {
                    thread.file.delete();
                    return;
                }
                // A microphone or file error: the evaluator still waiting for audio is cancelled,
                // so it does not rate a partial stream.
                if (thread.failed) {
                    thread.file.delete();
                    if (evaluator != null && evaluator.isEvaluating()) {
                        evaluator.cancel();
                    }
                    finishWithError(text(R.string.evaluate_fail_tips));
                } else if (evaluator == null) {
                    // no speech evaluation service: the recording can't be rated
                    thread.file.delete();
                    finishWithError(text(R.string.evaluate_fail_tips));
                } else {
                    // Tells the evaluator that no more audio follows; its final result arrives in
                    // onResult.
                    evaluator.stopEvaluating();
                }
            }
        });
    }

    private final EvaluatorListener evaluatorListener = new EvaluatorListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
            // Ends the recording the same way a tap does, leaving it unmarked as cancelled.
            stopEvaluating();
        }

        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            // Partial results are ignored, as are results that arrive after a cancel or error has
            // cleared evaluating or recordThread.
            if (!isLast || !evaluating || recordThread == null) {
                return;
            }
            RecordThread thread = recordThread;
            SpokenItemDTO item = thread.item;
            // The evaluator's XML is stored with the recording's path and turned into the object
            // the card shows; a null result is reported as a failed evaluation.
            RateResultVO vo = SpokenDataManager.getInstance().convertRateResultToVO(
                    SpokenDataManager.getInstance().saveRateResult(item, thread.file.getAbsolutePath(),
                            result.getResultString()));
            if (vo == null) {
                finishWithError(text(R.string.evaluate_fail_tips));
                return;
            }
            // The earlier recording is deleted only when its path differs, so a rating stored
            // again for the same file keeps that file.
            if (previousResult != null && previousResult.recordFilePath != null
                    && !previousResult.recordFilePath.equals(thread.file.getAbsolutePath())) {
                new File(previousResult.recordFilePath).delete();
            }
            EvaluateListener told = listener;
            done();
            if (told != null) {
                told.onResult(vo);
            }
        }

        @Override
        public void onError(SpeechError error) {
            if (!evaluating) {
                return;
            }
            // Stops the recording as cancelled and waits for it. finishWithError then clears
            // recordThread, so the posted onRecorded finds the thread stale and deletes its file.
            if (recordThread != null) {
                finishAndWait(recordThread);
            }
            // The evaluator's own description is passed on instead of the generic tip.
            finishWithError(error.getPlainDescription(true));
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    private void finishWithError(String message) {
        // The state is reset before the callback, so a listener that starts a new evaluation from
        // onResult or onError begins cleanly; listener itself is kept.
        EvaluateListener told = listener;
        done();
        if (told != null) {
            told.onError(message);
        }
    }

    private void done() {
        recordThread = null;
        evaluating = false;
        clearOperation();
    }

    /**
     * The sentence is no longer being recorded, so a card shown again does not start it anew.
     */
    private void clearOperation() {
        SpokenDataManager data = SpokenDataManager.getInstance();
        Integer operation = data.getCurOperateSpokenItem().first;
        // Cleared only when the operation is 3 and refers to this same sentence object, so another
        // card's operation is left alone.
        if (operation != null && operation == 3 && data.getCurOperateSpokenItem().second == curItem) {
            data.setCurOperateSpokenItem(null);
        }
        curItem = null;
    }

    private String text(int resId) {
        // Empty text when init was never called.
        return context != null ? context.getString(resId) : "";
    }

    /**
     * Reads the microphone (16 kHz, mono, 16 bit) into a WAV file, tells the loudness and hands
     * the sound to the evaluator as it comes.
     */
    private class RecordThread extends Thread {
        final File file;
        final SpokenItemDTO item;
        /**
         * stop and cancelled are set by finish on the main thread and read by the record loop,
         * hence volatile.
         */
        volatile boolean stop;
        volatile boolean cancelled;
        /**
         * Written only on the record thread and read in onRecorded, after run has ended.
         */
        boolean failed;

        RecordThread(File file, SpokenItemDTO item) {
            super("spoken-record");
            this.file = file;
            this.item = item;
        }

        void finish(boolean cancel) {
            // cancelled is written before the volatile stop, so once the loop sees stop it also
            // sees the right cancelled value.
            cancelled = cancel;
            stop = true;
        }

        @Override
        public void run() {
            int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            // At least 100 ms of audio (16000 / 10 = 1600 samples × 2 bytes = 3200 bytes), or the
            // platform minimum if that is larger.
            int bufferSize = Math.max(minBuffer, SAMPLE_RATE / 10 * 2);
            AudioRecord record = null;
            RandomAccessFile out = null;
            long dataLength = 0;
            try {
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                // An AudioRecord that failed to initialise is handled as a recording error.
                if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                    throw new IOException("microphone not available");
                }
                out = new RandomAccessFile(file, "rw");
                // Empties the file and reserves 44 zero bytes for the WAV header, which is written
                // at the end once the data length is known.
                out.setLength(0);
                out.write(new byte[44]);
                record.startRecording();
                byte[] buffer = new byte[bufferSize];
                while (!stop) {
                    int read = record.read(buffer, 0, buffer.length);
                    // Negative values are AudioRecord error codes; zero only means no data was
                    // ready yet.
                    if (read < 0) {
                        throw new IOException("microphone read failed: " + read);
                    }
                    if (read == 0) {
                        continue;
                    }
                    out.write(buffer, 0, read);
                    dataLength += read;
                    // The same bytes go to the file and to the evaluator, so the stored WAV is
                    // what was rated.
                    if (evaluator != null) {
                        evaluator.writeAudio(buffer, 0, read);
                    }
                    postVolume(volumeOf(buffer, read));
                }
                // Reached only on a normal stop; after an error the header stays zeroed, and
                // failed makes onRecorded delete the file.
                writeWavHeader(out, dataLength);
            } catch (IOException | RuntimeException e) {
                Logger.e(TAG, "recording failed", e);
                failed = true;
            } finally {
                if (record != null) {
                    try {
                        // stop throws when recording never started, for example after the
                        // initialisation check above threw.
                        record.stop();
                    } catch (IllegalStateException e) {
                        // never started
                    }
                    record.release();
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // A failed close can leave the file incomplete, so it counts as a failed
                        // recording.
                        failed = true;
                    }
                }
            }
            // Called on the record thread after cleanup; onRecorded moves the decision to the main
            // thread.
            onRecorded(this, cancelled);
        }

        private void postVolume(final int volume) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Drops volume updates from a thread that has since been stopped or replaced.
                    if (recordThread == RecordThread.this && listener != null) {
                        listener.onVolumeChanged(volume);
                    }
                }
            });
        }
    }

    /**
     * Loudness from 0 to 30, by the level (dB) of the samples.
     */
    static int volumeOf(byte[] pcm, int length) {
        long sum = 0;
        int samples = length / 2;
        // An odd trailing byte is skipped.
        for (int i = 0; i + 1 < length; i += 2) {
            // Samples are little-endian 16 bit: the low byte is masked and the high byte keeps its
            // sign, so bytes 0x00, 0x80 give -32768.
            short sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += (long) sample * sample;
        }
        if (samples == 0) {
            return 0;
        }
        // Root mean square of the samples, floored at 1 below so the logarithm never goes below 0
        // dB.
        double rms = Math.sqrt(sum / (double) samples);
        double db = 20 * Math.log10(Math.max(rms, 1d));
        // Maps 30 dB to 0 and 90 dB to 30. For example, rms 1000 gives 60 dB and volume 15; rms
        // below about 31.6 gives 0, and full scale 32767 (about 90.3 dB) is capped at 30.
        return (int) Math.max(0, Math.min(30, (db - 30) / 2));
    }

    private static void writeWavHeader(RandomAccessFile out, long dataLength) throws IOException {
        int channels = 1;
        int bitsPerSample = 16;
        // 16000 × 1 × 16 / 8 = 32000 bytes per second.
        long byteRate = SAMPLE_RATE * channels * bitsPerSample / 8;
        // Back to the 44-byte placeholder written before recording.
        out.seek(0);
        out.writeBytes("RIFF");
        // The RIFF size counts everything after this field: the 36 remaining header bytes plus the
        // data. One second of audio gives 32000 + 36 = 32036.
        writeIntLE(out, (int) (36 + dataLength));
        out.writeBytes("WAVE");
        out.writeBytes("fmt ");
        // A 16-byte format block follows; the 1 after it marks uncompressed PCM.
        writeIntLE(out, 16);
        writeShortLE(out, 1);
        writeShortLE(out, channels);
        writeIntLE(out, SAMPLE_RATE);
        writeIntLE(out, (int) byteRate);
        // Block align: 2 bytes per mono 16-bit frame.
        writeShortLE(out, channels * bitsPerSample / 8);
        writeShortLE(out, bitsPerSample);
        out.writeBytes("data");
        writeIntLE(out, (int) dataLength);
    }

    private static void writeIntLE(RandomAccessFile out, int value) throws IOException {
        // WAV stores numbers low byte first, so 16000 is written as 0x80, 0x3E, 0x00, 0x00.
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
        out.write((value >> 16) & 0xff);
        out.write((value >> 24) & 0xff);
    }

    private static void writeShortLE(RandomAccessFile out, int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }
}
