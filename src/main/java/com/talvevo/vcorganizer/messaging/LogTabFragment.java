/*
 * Shows captured log text in a scrolling view with start/stop, clear and auto-scroll buttons,
 * whose handlers are separate classes holding this fragment. appendLog may be called from any
 * thread: it posts the text to a handler on the main looper, so it works only after onCreateView
 * has created uiHandler. onDestroyView stops logWriter and drops the thread references.
 */
package com.talvevo.vcorganizer.messaging;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvevo.vcorganizer.R;

import java.util.concurrent.Semaphore;

public class LogTabFragment extends Fragment {

	private static final String lineSeparator = System.getProperty("line.separator");
	private Button clearButton;
    Button startStopButton;
    Button autoscrollButton;
    
    TextView logText;
    ScrollView logScroll;
    
    LogAcquisitionRunnable logWriter;
    
    Thread logThread;
    boolean scrolling= true;
    /**
     * One permit, granted in arrival order.
     */
    final Semaphore writeLock= new Semaphore(1, true);
    private Handler uiHandler;
	
	// add items into the screen
	final void appendLog(String text)
	{
		// Each entry ends with the platform line separator, so entries stay on separate lines.
		final String logString= text + lineSeparator;
		uiHandler.post(new AppendLogRunnable(this, logString));
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.chat_tab_log, container, false);
        
		uiHandler= new Handler(getActivity().getMainLooper());
		
        logScroll= (ScrollView)v.findViewById(R.id.ScrollView);
        autoscrollButton= (Button) v.findViewById(R.id.buttonAutoScroll);
        // Initial button labels, set in code.
        autoscrollButton.setText("No scroll");
        clearButton= (Button) v.findViewById(R.id.buttonClear);
        startStopButton= (Button) v.findViewById(R.id.buttonStartStop);
        startStopButton.setText("Start");
        logText= (TextView) v.findViewById(R.id.Text);
        
        autoscrollButton.setOnClickListener(new ToggleScrollListener(this));
        
        clearButton.setOnClickListener(new ClearLogsListener(this));
        
        startStopButton.setOnClickListener(new AcquisitionToggleListener(this));
        
        return v;
    }

	@Override
	public void onDestroyView() {
		// Null means acquisition was never started or is already stopped.
		if (logWriter != null) {
			logWriter.stop();
			logWriter= null;
			logThread= null;
		}
		super.onDestroyView();
	}
}
