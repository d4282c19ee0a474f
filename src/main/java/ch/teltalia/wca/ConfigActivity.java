/*
 * Shows and edits the station settings: the callsign and location held as Field records through
 * DBHandler, and the screen-lock flag held in Config. onCreate fills the views from both stores,
 * then fetches the two Field records that the save listener later writes into. Save copies the
 * edit texts into those records, stores each one only if it is not blank, stores the checkbox
 * state in every case and closes the screen; cancel closes without storing anything.
 */
package ch.teltalia.wca;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import ch.teltalia.wca.common.Fields;
import ch.teltalia.wca.common.TextHelper;
import ch.teltalia.wca.config.Config;
import ch.teltalia.wca.database.DBHandler;
import ch.teltalia.wca.database.entities.Field;

import com.google.inject.Inject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * Activity for displaying the configuration screen.
 */
public class ConfigActivity extends RoboActivity
{

	@InjectView(R.id.buttonConfigurationCancel) Button buttonCancel;
	@InjectView(R.id.buttonConfigurationSave) Button buttonSave;
	@InjectView(R.id.editCallsign) EditText editCallsign;
	@InjectView(R.id.editLocation) EditText editLocation;
	@InjectView(R.id.checkBoxLockScreen) CheckBox checkBoxLockScreen;

	@Inject Config config;
	@Inject DBHandler dbhandler;
	@Inject Field fieldCallsign;
	@Inject Field fieldLocation;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.configuration);
		setTitle(R.string.configurationTitle);

		loadSettings();
		manageFields();
		manageButtons();
	}

	/**
	 * Load the callsign and location fields from the database and show them.
	 */
	private void manageFields()
	{
		// These database records replace the injected Field instances, and the save listener reads
		// these fields when clicked, so it updates the records fetched here.
		fieldCallsign = dbhandler.getField(Fields.MY_CALLSIGN.toString());
		fieldLocation = dbhandler.getField(Fields.MY_LOCATION.toString());

		// setText replaces the text that loadSettings inserted, so each edit shows the stored
		// value once rather than twice.
		editCallsign.setText(fieldCallsign.value);
		editLocation.setText(fieldLocation.value);
	}

	/**
	 * Set the listeners for the save and cancel buttons.
	 */
	private void manageButtons()
	{
		// Set listener for the save button.
		this.buttonSave.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				fieldCallsign.value = editCallsign.getText().toString();
				fieldLocation.value = editLocation.getText().toString();

				// A blank or whitespace-only entry is not written, so the stored value stays;
				// clearing the callsign and saving keeps the old callsign in the database.
				if (!TextHelper.isNullOrWhitespace(fieldCallsign.value))
					dbhandler.createOrUpdateField(fieldCallsign);

				if (!TextHelper.isNullOrWhitespace(fieldLocation.value))
					dbhandler.createOrUpdateField(fieldLocation);

				// The checkbox state is stored even when both text fields were skipped as blank.
				config.setScreenLock(checkBoxLockScreen.isChecked());

				Toast.makeText(ConfigActivity.this, "Settings saved", Toast.LENGTH_SHORT)
						.show();
				finish();
			}
		});

		// Set listener for the cancel button.
		this.buttonCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	/**
	 * Load the saved settings.
	 */
	private void loadSettings()
	{
		// Inserting at position 0 puts the stored value in front of any text already in the field.
		this.editCallsign.getText()
				.insert(0, this.dbhandler.getField(Fields.MY_CALLSIGN.toString()).value);
		this.editLocation.getText()
				.insert(0, this.dbhandler.getField(Fields.MY_LOCATION.toString()).value);
		this.checkBoxLockScreen.setChecked(this.config.getScreenLock());
	}
}
