package com.norlavex.manager.bean;

import android.media.MediaRecorder;

import com.norlavex.manager.components.AGMTester;
import com.norlavex.support.components.EglsBase;

import java.io.File;

/**
 * Records the microphone for the engine (commands 140 start, 141 stop) into
 * &lt;externalFileDir&gt;/record.amr, where the engine reads it after the stop. A start while
 * recording is ignored; so is a stop while idle.
 */
public class AGMAudioRecorder {

    private static final String RECORD_FILE_NAME = "record.amr";

    private MediaRecorder mMediaRecorder = null;

    public synchronized void start() {
        if (mMediaRecorder != null) {
            return;
        }
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(EglsBase.externalFileDir + File.separator + RECORD_FILE_NAME);
            recorder.prepare();
            recorder.start();
            mMediaRecorder = recorder;
        } catch (Exception e) {
            AGMTester.printDebug("AGMAudioRecorder -> start() failed: " + e);
            recorder.release();
        }
    }

    public synchronized void stop() {
        if (mMediaRecorder == null) {
            return;
        }
        try {
            mMediaRecorder.stop();
        } catch (Exception e) {
            AGMTester.printDebug("AGMAudioRecorder -> stop() failed: " + e);
        }
        mMediaRecorder.release();
        mMediaRecorder = null;
    }
}
