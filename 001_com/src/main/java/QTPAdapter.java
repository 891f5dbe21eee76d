/*
 * Runs a QuickTest script through COM automation with the JACOB bridge and reads back files from
 * the script folder. execute launches the application, sets run options, opens the script at
 * scriptPath and sets iteration settings. It then runs the script with results written to
 * runResultPath, reads the last run's status, closes the test and quits. The constructors chain
 * down to the eleven-argument one, filling in defaults for the settings they omit. getResultFile
 * returns a file's bytes only when the file's canonical path lies inside the script folder.
 */
import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class QTPAdapter {

	/**
	 * These defaults match the ones the shorter constructors pass on.
	 */
	private boolean appVisible = true;
	private String runOptionCaptureForTestResults = "OnError";
	private String runOptionRunMode = "Fast";
	private boolean runOptionViewResults = false;
	private String scriptPath = "";
	private boolean openOption = true;
	private String runSettingsIterationMode = "rngIterations";
	private int runSettingsStartIteration = 0;
	private int runSettingsEndIteration = 4;
	private String runSettingsOnError = "NextStep";
	private String runResultPath = "";

	/**
	 * The script path is passed as the result path too, so results are written to the script
	 * folder.
	 */
	public QTPAdapter(String scriptPath, boolean visible) {
		this(visible, "OnError", "Fast", false, scriptPath, true, scriptPath);
	}

	public QTPAdapter(String scriptPath, String runResultpath, boolean visible) {

		this(visible, "OnError", "Fast", false, scriptPath, true, runResultpath);
	}

	/**
	 * Iterations default to range mode from 0 to 4, with NextStep on error.
	 */
	public QTPAdapter(boolean visible, String runOptionCaptureForTestResults,
			String runOptionRunMode, boolean runOptionViewResults,
			String scriptPath, boolean openOption, String runResultPath) {

		this(visible, runOptionCaptureForTestResults, runOptionRunMode,
				runOptionViewResults, scriptPath, openOption,
				"rngIterations", 0, 4, "NextStep", runResultPath);
	}

	public QTPAdapter(boolean visible, String runOptionCaptureForTestResults,
			String runOptionRunMode, boolean runOptionViewResults,
			String scriptPath, boolean openOption,
			String runSettingsIterationMode, int runSettingsStartIteration,
			int runSettingsEndIteration, String runSettingsOnError,
			String runResultPath) {
		this.appVisible = visible;
		this.runOptionCaptureForTestResults = runOptionCaptureForTestResults;
		this.runOptionRunMode = runOptionRunMode;
		this.runOptionViewResults = runOptionViewResults;
		this.scriptPath = scriptPath;
		this.openOption = openOption;
		this.runSettingsIterationMode = runSettingsIterationMode;
		this.runSettingsStartIteration = runSettingsStartIteration;
		this.runSettingsEndIteration = runSettingsEndIteration;
		this.runSettingsOnError = runSettingsOnError;
		this.runResultPath = runResultPath;
	}

	public String getRunOptionCaptureForTestResults() {
		return runOptionCaptureForTestResults;
	}

	public void setRunOptionCaptureForTestResults(
			String runOptionCaptureForTestResults) {
		this.runOptionCaptureForTestResults = runOptionCaptureForTestResults;
	}

	public boolean isAppVisible() {
		return appVisible;
	}

	public void setAppVisible(boolean appVisible) {
		this.appVisible = appVisible;
	}

	public String getRunOptionRunMode() {
		return runOptionRunMode;
	}

	public void setRunOptionRunMode(String runOptionRunMode) {
		this.runOptionRunMode = runOptionRunMode;
	}

	public boolean isRunOptionViewResults() {
		return runOptionViewResults;
	}

	public void setRunOptionViewResults(boolean runOptionViewResults) {
		this.runOptionViewResults = runOptionViewResults;
	}

	public String getScriptPath() {
		return scriptPath;
	}

	public void setScriptPath(String scriptPath) {
		this.scriptPath = scriptPath;
	}

	public boolean isOpenOption() {
		return openOption;
	}

	public void setOpenOption(boolean openOption) {
		this.openOption = openOption;
	}

	public String getRunSettingsIterationMode() {
		return runSettingsIterationMode;
	}

	public void setRunSettingsIterationMode(String runSettingsIterationMode) {
		this.runSettingsIterationMode = runSettingsIterationMode;
	}

	public int getRunSettingsStartIteration() {
		return runSettingsStartIteration;
	}

	public void setRunSettingsStartIteration(int runSettingsStartIteration) {
		this.runSettingsStartIteration = runSettingsStartIteration;
	}

	public int getRunSettingsEndIteration() {
		return runSettingsEndIteration;
	}

	public void setRunSettingsEndIteration(int runSettingsEndIteration) {
		this.runSettingsEndIteration = runSettingsEndIteration;
	}

	public String getRunSettingsOnError() {
		return runSettingsOnError;
	}

	public void setRunSettingsOnError(String runSettingsOnError) {
		this.runSettingsOnError = runSettingsOnError;
	}

	public String getRunResultPath() {
		return runResultPath;
	}

	public void setRunResultPath(String runResultPath) {
		this.runResultPath = runResultPath;
	}

	public String execute() {

		// Each call creates its own component, launches it, and quits it before returning.
		ActiveXComponent app = new ActiveXComponent("QuickTest.Application");
		app.invoke("Launch", new Variant[0]);
		// Visibility and the run options below are sent as fixed values, not taken from the
		// matching fields.
		Dispatch.put(app, "Visible", new Variant(true));
		Dispatch options = app.getProperty("Options").toDispatch();

		Dispatch run = Dispatch.get(options, "Run").toDispatch();
		Dispatch.put(run, "CaptureForTestResults", new Variant("OnError"));
		Dispatch.put(run, "RunMode", new Variant("Fast"));
		Dispatch.put(run, "ViewResults", new Variant(false));

		Variant[] openVariant = new Variant[] { new Variant(scriptPath),
				new Variant(openOption) };
		// Open receives the script path and openOption as its two arguments.
		app.invoke("Open", openVariant);

		Dispatch test = Dispatch.get(app, "Test").toDispatch();
		Dispatch settings = Dispatch.get(test, "Settings").toDispatch();
		Dispatch settingsRun = Dispatch.get(settings, "Run").toDispatch();

		// The iteration settings are also sent as fixed values.
		Dispatch.put(settingsRun, "IterationMode", new Variant(
				"rngIterations"));
		Dispatch.put(settingsRun, "StartIteration", new Variant(0));
		Dispatch.put(settingsRun, "EndIteration", new Variant(4));
		Dispatch.put(settingsRun, "OnError", new Variant("NextStep"));

		ActiveXComponent qtResultsOpt = new ActiveXComponent(
				"QuickTest.RunResultsOptions");
		Dispatch qtResultsOptDispatch = qtResultsOpt.getObject();

		Dispatch.put(qtResultsOptDispatch, "ResultsLocation", new Variant(
				runResultPath));
		// The run gets a separate RunResultsOptions object whose ResultsLocation is runResultPath.
		Dispatch.call(test, "Run", qtResultsOptDispatch);

		Dispatch lastRunResults = Dispatch.get(test, "LastRunResults")
				.toDispatch();
		// The status text of the last run becomes the return value; nothing is caught in this
		// method, so COM failures propagate to the caller.
		String status = Dispatch.get(lastRunResults, "Status").getString();

		Dispatch.call(test, "Close");
		app.invoke("Quit", new Variant[0]);

		return status;
	}

	public byte[] getResultFile(String fileN) {
		byte[] file = null;
		InputStream in = null;
		try {
			System.out.println("fileName:" + fileN);
			// fileN is joined to scriptPath and both paths are canonicalized, so '..' segments and
			// links are resolved before the containment check.
			String fileName = scriptPath + File.separator + fileN;
			System.out.println("fileName:" + fileName);
			File base = new File(scriptPath + File.separator).getCanonicalFile();
			File f = new File(fileName).getCanonicalFile();
			// With base /s and fileN ../x, the canonical target /x is rejected. Null is returned
			// for rejected or missing files and on IO errors.
			if (isInsideFolder(base, f) && f.exists()) {
				System.out.println("file exist!");
				in = new FileInputStream(f);
				file = new byte[in.available()];
				in.read(file);
				in.close();
			} else {
				System.out.println("file not exist!");
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	private static boolean isInsideFolder(File base, File target) {
		String basePath = base.getPath();
		// Appending the separator keeps a sibling such as /s2/x from matching base /s; a target
		// equal to the base itself also fails, because /s lacks the trailing separator.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return target.getPath().startsWith(basePath);
	}

	/**
	 * Runs one script at fixed paths with a visible window and discards the returned status.
	 */
	public static void main(String[] args) {

		QTPAdapter qtpadapter = new QTPAdapter("F:\\QTP\\Test4",
				"F:\\QTP\\Result", true);
		qtpadapter.execute();

	}

}
