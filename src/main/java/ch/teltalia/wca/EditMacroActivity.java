package ch.teltalia.wca;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ch.teltalia.wca.common.TextHelper;
import ch.teltalia.wca.database.DBHandler;
import ch.teltalia.wca.database.entities.Macro;

import com.google.common.base.Strings;
import com.google.inject.Inject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * Edit existing or generate new macro.
 */
public class EditMacroActivity extends RoboActivity
{

	@InjectView(R.id.textMacroName) private TextView macroNameField;
	@InjectView(R.id.macrofield) private TextView macroTextField;
	@InjectView(R.id.spinnerSortPosition) private Spinner sortSpinner;
	@InjectView(R.id.buttonSaveMacro) private Button buttonSave;
	@InjectView(R.id.buttonCancelMacro) private Button buttonCancel;
	@InjectView(R.id.buttonClearMacroField) private Button buttonClear;
	@InjectView(R.id.buttonFieldMyCallsign) private Button buttonFieldMyCallsign;
	@InjectView(R.id.buttonFieldHisCallsign) private Button buttonFieldHisCallsign;
	@InjectView(R.id.buttonMacroDelete) private Button buttonDelete;
	@Inject private DBHandler dbHandler;

	private Macro macro;

	private Intent intentMoreMacros;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setTitle(R.string.EditMacro);
		setContentView(R.layout.editmacro);
		
		// Built once and reused by the delete button to return to the macro list.
		intentMoreMacros = new Intent(this, MoreMacrosActivity.class);

		// Get Extras from Intent, for selected Macro.
		Bundle extras = getIntent().getExtras();

		// Without a "macro" extra a fresh Macro is used, so saving creates a new entry instead of
		// updating one.
		if ((extras != null) && extras.containsKey("macro"))
			this.macro = (Macro) extras.getSerializable("macro");
		else
			this.macro = new Macro();

		macroTextField.setText(this.macro.text);
		macroNameField.setText(this.macro.name);

		// Disable Spinner until it's implemented.
		sortSpinner.setClickable(false);

		// Set up the button listeners.
		this.initializeButtons();
		this.initializeFields();
	}

	/*
	 * Initialize save, cancel, clear & delete functionality.
	 */
	public void initializeButtons()
	{
		// Clear textfield.
		this.buttonClear.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				macroTextField.setText("");
			}
		});

		// Save Macro to DB.
		this.buttonSave.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Only the name is trimmed; leading and trailing spaces in the macro text are
				// kept.
				String name = macroNameField.getText().toString().trim();
				String text = macroTextField.getText().toString();

				// The name is checked before the text, so at most one warning toast is shown per
				// click.
				if (TextHelper.isNullOrWhitespace(name))
				{
					Toast.makeText(EditMacroActivity.this, "Name Field is empty",
							Toast.LENGTH_LONG).show();
				}
				else if (TextHelper.isNullOrWhitespace(text))
				{
					Toast.makeText(EditMacroActivity.this, "Text is missing",
							Toast.LENGTH_LONG).show();
				}
				else
				{
					String storedName = macro.name;
					macro.name = name;
					macro.text = text;

					// The activity stays open whether saving succeeds or fails, so the user can
					// keep editing.
					if (dbHandler.createOrUpdateMacro(macro))
					{
						Toast.makeText(EditMacroActivity.this, "Macro saved!",
								Toast.LENGTH_SHORT).show();
					}
					else
					{
						// A name that was not saved is not the one Delete takes.
						macro.name = storedName;
						Toast.makeText(EditMacroActivity.this,
								"Saving failed! Please check name and text.",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// Cancel input.
		this.buttonCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		// Delete Macro.
		this.buttonDelete.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Deletes the edited macro by its stored name, not by a name typed since; a macro
				// never saved has none, and nothing is deleted.
				if(dbHandler.deleteMacro(Strings.nullToEmpty(macro.name)))
				{
					Toast.makeText(EditMacroActivity.this, "Macro deleted successfully!", Toast.LENGTH_SHORT).show();
					// Opens a new macro list that is built from the database, so the deleted macro
					// no longer appears there.
					startActivity(intentMoreMacros);
				}
				else
				{
					Toast.makeText(EditMacroActivity.this, "Error occured!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/*
	 * Initialize field buttons (insert field placeholders into the macro text).
	 */
	public void initializeFields()
	{

		// Button: my callsign.
		this.buttonFieldMyCallsign.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The placeholder is always appended at the end of the text, not at the cursor
				// position.
				macroTextField.append("<my:callsign>");
			}
		});

		// Button: Other callsign.
		this.buttonFieldHisCallsign.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				macroTextField.append("<his:callsign>");
			}
		});
	}
}
