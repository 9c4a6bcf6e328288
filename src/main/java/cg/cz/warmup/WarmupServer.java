/*
 * Checks, starts or restarts the installed services through PowerShell commands and writes a JSON
 * report for each warmup request. processRequest reads an optional JSON body for a timeout. It
 * resolves the installed services, asks for their status and then branches on the servlet path.
 * The wait path starts the unstarted services and queries them again; both restart paths restart
 * every service except cgm.jetty, and restartservices then restarts cgm.jetty after closing the
 * response. Each PowerShell helper builds a command, runs it into a list of output lines and
 * parses those lines only when the exit code is 0, otherwise returning null.
 */
package cg.cz.warmup;

import cg.cz.ICgmserverPathResolver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WarmupServer {
	private static final Logger logger = LoggerFactory.getLogger(WarmupServer.class);
	/**
	 * Matched case-insensitively by excludeJettyServer, and restarted last on its own by the
	 * restartservices path, after the response stream is closed.
	 */
	private static final String CGM_JETTY_SERVICE = "cgm.jetty";
		
	/**
	 * Returns 200 for any path once the status query succeeds, and 500 with a "{}" body when it
	 * fails; a body that is present must parse as a JSON object, or JSONObject throws before any
	 * service is touched.
	 */
	public static int processRequest(String servletPath, OutputStream outputDataStream, ICgmserverPathResolver cgmserverPathResolver,
			InputStream inputDataStream) throws IOException {
		int status = HttpURLConnection.HTTP_OK;
		
		// Stays 1 when no body is sent; otherwise it is taken from the request and logged.
		Integer timeout = 1;
		if (inputDataStream != null) {
			byte[] inputData = readDataFromStream(inputDataStream);

			String inputJson = new String(inputData, StandardCharsets.UTF_8);
			JSONObject inputJsonObject = new JSONObject(inputJson);
			WaitServicesStatusRequestAdaptor waitServicesStatusRequestAdaptor = new WaitServicesStatusRequestAdaptor(inputJsonObject); 			
			timeout = waitServicesStatusRequestAdaptor.getTimeout();
			logger.info(String.format("timeout:%d",timeout));
		}
											     
		String [] services = CgmServerSupport.ResolveInstalledServices(cgmserverPathResolver);			
		
		// A null map means the PowerShell status command exited nonzero, while an empty map means
		// every installed service is already running.
		Map<String,GetStatusResultAdaptor>  unstartedGetStatusResultArray = retrieveServicesStatus(services);
		Map<String,StartServiceResultAdaptor> startServiceResultArray = null;
		JSONObject message = null;
		if (unstartedGetStatusResultArray != null)
		{
			String [] unstartedServices = unstartedGetStatusResultArray.keySet().toArray(new String[unstartedGetStatusResultArray.size()]);
			if ("/warmup/waitservicesstatus".equals(servletPath)) {
				// Null when there was nothing to start or the start command failed; the report
				// then shows StartWin32Error 0 and the first status result.
				startServiceResultArray = startUnstartedServices(unstartedServices);
				if (startServiceResultArray != null)
				{
					// Only the previously unstarted services are queried again; if this query
					// fails, the earlier statuses are kept rather than being lost.
					Map<String,GetStatusResultAdaptor>  newUnstartedGetStatusResultArray = retrieveServicesStatus(unstartedServices);
					if (newUnstartedGetStatusResultArray != null)							
						unstartedGetStatusResultArray = newUnstartedGetStatusResultArray;
				}		
															
				message = buildResultDocument(unstartedGetStatusResultArray.values(),startServiceResultArray); 
			} else if ("/warmup/restartsubservices".equals(servletPath)) {
				// The status map only decides whether this branch runs: the restart covers all
				// installed services except cgm.jetty, whether or not they were unstarted.
				String [] subservices = excludeJettyServer(services);
				Map<String,RestartServiceResultAdaptor> restartServiceMap  = restartServices(subservices);
				message = buildResultDocument(subservices, restartServiceMap);
			} else if  ("/warmup/restartservices".equals(servletPath)) {
				String [] subservices = excludeJettyServer(services);
				Map<String,RestartServiceResultAdaptor> restartServiceMap  = restartServices(subservices);
				message = buildResultDocument(subservices, restartServiceMap);
			} else
				message = new JSONObject();			
			logger.debug(String.format("warmup response|%s",message.toString()));	
			// toString(2) pretty-prints the JSON with two-space indentation.
			byte[] outputData = message.toString(2).getBytes(StandardCharsets.UTF_8);
			status = HttpURLConnection.HTTP_OK;			
			outputDataStream.write(outputData);			
			if ("/warmup/restartservices".equals(servletPath)) {
				// the response is complete before the own hosting service restarts
				outputDataStream.close();
				// The outcome of this restart is ignored, because the response has already been
				// sent and closed.
				restartServices(new String[] {CGM_JETTY_SERVICE});
			}
		} else {
			byte[] outputData = "{}".getBytes(StandardCharsets.UTF_8);
			status = HttpURLConnection.HTTP_INTERNAL_ERROR;
			outputDataStream.write(outputData);
		}		
		return status;
	}
	/**
	 * Keeps input order and duplicates and drops every case variant of cgm.jetty; for example
	 * {"a","CGM.Jetty","b"} becomes {"a","b"}.
	 */
	public static  String[] excludeJettyServer(String [] services)
	{
		ArrayList<String> resultList = new ArrayList<String>();
		for(String service: services)
		{
			if (CGM_JETTY_SERVICE.compareToIgnoreCase(service) != 0)
				resultList.add(service); 
		}
		String [] result = resultList.toArray(new String[resultList.size()]);
		return result;
	}
	/**
	 * Loops until read returns -1, so zero-length reads just repeat, and the whole body is
	 * buffered in memory.
	 */
	private static byte[] readDataFromStream(InputStream inputDataStream) throws IOException {
		ByteArrayOutputStream inputDocument = new ByteArrayOutputStream();
		BufferedInputStream bufferedInputStream = new BufferedInputStream(inputDataStream);
		byte[] buffer = new byte[4096];
		int bytesReaded = 0;
		boolean eof = false;
		do {
			bytesReaded = bufferedInputStream.read(buffer);
			// read returns -1 at end of stream
			if (bytesReaded > 0)
				inputDocument.write(buffer, 0, bytesReaded);
			eof = bytesReaded < 0;
		} while (!eof);
		return inputDocument.toByteArray();
	}
	
	/**
	 * UnstartedServiceCount here is the number of services asked to restart, not the number left
	 * unstarted. A service missing from the map gets an adaptor built from an empty object. When
	 * the map is null, StartWin32Error is 0, but Status still comes from that empty adaptor. No
	 * Win32Error field is written.
	 */
	private static JSONObject buildResultDocument(String [] services, Map<String,RestartServiceResultAdaptor> restartServiceMap)
	 {
		JSONArray servicesArray = new JSONArray();
		for(String serviceName: services)
		{
			JSONObject serviceObject = new JSONObject();
			serviceObject.put("ServiceName", serviceName);
			RestartServiceResultAdaptor restartServiceResultAdaptor = new RestartServiceResultAdaptor(new JSONObject());
			if (restartServiceMap != null)
			{
				restartServiceResultAdaptor = restartServiceMap.getOrDefault(serviceName, restartServiceResultAdaptor);
				serviceObject.put("StartWin32Error", restartServiceResultAdaptor.getCode());  
			} else
				serviceObject.put("StartWin32Error", 0);	
			serviceObject.put("Status", restartServiceResultAdaptor.getStatus());
			servicesArray.put(serviceObject);			
		}
		JSONObject message = new JSONObject();
		message.put("UnstartedServiceCount", services.length);
		message.put("ServiceStatuses", servicesArray);
				
		return message;
	}
		
	/**
	 * Writes one entry per status result, so UnstartedServiceCount equals the number of services
	 * still reported as unstarted. A service missing from the start map takes its code from an
	 * adaptor built on an empty object.
	 */
	private static JSONObject buildResultDocument(Collection<GetStatusResultAdaptor>  statuses, Map<String,StartServiceResultAdaptor> startServiceMap) {
		JSONArray servicesArray = new JSONArray();
		for(GetStatusResultAdaptor getStatusResultAdaptor: statuses)
		{
			JSONObject serviceObject = new JSONObject();
			serviceObject.put("ServiceName", getStatusResultAdaptor.getService());
			if (startServiceMap != null)
			{
				StartServiceResultAdaptor startServiceResultAdaptor = startServiceMap.getOrDefault(getStatusResultAdaptor.getService(), new StartServiceResultAdaptor(new JSONObject()));
				serviceObject.put("StartWin32Error", startServiceResultAdaptor.getCode());  
			} else
				serviceObject.put("StartWin32Error", 0);
			serviceObject.put("Status", getStatusResultAdaptor.getStatus());
			serviceObject.put("Win32Error", getStatusResultAdaptor.getCode());
			servicesArray.put(serviceObject);			
		}
		JSONObject message = new JSONObject();
		message.put("UnstartedServiceCount", statuses.size());
		message.put("ServiceStatuses", servicesArray);
		return message;
	}
	/**
	 * The command asks for every listed service, but the returned map keeps only those that
	 * PowerShell.filterUnstartedServices selects.
	 */
	private static Map<String,GetStatusResultAdaptor> retrieveServicesStatus(String [] services) throws IOException
	{
		Map<String,GetStatusResultAdaptor>  unstartedGetStatusResultArray = null;
		String command = PowershellCommand.buildCommandGetStatus(services);
		List<String> lines = new ArrayList<String>();
		int exitCode = PowershellCommand.performPowershellCommand(lines, command);	
		if (exitCode == 0)
		{	
			JSONArray getStatusResultArray = PowershellCommand.parseResultDocument(lines);			
			unstartedGetStatusResultArray = PowershellCommand.filterUnstartedServices(getStatusResultArray);
		}	
		return unstartedGetStatusResultArray;
	}
	private static Map<String,StartServiceResultAdaptor> startUnstartedServices(String [] unstartedServices) throws IOException
	{
		Map<String,StartServiceResultAdaptor>	result = null;		
		// With an empty array, no PowerShell process is started and null is returned.
		if (unstartedServices.length > 0)
		{
			String command = PowershellCommand.buildCommandStartService(unstartedServices);
			List<String> lines = new ArrayList<String>();
			int exitCode = PowershellCommand.performPowershellCommand(lines, command);
			
			if (exitCode == 0)
			{	
				result  = new HashMap<String,StartServiceResultAdaptor>();
				JSONArray getStartServiceArray = PowershellCommand.parseResultDocument(lines);
				for (int i=0; i < getStartServiceArray.length(); i++)
				{
					StartServiceResultAdaptor startServiceResultAdaptor = new StartServiceResultAdaptor(getStartServiceArray.getJSONObject(i));
					// Results are keyed by the service name that PowerShell reports, so a repeated
					// name keeps the last entry.
					result.put(startServiceResultAdaptor.getService(), startServiceResultAdaptor);
				}
			}
		}
		return result;		
	}
	private static Map<String,RestartServiceResultAdaptor> restartServices(String [] services) throws IOException
	{
		Map<String,RestartServiceResultAdaptor>	result = null;		
		// Same shape as startUnstartedServices: null for empty input or a nonzero exit, otherwise
		// one map entry per parsed result object.
		if (services.length > 0)
		{
			String command = PowershellCommand.buildCommandRestartService(services);
			List<String> lines = new ArrayList<String>();
			int exitCode = PowershellCommand.performPowershellCommand(lines, command);
			
			if (exitCode == 0)
			{	
				result  = new HashMap<String,RestartServiceResultAdaptor>();
				JSONArray getRestartServiceArray = PowershellCommand.parseResultDocument(lines);
				for (int i=0; i < getRestartServiceArray.length(); i++)
				{
					RestartServiceResultAdaptor restartServiceResultAdaptor = new RestartServiceResultAdaptor(getRestartServiceArray.getJSONObject(i));
					result.put(restartServiceResultAdaptor.getService(), restartServiceResultAdaptor);
				}
			}
		}
		return result;		
	}
}
