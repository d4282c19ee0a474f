/*
 * Transmit screen where the user composes text, optionally starting from a macro passed in the
 * intent extras. Reply and CQ insert stored macro text at the cursor. Send expands placeholder
 * fields with TextHelper, turns the text into a varicode bit string, pads it and queues it for
 * PSK31Encoder on a single worker thread, then echoes the text into the read-only chat field. End
 * TX returns to the receive screen.
 */
package ch.teltalia.wca;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ch.teltalia.wca.common.TextHelper;
import ch.teltalia.wca.config.Config;
import ch.teltalia.wca.database.DBHandler;
import ch.teltalia.wca.database.entities.Macro;
import ch.teltalia.wca.ioc.IoC;
import ch.teltalia.wca.modulator.PSK31Encoder;
import ch.teltalia.wca.varicode.VaricodeEncoder;

import com.google.inject.Inject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class TxActivity extends RoboActivity {

	@InjectView(R.id.buttonTXmode) Button buttonTxMode;
	@InjectView(R.id.buttonReply) Button buttonReply;
	@InjectView(R.id.buttonCQ) Button buttonCq;
	@InjectView(R.id.buttonMoreMacros) Button buttonMoreMacros;
	@InjectView(R.id.buttonSendText) Button buttonSend;
	@InjectView(R.id.textfieldchat) EditText chatfield;
	@InjectView(R.id.textfieldtxfield) EditText txfield;
	@Inject DBHandler dbhandler;
	@Inject Context context;
	@Inject Config config;
	
	private Intent intentMoreMacros;
	private Intent intentRxMode;
	private Macro macro;
	
    /**
     * One worker thread runs sends one after another in submission order, so transmissions never
     * overlap and the UI thread is not blocked while the encoder works.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		this.setContentView(R.layout.txmode);
		this.setTitle(R.string.textTxMode);
		// A null key listener makes the chat field a read-only log of what was sent.
		this.chatfield.setKeyListener(null);
		this.txfield.setFocusable(true);
		
		Bundle extras = this.getIntent().getExtras();
		
		// Without a macro, or with the null of a deleted one, an empty Macro is used, so the field
		// is never null.
		if(extras != null && extras.getSerializable("macro") != null) {
			this.macro = (Macro) extras.getSerializable("macro");			
			this.txfield.setText(TextHelper.replaceFields(this.macro.text));			
		} else {
			this.macro = new Macro();
		}		
		
		this.manageButtons();
	}

	/**
	 * A transmission already queued still goes out; the worker ends after it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		executor.shutdown();
	}
	
	private void manageButtons(){
		buttonTxMode.setText("End TX");
		buttonTxMode.setBackgroundColor(Color.GREEN);
		this.intentRxMode = new Intent(this, WCAguiActivity.class);
		// With CLEAR_TOP, an existing receive screen in the task is brought forward and activities
		// above it, this one included, are finished instead of stacking a new copy.
		intentRxMode.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		buttonTxMode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               startActivity(intentRxMode);
            }
        });
		
		buttonReply.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				// The macro text is inserted at the cursor rather than appended, so it can go into
				// the middle of text already typed.
				txfield.getText().insert(txfield.getSelectionStart(), macroText(buttonReply));				
			}
		});
		buttonCq.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				txfield.getText().insert(txfield.getSelectionStart(), macroText(buttonCq));				
			}
		});	
		this.intentMoreMacros = new Intent(this, MoreMacrosActivity.class);
		buttonMoreMacros.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               startActivity(intentMoreMacros);
            }
        });
		
		buttonSend.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				// Placeholders are expanded at send time, so fields typed by hand are filled in as
				// well as those from macros.
				String text = TextHelper.replaceFields(txfield.getText().toString());
				
				
				sendData(text);
				chatfield.append("\r\n");
				chatfield.append(text);
				chatfield.append("\r\n");
				// The field is cleared at once, while the text may still be waiting in the queue
				// or being sent.
				txfield.setText("");
			}
		});
	}
	
	/**
	 * The button's label doubles as the key for the macro lookup; a deleted macro gives "".
	 */
	private String macroText(Button button) {
		Macro macro = dbhandler.getMacro(button.getText().toString());
		return macro != null ? TextHelper.replaceFields(macro.text) : "";
	}

	private void sendData(String text) {
		final PSK31Encoder encoder = IoC.resolve(PSK31Encoder.class);
		
		final Toast toast = Toast.makeText(this.context, "Sending ...", Toast.LENGTH_LONG);
		
		// The varicode bit string is framed by a run of 26 '0' characters before it and 13 after
		// it, so the encoder sends padding around the text.
		final String encodedText = "00000000000000000000000000"
				+ VaricodeEncoder.encodeText(text)
				+ "0000000000000";
		
		// The carrier frequency is read from Config when Send is pressed, on the UI thread, before
		// the job is queued.
		encoder.setCarrierFrequency(this.config.getFrequency());
		
		// The toast is shown now and cancelled by the worker once encode returns.
		toast.show();
		
		executor.execute(new Runnable() {
            public void run() {
            	encoder.encode(encodedText);
            	// The notice stays until the text is sent.
            	toast.cancel();
            }
        });
	}	
}
