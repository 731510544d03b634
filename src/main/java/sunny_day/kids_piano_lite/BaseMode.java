/*
 * Base behaviour shared by the piano modes. It holds the singleton Piano and SoundManager and
 * calls onRealDraw only when the view is landscape or the activity reports a portrait screen;
 * otherwise it draws the app name and a loading line. A sound-type change runs a three-step reset.
 * ChangeSoundType sets the step to BEGIN and starts a progress-dialog thread, and onDraw moves
 * BEGIN to AFTER_ONCE_DRAW on one frame, reloads the sounds on the next and then sets END. The
 * record button toggles a MediaRecorder that writes an AMR file to external storage, and stopping
 * registers that file with MediaStore. Subclasses override the empty touch, draw, menu and
 * baby-mode hooks.
 */
package sunny_day.kids_piano_lite;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class BaseMode {
    protected SoundManager mSoundManager;
    protected Piano mPiano;
    protected boolean mbRecording = false;
    protected KidsPiano mContext;
    protected File mSampleFile = null;
    protected MediaRecorder mediaRecorder;
    protected PianoView mPianoView;
    protected int iOptionRecord = 0;
    protected int mSoundType = 0;
    private final  static int RESET_STEP_0_BEGIN = 0;
    private final  static int RESET_STEP_1_AFTER_ONCE_DRAW = 1;
    private final static int RESET_STEP_2_END =2;
    /**
     * Volatile because onDraw writes it while the loading thread reads it. It starts at END, so
     * onDraw does not reload sounds until ChangeSoundType runs.
     */
    private volatile int mResetSoundStep = RESET_STEP_2_END;
    
    public void ChangeSoundType(int iSoundType)
    {
    	if(iSoundType != mSoundType)
    	{
    		// Out-of-range values fall back to 0, for example 2 or -1 become 0. The check above
    		// compares the raw argument, so passing 5 while the type is 0 still runs the reload,
    		// and the type stays 0.
    		mSoundType = (iSoundType > 1 || iSoundType < 0)? 0 :iSoundType;
    		// The loading dialog thread polls mResetSoundStep, so the step is reset before it
    		// starts; it exits only when the step reaches END.
    		mResetSoundStep = RESET_STEP_0_BEGIN;
    		showFakeLoading();
    	}
    }
    /**
     * Must run before onDraw or any recording call, since those use mContext, mPianoView and
     * mPiano. A stored record option of 0, which is also the default, keeps the record button
     * inactive.
     */
    public void init(KidsPiano context,PianoView view) {
        mPiano = Piano.getInstance();
        mPianoView = view;
        mSoundManager = SoundManager.getInstance();
        mContext = context;    
        mediaRecorder = new MediaRecorder();
        mbRecording = false;
        iOptionRecord =Piano.getStorageValue(mContext, Piano.OPTIONS_RECORD, 0);
     }
    public boolean onTouchEvent(int iAction, int x, int y) {        
        return false;
    }
    public void onDraw(Canvas canvas) {   
        if(mPianoView.isLandscapeOrient() || mContext.isPortraitScreen()){
        	onRealDraw(canvas);
        }
        else{
        	mPianoView.drawText(canvas, 20, 100, -1, 20, mContext.getResources().getText(R.string.app_name));
            mPianoView.drawText(canvas, 20, 140, -1, 20, mContext.getResources().getText(R.string.loading));
        }
       
        // Deferring the reload by one state means at least one frame is drawn after the reset
        // begins before SoundManager.init runs inside onDraw.
        switch(mResetSoundStep){
        case RESET_STEP_0_BEGIN:
        	mResetSoundStep=RESET_STEP_1_AFTER_ONCE_DRAW;
        	break;
        case RESET_STEP_1_AFTER_ONCE_DRAW:
        	mSoundManager.init(mContext, mSoundType);
            mResetSoundStep = RESET_STEP_2_END;
            break;
        case RESET_STEP_2_END:
        	break;
        default:
        	// Any unexpected value simply ends the reset.
        	mResetSoundStep = RESET_STEP_2_END;
        }
    }

    public void onRealDraw(Canvas canvas) {       
    }
    
    public void destroy() {
    }

    public void onResume() {
         	   
    }

    /**
     * Pausing stops the recording without a dialog, so the file is still registered and the
     * recorder is released.
     */
    public void onPause() {
        if (mbRecording) {
            stopRecording(false);
        }
    }

    private void showMsg(String msg) {
        new AlertDialog.Builder(mContext)
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).show();
    }
    /**
     * OK starts recording; if that throws, the partly created temp file is deleted and an error is
     * shown. Cancel does nothing.
     */
    private void chooseTostartRecordOrNot() {
        new AlertDialog.Builder(mContext)
                .setMessage(R.string.record_start)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	mPianoView.invalidate();
                    	try {
                            startRecord();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (mSampleFile != null) mSampleFile.delete();
                            showMsg("Can't start recording!");
                        }
                    	
                    	
                        
                    }
                }).setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })

                .show();
    }
    
    /**
     * Consumes the touch whenever recording is enabled, baby mode is off and the point is on the
     * record button. The first tap asks for confirmation, and a tap while recording stops it and
     * shows the saved path.
     */
    protected boolean checkInRecordButton(int x, int y) {
        boolean bHandle = false;
        if (iOptionRecord != 0 &&!mContext.isBabyMode() &&
        		mPiano.isInRecordButton(x, y)) {
            if (!mbRecording) {         
                chooseTostartRecordOrNot();
            } else {
                stopRecording(true);                
            }
            bHandle = true;
        }
        return bHandle;
    }
    /**
     * Inclusive 65 by 60 pixel box at the sound position; with the button at (10,20) it accepts x
     * 10..75 and y 20..80.
     */
    protected boolean isInSoundBtn(int x, int y) {
    	return x >= mPiano.getSoundX() && x <= mPiano.getSoundX() + 65 && 
        y >= mPiano.getSoundY() && y <= mPiano.getSoundY() + 60;
    }
    /**
     * If the temp file cannot be created, this shows a message and returns without setting
     * mbRecording. Failures in prepare or start propagate to the confirmation dialog, which
     * deletes the file.
     */
    protected void startRecord() throws IOException {

        File sampleDir = new File(Environment.getExternalStorageDirectory(),
                "kidsPiano");
        sampleDir.mkdir();

        try {
            mSampleFile = File.createTempFile("kidsPiano", ".amr", sampleDir);
        } catch (IOException e) {
            showMsg("sdcard access error");
            return;
        }

        // A fresh recorder is needed because stopRecording releases and nulls the previous one;
        // the one from init or from a failed start is released here.
        if (mediaRecorder != null) mediaRecorder.release();
        mediaRecorder = new MediaRecorder();
        // MediaRecorder requires this order: source, output format, encoder, output file, prepare,
        // start.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        mediaRecorder.setOutputFile(mSampleFile.getAbsolutePath());

        mediaRecorder.prepare();
        mediaRecorder.start();

        // Set only after start succeeds, so a failed start leaves the mode idle.
        mbRecording = true;
    }
    
    /**
     * Inserts a MediaStore audio row (title, date added in seconds, MIME type, path) and
     * broadcasts a scan request for the returned URI. It needs mSampleFile to still be set.
     */
    private void processAudiofile()
    {
        ContentValues values = new ContentValues(3);
        long current = System.currentTimeMillis();
        values.put(MediaStore.Audio.Media.TITLE, "audio"+mSampleFile.getName());
        // Milliseconds become whole seconds, for example 5500 ms becomes 5.
        values.put(MediaStore.Audio.Media.DATE_ADDED, (int) (current / 1000));
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/amr");
        values.put(MediaStore.Audio.Media.DATA, mSampleFile.getAbsolutePath());
        // save the path and values
      ContentResolver contentResolver = mContext.getContentResolver();
     Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Uri   newUri  = contentResolver.insert(base, values);
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
    	
    }
    /**
     * Clears the flag first so the mode is idle even if stopping fails. A null recorder means
     * nothing is active, so only the file reference is dropped.
     */
    protected void stopRecording(boolean bShowDialog) {
        mbRecording = false;

        if (mediaRecorder == null) {
            mSampleFile = null;
            return;
        }
        try {
            mediaRecorder.stop();
            mediaRecorder.release();
            processAudiofile();
            if(bShowDialog){
            	String fMsg =mContext.getString(R.string.record_finish);
            	fMsg=fMsg+mSampleFile.getPath();
            	showMsg(fMsg);
            }
        } catch (Exception e) {
            // On failure the file is not registered with MediaStore and a save error is shown.
            mediaRecorder.release();
            showMsg("Can't save the record file!");
        }
        // Both fields are nulled so the next startRecord creates a fresh recorder and file.
        mediaRecorder = null;
        mSampleFile = null;

    }    

    public boolean isRecording() {
        return mbRecording;
    }  
    
    /**
     * Does nothing before init. The indeterminate dialog stays up while a background thread polls
     * the reset step.
     */
    protected void showFakeLoading()
    {
    	if (mContext == null || mPianoView == null)
            return;
        final ProgressDialog dialog = ProgressDialog.show(mContext,
                "", mContext.getString(R.string.loading), true);
        // keeps redrawing until onDraw has reloaded the sounds
        final class OpenFileRunner implements Runnable {
            public void run() {
            	try {
            		// postInvalidate works from this non-UI thread. The first redraw moves the
            		// step from BEGIN, and each later one every 200 ms keeps onDraw running until
            		// it reaches END.
            		mPianoView.postInvalidate();
            		while (mResetSoundStep != RESET_STEP_2_END) {
                        Thread.sleep(200);
                        dialog.incrementProgressBy(1);
                        mPianoView.postInvalidate();
                    }
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            	dialog.dismiss();
            }
        } 
        Thread thread = new Thread(new OpenFileRunner());
        thread.start();
    }
    
    public void babyModeOn() {        
    }
    public void babyModeOff() {        
    }
    public void onCreateOptionsMenu(Menu menu) {
    	 
    }
    public boolean onOptionsItemSelected(MenuItem item) {      
    	return false;
    }
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }
}
