/*
 * Builds a PowerShell pipeline that runs a service cmdlet on each named service and emits JSON
 * with Service, Status and Code for each. It runs that command as a child process, collecting
 * stdout lines into a caller's list. The lines are then parsed into a JSONArray, from which the
 * services that are not Running can be picked out. Callers build a command, pass it to
 * performPowershellCommand with a list to fill, then give the list to parseResultDocument, and for
 * status queries pass the array to filterUnstartedServices.
 */
package cg.cz.warmup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PowershellCommand {
	private static final Logger logger = LoggerFactory.getLogger(PowershellCommand.class);
	/**
	 * Compared case-sensitively with the Status string the command emits.
	 */
	static final String RUNNING_STATUS = "Running";
	// for each service: its name, its status and the Win32 error code of the cmdlet (1060 when no such service exists)
	static final String COMMAND_FORMAT = "@(%s) | ForEach-Object { $n = $_; $s = $null; $c = 0; try { $s = %s -Name $n -ErrorAction Stop }"
			+ " catch { $e = $_.Exception; while ($e -and $e -isnot [ComponentModel.Win32Exception]) { $e = $e.InnerException }; $c = if ($e) { $e.NativeErrorCode } else { 1060 } };"
			+ " [pscustomobject]@{ Service = $n; Status = [string]$s.Status; Code = $c } } | ConvertTo-Json";

	public static String buildCommandGetStatus(String[] services) {
		String result = buildCommand(services, "Get-Service");
		return result;
	}
	public static String buildCommandStartService(String[] services) {
		String result = buildCommand(services, "Start-Service -PassThru");
		return result;
	}
	public static String buildCommandRestartService(String[] services) {
		String result = buildCommand(services, "Restart-Service -Force -PassThru");
		return result;
	}
	/**
	 * Each name is single-quoted with inner quotes doubled, PowerShell's literal-string escape, so
	 * O'Neil becomes 'O''Neil'; an empty array gives "@()", and the pipeline then prints nothing.
	 */
	private static String buildCommand(String[] services, String cmdlet) {
		StringJoiner names = new StringJoiner(",");
		for (String service : services)
			names.add("'" + service.replace("'", "''") + "'");
		// The first %s takes the joined names and the second the cmdlet with its switches;
		// -PassThru makes Start and Restart return the service object whose Status is read.
		String result = String.format(COMMAND_FORMAT, names, cmdlet);
		return result;
	}

	public static int performPowershellCommand(List<String> lines, String command) throws IOException {
		logger.debug(String.format("powershell command|%s", command));
		// Stderr is inherited, so it goes to this JVM's stderr and cannot fill an unread pipe and
		// stall the child.
		Process process = new ProcessBuilder("powershell", "-NoProfile", "-NonInteractive", "-Command", command)
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Stdin is closed at once so PowerShell sees no pending input.
		process.getOutputStream().close();
		// All stdout is drained before waitFor, since a child writing more than the pipe buffer
		// would block until read; bytes are decoded with the platform charset.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			String line;
			while ((line = reader.readLine()) != null)
				lines.add(line);
		}
		try {
			// The exit code is returned unchecked, so callers decide what a non-zero code means.
			int result = process.waitFor();
			logger.debug(String.format("powershell exit code|%d", result));
			return result;
		} catch (InterruptedException x) {
			// The interrupt flag is restored so the interruption stays visible to callers after
			// being wrapped in an IOException.
			Thread.currentThread().interrupt();
			throw new IOException(x);
		}
	}

	public static JSONArray parseResultDocument(List<String> lines) {
		String text = String.join("\n", lines).trim();
		JSONArray result;
		// Empty output gives an empty array; ConvertTo-Json prints a bare object when the pipeline
		// yields one item, so text starting with "{" is wrapped into a one-element array.
		if (text.isEmpty())
			result = new JSONArray();
		else if (text.startsWith("{"))
			result = new JSONArray().put(new JSONObject(text));
		else
			result = new JSONArray(text);
		return result;
	}

	public static Map<String,GetStatusResultAdaptor> filterUnstartedServices(JSONArray getStatusResultArray) {
		Map<String,GetStatusResultAdaptor> result = new LinkedHashMap<String,GetStatusResultAdaptor>();
		for (int i = 0; i < getStatusResultArray.length(); i++) {
			GetStatusResultAdaptor getStatusResultAdaptor = new GetStatusResultAdaptor(getStatusResultArray.getJSONObject(i));
			// A failed lookup has an empty Status and is kept along with its Code; the entries are
			// keyed by Service name, so a repeated name keeps its first position but takes the
			// later result.
			if (!RUNNING_STATUS.equals(getStatusResultAdaptor.getStatus()))
				result.put(getStatusResultAdaptor.getService(), getStatusResultAdaptor);
		}
		return result;
	}
}
