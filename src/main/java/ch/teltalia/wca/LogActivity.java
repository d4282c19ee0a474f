package ch.teltalia.wca;

import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import ch.teltalia.wca.common.Fields;
import ch.teltalia.wca.config.Config;
import ch.teltalia.wca.database.DBHandler;

import com.google.inject.Inject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * Displays a View with the editable QSO log fields.
 */
public class LogActivity extends RoboActivity
{
	/**
	 * CRLF separates both the fields written to log files and the lines shown for a loaded log.
	 */
	private static final String NEW_LINE = "\r\n";
	private static final String LOG_DIR = "wca_logs";

	@InjectView(R.id.editLogCall) EditText editCall;
	@InjectView(R.id.editLogQsoDate) EditText editQsoDate;
	@InjectView(R.id.editLogTime) EditText editTime;
	@InjectView(R.id.editLogBand) EditText editBand;
	@InjectView(R.id.editLogMode) EditText editMode;
	@InjectView(R.id.editLogFrequency) EditText editFrequency;
	@InjectView(R.id.editLoadedLog) EditText editLoadedLog;

	@InjectView(R.id.buttonLogSave) Button buttonSave;
	@InjectView(R.id.buttonLogCancel) Button buttonCancel;

	@InjectView(R.id.scrollListOfAllLogfiles) ScrollView scrollView;
	@InjectView(R.id.textContentOfLogFile) TextView textContentOfLogFile;

	@Inject Config config;
	@Inject DBHandler dbHandler;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.savelog);
		setTitle(R.string.saveLog);

		this.loadFields();
		this.manageButtons();
		this.loadSavedLogFiles();
	}

	/**
	 * Set default values to the log fields.
	 */
	private void loadFields()
	{
		// Produces eight digits (yyyyMMdd) and four digits (24-hour HHmm), matching the lengths in
		// the <qso_date:8> and <time_on:4> tags.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm");
		Date date = new Date();

		this.editQsoDate.setText(dateFormat.format(date));
		this.editTime.setText(timeFormat.format(date));

		this.editCall.setText(this.dbHandler.getField(Fields.HIS_CALLSIGN.toString()).value);
		this.editMode.setText("PSK31");
		this.editBand.setText("20m");
		// The frequency is shown with a trailing " Hz", and that text is written to the file
		// unchanged.
		this.editFrequency.setText(new StringBuilder(String.valueOf(this.config
				.getFrequency())).append(" Hz").toString());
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
				generateTextFile();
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

	/*
	 * Load already existing log files and create text views for them.
	 */
	private void loadSavedLogFiles()
	{

		// Inflate linear layout.
		final LinearLayout layoutTextViewContainer = (LinearLayout) View.inflate(this,
				R.layout.savelogtextviewcontainer, null);

		// A ScrollView accepts only one child; without clearing, reloading after a save or delete
		// would throw IllegalStateException.
		scrollView.removeAllViews();
		scrollView.addView(layoutTextViewContainer);

		// Get files in WCA-logdirectory (/wca_logs).
		File rootDir = Environment.getExternalStorageDirectory();
		File logDir = new File(rootDir, LOG_DIR);
		if (!logDir.exists())
		{
			logDir.mkdirs();
		}
		File[] files = logDir.listFiles();
		// listFiles gives null where the directory cannot be read, so no log is listed.
		if (files == null)
		{
			return;
		}
		// File ordering compares path names, so "wca_log_<date>_<time>" names list oldest first.
		Arrays.sort(files);

		// For every file in 'files'.
		for (File f : files)
		{
			// Subdirectories are skipped; only plain files get an entry.
			if (f.isFile())
			{
				layoutTextViewContainer.addView(makeLogTextView(f.getName()));
			}
		}
	}

	/**
	 * Create a freestanding TextView.
	 * 
	 * @param logFileName The log file name, shown as the text of the TextView.
	 * @return The newly created TextView.
	 */
	private TextView makeLogTextView(final String logFileName)
	{
		TextView view = new TextView(getBaseContext());
		view.setText(logFileName);

		// Set layoutParams.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.LEFT;
		view.setLayoutParams(params);

		// Set OnClickListener & OnLongClickListener
		view.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The captured name is resolved against the log directory again at click time.
				loadSelectedLog(logFileName);
			}
		});

		view.setOnLongClickListener(new View.OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				deleteSelectedLog(logFileName);
				loadSavedLogFiles();
				// Returning true consumes the long press, so the click listener does not also try
				// to load the deleted file.
				return true;
			}
		});
		return view;
	}

	/**
	 * Generate log file.
	 */
	private void generateTextFile()
	{
		// The name has no extension; a second save with the same date and minute replaces the
		// earlier file.
		String fileName = "wca_log_" + this.editQsoDate.getText().toString() + "_"
				+ this.editTime.getText().toString();
		try
		{
			// Create directory named LOG_DIR
			File logDir = new File(Environment.getExternalStorageDirectory(), LOG_DIR);
			if (!logDir.exists())
			{
				logDir.mkdirs();
			}

			// New logfile named logfile.
			File logfile = new File(logDir, fileName);
			// FileWriter truncates an existing file of the same name instead of appending to it.
			FileWriter writer = new FileWriter(logfile);
			try
			{
				// Write every field. Call, band and mode declare the length of what was typed.
				writer.append("<qso_date:8>" + this.editQsoDate.getText().toString() + NEW_LINE);
				writer.append("<time_on:4>" + this.editTime.getText().toString() + NEW_LINE);
				writer.append("<call:" + this.editCall.getText().length() + ">"
						+ this.editCall.getText().toString() + NEW_LINE);
				writer.append("<band:" + this.editBand.getText().length() + ">"
						+ this.editBand.getText().toString() + NEW_LINE);
				writer.append("<mode:" + this.editMode.getText().length() + ">"
						+ this.editMode.getText().toString() + NEW_LINE);
				writer.append("<freq>" + this.editFrequency.getText().toString() + NEW_LINE);
				// No line break follows <eor>, so each file holds exactly one record.
				writer.append("<eor>"); // Indicates end of record

				writer.flush();
			} finally
			{
				writer.close();
			}

			Toast.makeText(this, "Log saved", Toast.LENGTH_SHORT).show();
			// Rebuilds the file list so the new log appears.
			loadSavedLogFiles();
		} catch (IOException e)
		{
			Toast.makeText(this, "Fehler beim Speichern: \r\n" + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Load a saved log.
	 * 
	 * @param fileName A String, name and extension of the file.
	 */
	private void loadSelectedLog(String fileName)
	{

		// Reset log content view.
		int lineNumber = 0;
		editLoadedLog.setText("");

		// Load File by triggered button name.
		File logDir = new File(Environment.getExternalStorageDirectory(), LOG_DIR);
		File logFile = new File(logDir, fileName);

		try
		{
			// Use a reader.
			BufferedReader br = new BufferedReader(new FileReader(logFile));

			// Set line by line to EditText.
			String line;
			// readLine strips line terminators; they are re-inserted between lines only, so no
			// trailing CRLF is added.
			while ((line = br.readLine()) != null)
			{
				if (lineNumber > 0)
				{
					editLoadedLog.append(NEW_LINE);
				}
				editLoadedLog.append(line);
				lineNumber++;
			}
			br.close();

			// Change description above EditText.
			textContentOfLogFile.setText(R.string.contentOfLogFile);
			// The file name follows the string resource text in the same view.
			textContentOfLogFile.append(fileName);
		}

		// Catch Exceptions.
		catch (FileNotFoundException fnfe)
		{
			Toast.makeText(this, "Datei nicht gefunden: \r\n" + fnfe.getMessage(),
					Toast.LENGTH_LONG).show();
		} catch (IOException ioe)
		{
			Toast.makeText(this, "Fehler beim Laden der Datei: \r\n" + ioe.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Delete a saved log.
	 * 
	 * @param fileName A String, name and extension of the file.
	 */
	private void deleteSelectedLog(String fileName)
	{
		File logDir = new File(Environment.getExternalStorageDirectory(), LOG_DIR);
		File logFile = new File(logDir, fileName);

		// delete returns false when the file is missing or cannot be removed.
		if (logFile.delete())
			Toast.makeText(this, "Log deleted successfully", Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(this, "Failed to delete log!", Toast.LENGTH_SHORT).show();
	}
}
