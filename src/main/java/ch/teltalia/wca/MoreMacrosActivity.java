package ch.teltalia.wca;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import ch.teltalia.wca.database.DBHandler;
import ch.teltalia.wca.database.entities.Macro;

import com.google.inject.Inject;

import roboguice.activity.RoboActivity;

/**
 * Display additional macro buttons and add new ones.
 */
public class MoreMacrosActivity extends RoboActivity
{
	@Inject DBHandler dbhandler;

	/* Layouts for the different sections. */
	private LinearLayout layout;
	private ScrollView layoutScrollView;
	private LinearLayout layoutButtonContainer;

	private Button buttonNewMacro;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		// Inflate layouts for the different sections.
		layout = (LinearLayout) View.inflate(this, R.layout.moremacros, null);
		// All three layouts are inflated without a parent and nested in code below.
		layoutScrollView = (ScrollView) View.inflate(this, R.layout.moremacrosscrollview,
				null);
		layoutButtonContainer = (LinearLayout) View.inflate(this,
				R.layout.moremacrosbuttoncontainer, null);

		// Create buttons. The macro buttons follow in onResume.
		this.generateNewMacroButton();

		// Add button to container.
		layoutButtonContainer.addView(buttonNewMacro);

		// Add layouts to surrounding layouts.
		// (ButtonContainer in ScrollView in main layout)
		layoutScrollView.addView(layoutButtonContainer);
		// Nesting order: button container inside the scroll view, which sits inside the main
		// layout.
		layout.addView(layoutScrollView);

		// Set content view.
		setContentView(layout);
	}

	/**
	 * Builds the macro buttons in front of the add button on every resume, so a macro saved or
	 * deleted in the editor shows on return.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		layoutButtonContainer.removeViews(0, layoutButtonContainer.getChildCount() - 1);
		this.generateButtonsFromDatabase();
	}

	/**
	 * Create "Add Macro"-Button at end of ScrollView and start editmacro.xml.
	 */
	private void generateNewMacroButton()
	{

		// Set layout parameters.
		buttonNewMacro = new Button(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonNewMacro.setLayoutParams(layoutParams);

		// Set button details.
		buttonNewMacro.getBackground().setColorFilter(Color.GREEN,
				PorterDuff.Mode.MULTIPLY);
		buttonNewMacro.setText(R.string.buttonText_AddNewMacro);
		buttonNewMacro.setGravity(Gravity.CENTER_VERTICAL);

		// Set up intent for new should-be-edited macro.
		final Intent intentNewMacro = new Intent(this, EditMacroActivity.class);

		buttonNewMacro.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				startActivity(intentNewMacro);
			}
		});
	}

	/**
	 * Create Buttons from Database and start editmacro.xml on long click.
	 */
	private void generateButtonsFromDatabase()
	{
		// Get macros from database and generate buttons.
		for (Macro macro : dbhandler.getMacros())
		{

			// Intent to TxActivity.
			final Intent intentTxMode = new Intent(this, TxActivity.class);
			// Each button gets its own intents carrying the macro as it was when the list was
			// built; the list is built again on every resume.
			intentTxMode.putExtra("macro", macro);

			// Intent to be edited Macro.
			final Intent intentEditMacro = new Intent(this, EditMacroActivity.class);
			intentEditMacro.putExtra("macro", macro);

			// Set name for view & scope.
			Button button = new Button(getBaseContext());
			button.setText(macro.name);

			// Set LayoutParams.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			button.setLayoutParams(params);

			// Make long clickable.
			button.setLongClickable(true);

			// Add button to container.
			layoutButtonContainer.addView(button, 0);

			// Add OnLongClickListener.
			button.setOnLongClickListener(new View.OnLongClickListener()
			{
				public boolean onLongClick(View v)
				{
					startActivity(intentEditMacro);
					// Returning true consumes the long press, so the transmit click listener does
					// not also fire.
					return true;
				}
			});

			// Add OnClickListener.
			button.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					startActivity(intentTxMode);
				}
			});
		}
	}
}
