/*
 * Main receive screen. On every resume it resolves a PSK31Decoder, subscribes to its decoded text,
 * tunes it to the configured frequency, feeds its FFT output to the waterfall and runs it on a new
 * thread. On pause it unsubscribes and asks the decoder to stop. Frequency changes come from the
 * waterfall through setFrequency or from ticking the detected-frequency checkbox; both write
 * Config and retune the decoder. Buttons open the squelch, transmit and macro screens, and a
 * context menu on the chat field stores the word at the cursor as the other station's callsign or
 * location.
 */
package ch.teltalia.wca;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import ch.teltalia.wca.common.Fields;
import ch.teltalia.wca.common.TextHelper;
import ch.teltalia.wca.config.Config;
import ch.teltalia.wca.database.DBHandler;
import ch.teltalia.wca.database.entities.Field;
import ch.teltalia.wca.demodulator.PSK31Decoder;
import ch.teltalia.wca.ioc.IoC;

import com.google.inject.Inject;

import java.util.Observable;
import java.util.Observer;
import java.util.logging.Logger;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class WCAguiActivity extends RoboActivity implements Observer, FrequencyListener {
	
	private PSK31Decoder decoder;

	@InjectView(R.id.buttonTXmode) Button buttonTxMode;
	@InjectView(R.id.buttonReply) Button buttonReply;
	@InjectView(R.id.buttonCQ) Button buttonCq;
	@InjectView(R.id.buttonMoreMacros) Button buttonMoreMacros;
	@InjectView(R.id.buttonSQ) Button buttonSquelch;
	
	@InjectView(R.id.waterfallSurface) Waterfall waterfall;	

	@InjectView(R.id.textfieldchat) EditText chatfield;

	@InjectView(R.id.textviewCurrentFrequencyValue) TextView textviewCurrentFrequency;
	@InjectView(R.id.textviewDetectedFrequencyValue) TextView textviewDetectedFrequency;
	@InjectView(R.id.chkApplyDetectedFrequency) CheckBox checkboxNet;
	/**
	 * Only detectFrequency assigns it, with 1000; the checkbox applies it as the new frequency.
	 */
	private int detectedFrequencyValue;
	
	private Intent intentSquelch;
	private Intent intentTxMode;
    private Intent intentMoreMacros;

    @Inject DBHandler dbHandler;	
	@Inject Config config;
	@Inject Logger logger;	    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main);
		
		// Long-pressing the chat field opens the context menu built in onCreateContextMenu.
		this.registerForContextMenu(this.chatfield);
		
		this.initializeButtons();
		
		// Must run before setFrequencyTextviews, which shows this value.
		this.detectFrequency();
		this.setFrequencyTextviews();
		
		// Registers this activity so the waterfall can report a chosen frequency through
		// setFrequency.
		this.waterfall.setFrequencyListener(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		this.getMenuInflater().inflate(R.menu.configuration_menu, menu);
		return super.onCreateOptionsMenu(menu);		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		
		switch (item.getItemId()) {
	    case R.id.menuSettings:
	    	intent = new Intent(this, ConfigActivity.class);
	        this.startActivity(intent);
	        break;
	    case R.id.menuLog:
	    	intent = new Intent(this, LogActivity.class);
	        this.startActivity(intent);
	        break;
	    default:
	        // Returning false lets items not handled here fall through to the framework.
	        return false;
        }
		
	    return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		this.getMenuInflater().inflate(R.menu.chatfieldcontext_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The word around the cursor in the chat field is what gets stored.
		String word = TextHelper.selectWord(this.chatfield, this.chatfield.getSelectionStart());
		
		// An item outside the two cases keeps this fresh Field, and its value decides below
		// whether anything is saved.
		Field field = new Field();
		
		switch (item.getItemId())
		{
		// The stored record is updated: createOrUpdateField refuses a new field under a name that
		// is already stored.
		case R.id.chatfieldContext_setAsHisCallsign:
			field = this.dbHandler.getField(Fields.HIS_CALLSIGN.toString());
			field.value = word;
			break;
		case R.id.chatfieldContext_setAsHisLocation:
			field = this.dbHandler.getField(Fields.HIS_LOCATION.toString());
			field.value = word;
			break;
		}
		
		// A blank selection saves nothing, so the stored value stays as it was.
		if(!TextHelper.isNullOrWhitespace(field.value)) {
			this.dbHandler.createOrUpdateField(field);
		}
		
		return true;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// Resolved on every resume, after onPause has asked the previous run to stop.
		this.decoder = IoC.resolve(PSK31Decoder.class);		
		// The observer is added before the thread starts, so the first decoded text is not missed.
		this.decoder.addObserver(this);
		this.decoder.setFrequency(this.config.getFrequency());
		
		this.decoder.setFFTListener(this.waterfall);
		
		this.logger.info("Starte Decoder");
		new Thread(this.decoder).start();
		
		// Re-evaluated on every resume, so a change made in the settings screen takes effect on
		// returning here.
		if(this.config.getScreenLock()) {
			this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			this.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		this.logger.info("Stoppe Decoder");
		// Observers are removed before the stop request, so text decoded while stopping does not
		// reach the paused screen.
		this.decoder.deleteObservers();
		this.decoder.requestStop();
	}

	private void initializeButtons() {
		this.intentSquelch = new Intent(this, SquelchActivity.class);
		
		buttonSquelch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               startActivity(intentSquelch);
            }
        });
		
		this.intentTxMode = new Intent(this, TxActivity.class);
		buttonTxMode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               // Reply and CQ share this intent, so their macro is taken off for a plain TX.
               intentTxMode.removeExtra("macro");
               startActivity(intentTxMode);
            }
        });
		
		buttonReply.setOnClickListener(new View.OnClickListener() {			
			
			@Override
			public void onClick(View v) {
				// A macro missing from the database puts null here, which TxActivity replaces with
				// an empty Macro.
				intentTxMode.putExtra("macro", dbHandler.getMacro(buttonReply.getText().toString()));

				startActivity(intentTxMode);
			}
		});
		
		buttonCq.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				intentTxMode.putExtra("macro", dbHandler.getMacro(buttonCq.getText().toString()));

				startActivity(intentTxMode);				
			}
		});	
		
		this.intentMoreMacros = new Intent(this, MoreMacrosActivity.class);
		buttonMoreMacros.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               startActivity(intentMoreMacros);
            }
        });
		
		checkboxNet.setOnClickListener(new CheckBox.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ticking tunes to the detected frequency; unticking keeps the current one.
				if (checkboxNet.isChecked()) {
					config.setFrequency(detectedFrequencyValue);
					decoder.setFrequency(detectedFrequencyValue);
					// The value is persisted and the decoder retuned; the label appends the
					// configured frequency factor, e.g. 1000 followed by that suffix.
					textviewCurrentFrequency.setText(Integer.toString(detectedFrequencyValue) + config.getFrequencyFactor());
				}
			}
		});
	}
	
	private void detectFrequency() {
		this.detectedFrequencyValue = 1000;		
	}
	
	private void setFrequencyTextviews() {
		this.textviewCurrentFrequency.setText(Integer.toString(this.config.getFrequency()) + this.config.getFrequencyFactor());
		this.textviewDetectedFrequency.setText(Integer.toString(detectedFrequencyValue) + this.config.getFrequencyFactor());
		
	}

	@Override
	public void update(Observable observable, final Object data) {
		// Observable delivers update on the thread that notifies, which can be the decoder thread,
		// so the append is posted to the UI thread.
		this.runOnUiThread(new Runnable() {
			public void run() {
				// The data is cast to String, so the decoder must notify with text.
				chatfield.append((String) data);
			}
		});
		
	}
	
	@Override
	public void setFrequency(double frequency) {
		this.logger.info("Neue Frequenz: " + frequency);
		
		// Config keeps the truncated int, e.g. 1234.7 becomes 1234, while the decoder gets the
		// full double and the label shows "1234.7" without the frequency factor.
		this.config.setFrequency((int)frequency);
		this.decoder.setFrequency(frequency);
		this.textviewCurrentFrequency.setText(Double.toString(frequency));
	}
}
