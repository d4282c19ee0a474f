/*
 * Lets the user pick a squelch level on a seek bar whose current value is mirrored as a number,
 * with minus and plus buttons stepping it by one. The level is written to Config only when apply
 * is pressed, which also closes the screen.
 */
package ch.teltalia.wca;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import ch.teltalia.wca.config.Config;

import com.google.inject.Inject;

import roboguice.activity.RoboActivity;

public class SquelchActivity extends RoboActivity implements SeekBar.OnSeekBarChangeListener {

    private SeekBar squelchBar;
	private TextView currentSquelchText;
	
	@Inject Config config;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		this.setContentView(R.layout.squelch);
		this.setTitle(R.string.textSelectSquelch);
		
		this.squelchBar = (SeekBar)findViewById(R.id.seekBarSquelch);
		
		// The progress is set before the listener is attached, so onProgressChanged does not fire
		// for it and the label is filled in explicitly below.
		this.squelchBar.setProgress(this.config.getSquelch());
		
		this.currentSquelchText = (TextView)findViewById(R.id.textCurrentSquelch);
		
		this.squelchBar.setOnSeekBarChangeListener(this);
		
		this.currentSquelchText.setText(""+this.config.getSquelch());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		this.currentSquelchText.setText(""+progress);		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The secondary progress marks where the last drag ended, alongside the live value.
		this.squelchBar.setSecondaryProgress(this.squelchBar.getProgress()); 		
	}
	
	public void applySquelch(View view) {
		this.config.setSquelch(this.squelchBar.getProgress());
		this.finish();
	}
	
	public void squelchMinus(View view) {
		int squelch = this.squelchBar.getProgress();
		// SeekBar clamps to its range, so at zero or at max the press changes nothing; any real
		// change updates the label through onProgressChanged.
		this.squelchBar.setProgress(--squelch);
	}
	
	public void squelchPlus(View view) {
		int squelch = this.squelchBar.getProgress();
		this.squelchBar.setProgress(++squelch);
	}

}
