/*
 * Dispatches Cordova actions from JavaScript to the interpreter, sync manager and data access
 * manager held by the host web view. Values written by JavaScript are first converted with
 * TypeHelper.toZenlaroObject, and values read back are unwrapped and typed by getOKPluginResult.
 * The sync start actions go through startSync, which sends a first kept result and hands the same
 * callback to a SyncMonitoringThread for the rest. The boolean returned by execute tells Cordova
 * whether the action was handled.
 */
package org.apache.cordova.zenlaro;

import com.bridelin.movelet.MoveletInterpreter;
import com.bridelin.movelet.ValueNode;
import com.bridelin.zenlaro.client.dataaccess.DataaccessManager;
import com.bridelin.zenlaro.client.sync.SyncManager;

import java.util.Arrays;
import java.util.Hashtable;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Cordova plugin that gives JavaScript access to the MEL runner (global variables,
 * containers, documents, master data) and to the sync manager.
 * Results are delivered through PluginResult objects on the callback context.
 */
public class ZenlaroJSInterface extends CordovaPlugin
{
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackcontext) throws JSONException
	{
		// Stays false for unknown action names and for failed bound checks, so execute returns
		// false even when an error result was already sent.
		boolean actionAllowed = false;
		MoveletInterpreter mel_runner = null;
		SyncManager sync_manager = null;
		DataaccessManager data_access_manager = null;
		
		// The runner and managers are only obtained when the host web view implements the
		// Zenlaro interface. With any other web view all three stay null, and every action ends
		// in the "MEL Runner is not bound" result.
		if (this.webView instanceof ZenlaroCordovaWebViewInterface)
		{
			mel_runner = ((MoveletInterpreter)((ZenlaroCordovaWebViewInterface)this.webView).getMELRunner())	;
			sync_manager = ((SyncManager)((ZenlaroCordovaWebViewInterface)this.webView).getSyncManager());
			data_access_manager = ((DataaccessManager)((ZenlaroCordovaWebViewInterface)this.webView).getDataAccessManager());
		}

		// Checked once for all actions, sync ones included, so a missing interpreter also blocks
		// sync. A non-null runner also means the web view implements the Zenlaro interface, which
		// the event-trigger casts below rely on.
		if (mel_runner == null)
		{
			callbackcontext.sendPluginResult(new PluginResult(PluginResult.Status.INSTANTIATION_EXCEPTION, "MEL Runner is not bound"));
		}
		else
		{
			if (action.equals("readGlobalVariable"))
			{
				callbackcontext.sendPluginResult(getOKPluginResult(mel_runner.getNamedNode(args.getString(0))));
				actionAllowed = true;
			}
			else if (action.equals("readGlobalVariableWithNamespace"))
			{
				callbackcontext.sendPluginResult(getOKPluginResult(mel_runner.lookupNode(args.getString(0), args.getString(1))));
				actionAllowed = true;
			}
			else if (action.equals("writeGlobalVariable"))
			{
				// Argument 1 may be any JSON value; objects become Hashtables and JSON null
				// becomes null before the interpreter stores it under the name in argument 0.
				Object freshObject = TypeHelper.toZenlaroObject(args.get(1));
				mel_runner.putValue(args.getString(0), freshObject);
				callbackcontext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				actionAllowed = true;
			}
			else if (action.equals("writeGlobalVariableWithNamespace"))
			{
				Object freshObject = TypeHelper.toZenlaroObject(args.get(1));
				// The converted value from argument 1 is passed between arguments 0 and 2 in this
				// call.
				mel_runner.setPathValue(args.getString(0), freshObject, args.getString(2));
				callbackcontext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				actionAllowed = true;
			}
			else if (action.equals("commitVariables"))
			{
				mel_runner.endSession();
				callbackcontext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				actionAllowed = true;
			}
			else if (action.equals("queryMasterData"))
			{
				try
				{
					// Arguments 2 and 3 must be JSON objects; getJSONObject throws otherwise, and
					// the catch below turns that into an error result with the exception message.
					Hashtable<Object, Object> where_clause_variables = TypeHelper.getHashtableFromJSON(args.getJSONObject(2));
					Hashtable<Object, Object> master_data = TypeHelper.getHashtableFromJSON(args.getJSONObject(3));
					
					String table_name = null;
					
					// A JSON null in argument 1 means no table name and is passed on as Java null.
					if (!args.isNull(1)) table_name = args.getString(1);
					
					callbackcontext.sendPluginResult(getOKPluginResult(mel_runner.loadObjectWithMaps(args.getLong(0), table_name, where_clause_variables, master_data)));
				}
				catch (Throwable ex)
				{
					// Catching Throwable reports any failure, including a missing argument,
					// through callbackcontext.error instead of letting it leave execute; the
					// action still counts as handled.
					callbackcontext.error(ex.getMessage());
				}
				
				actionAllowed = true;
			}
			else if (action.equals("listDocument"))
			{
				try
				{
					callbackcontext.sendPluginResult(getOKPluginResult(mel_runner.loadTable(args.getLong(0), false)));
				}
				catch (Throwable ex)
				{
					callbackcontext.error(ex.getMessage());
				}
				
				actionAllowed = true;
			}
			else if (action.equals("getDocument"))
			{
				try
				{
					callbackcontext.sendPluginResult(getOKPluginResult(mel_runner.loadObject(args.getLong(0), args.getString(1))));
				}
				catch (Throwable ex)
				{
					callbackcontext.error(ex.getMessage());
				}
				actionAllowed = true;
			}
			else if (action.equals("listContainerNames"))
			{
				try
				{
					callbackcontext.sendPluginResult(getOKPluginResult(mel_runner.getTableValue(args.getString(0))));
				}
				catch (Throwable ex)
				{
					callbackcontext.error(ex.getMessage());
				}
				actionAllowed = true;
			}
			else if (action.equals("writeContainer"))
			{
				Object freshObject = TypeHelper.toZenlaroObject(args.get(1));
				// The slot index is cut to a short, so values beyond its range wrap, e.g. 70000
				// becomes 4464.
				mel_runner.setIndexedValue(args.getString(0), freshObject, (short)args.getInt(2));
				callbackcontext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				actionAllowed = true;
			}
			else if (action.equals("readContainer"))
			{
				callbackcontext.sendPluginResult(getOKPluginResult(mel_runner.getLocalValue(args.getString(0))));
				actionAllowed = true;
			}
			else if (action.equals("writeOnlineContainer"))
			{
				Object freshObject = TypeHelper.toZenlaroObject(args.get(1));
				mel_runner.setObjectEntry(args.getString(0), freshObject);
				callbackcontext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				actionAllowed = true;
			}
			else if (action.equals("readOnlineContainer"))
			{
				callbackcontext.sendPluginResult(getOKPluginResult(mel_runner.getValueFor(args.getString(0))));
				actionAllowed = true;
			}
			else if (action.equals("triggerOnlineSync"))
			{
				mel_runner.resetCounters();
				callbackcontext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				actionAllowed = true;
			}
			else if (action.equals("triggerOKEvent"))
			{
				((ZenlaroCordovaWebViewInterface)webView).fireOKEvent();
				callbackcontext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				actionAllowed = true;
			}
			else if (action.equals("triggerBackEvent"))
			{
				((ZenlaroCordovaWebViewInterface)webView).fireBackEvent();
				callbackcontext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
				actionAllowed = true;
			}
			// sync mode codes passed on to the sync manager
			else if (action.equals("startFullSync"))
			{
				// Each start action passes its own mode code to startSync: 17 for full, 18 for
				// upload, 19 for download and 49 for online.
				actionAllowed = startSync(args, callbackcontext, sync_manager, data_access_manager, (byte)17);
			}
			else if (action.equals("startUploadSync"))
			{
				actionAllowed = startSync(args, callbackcontext, sync_manager, data_access_manager, (byte)18);
			}
			else if (action.equals("startDownloadSync"))
			{
				actionAllowed = startSync(args, callbackcontext, sync_manager, data_access_manager, (byte)19);
			}
			else if (action.equals("startOnlineSync"))
			{
				actionAllowed = startSync(args, callbackcontext, sync_manager, data_access_manager, (byte)49);
			}
			else if (action.equals("cancelSync"))
			{
				if (sync_manager == null)
				{
					callbackcontext.sendPluginResult(new PluginResult(PluginResult.Status.INSTANTIATION_EXCEPTION, "Sync manager is not bound"));
				}
				else
				{
					// An idle manager has nothing to cancel, so this sends an ERROR result and
					// execute returns false.
					if (sync_manager.isIdle())
					{
						callbackcontext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "Sync is not running"));
					}
					else
					{
						// This only answers the cancel request; a running monitoring thread still
						// sends the closing result on the sync's own callback once isIdle returns
						// true.
						sync_manager.cancel(true);
						callbackcontext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
						actionAllowed = true;
					}
				}
			}
		}
		
		return actionAllowed;
	}
	
	/**
	 * Checks both managers and starts the sync with JavaScript arguments 0 (container download
	 * limit), 1 (error threshold) and 2 (reporting period in ms). On success it sends a kept
	 * "started" result before the monitoring thread takes over the callback. Returns false only
	 * when a manager is missing; a failed start2 still returns true after sending an error result.
	 */
	private boolean startSync(JSONArray args, CallbackContext callbackcontext, SyncManager sync_manager, DataaccessManager data_access_manager, byte sync_mode) throws JSONException
	{
		boolean retVal = false;
		
		if (sync_manager == null)
		{
			callbackcontext.sendPluginResult(new PluginResult(PluginResult.Status.INSTANTIATION_EXCEPTION, "Sync manager is not bound"));
		}
		else
		{
			if (data_access_manager == null)
			{
				callbackcontext.sendPluginResult(new PluginResult(PluginResult.Status.INSTANTIATION_EXCEPTION, "Data acccess manager is not bound"));
			}
			else
			{
				// getInt and getLong throw JSONException for missing or non-numeric arguments, and
				// since nothing here catches it, it propagates out of execute.
				int container_download_limit = args.getInt(0);
				int container_error_threshold = args.getInt(1);
				long reporting_timeout_ms = args.getLong(2);
				
				if (!sync_manager.start2
						(sync_mode,
								null,
								data_access_manager,
								container_download_limit,
								container_error_threshold))
				{
					callbackcontext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "Error statring sync."));
				}
				else
				{
					Hashtable<Object, Object> temp_hashtable = new Hashtable<Object, Object>();
					temp_hashtable.put("status", "started");
					temp_hashtable.put("text", sync_manager.getStatusText(false));
					temp_hashtable.put("messages", Arrays.toString(sync_manager.getMessageTexts()));
					JSONObject values_json_object = TypeHelper.getJSONObject(temp_hashtable);
					PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, values_json_object);
					// The callback must stay open because SyncMonitoringThread sends all later
					// results, including the final one, on this same context.
					pluginResult.setKeepCallback(true);
					callbackcontext.sendPluginResult(pluginResult);
					
					// A new thread is started for each successful start; the JavaScript call
					// returns at once and progress arrives about once per reporting period.
					new Thread(new SyncMonitoringThread(callbackcontext, sync_manager, reporting_timeout_ms)).start();
				}
				
				retVal = true;
			}
		}
		return retVal;
	}
	
	/**
	 * Turns an interpreter value into an OK result. ValueNodes are unwrapped recursively and
	 * Hashtables become JSON objects via TypeHelper. Long, Double, Boolean and byte[] use typed
	 * constructors, and anything else is sent as its toString text.
	 */
	private PluginResult getOKPluginResult(Object pRetVal)
	{
		PluginResult pluginResult = null;
		
		if (pRetVal != null)
		{
			if (pRetVal instanceof ValueNode)
			{
				pluginResult = getOKPluginResult(((ValueNode)pRetVal).getValue());
			}
			else
			{
				if (pRetVal instanceof Hashtable)
				{
					JSONObject values_json_object = TypeHelper.getJSONObject((Hashtable<Object, Object>)pRetVal);
					pluginResult = new PluginResult(PluginResult.Status.OK, values_json_object);
				}
				else
				{
					if (pRetVal instanceof Long)
						pluginResult = new PluginResult(PluginResult.Status.OK, ((Long)pRetVal).longValue());
					else
					{
						// Double is narrowed to float, so precision is lost, e.g. 0.1 arrives as
						// about 0.10000000149.
						if (pRetVal instanceof Double)
							pluginResult = new PluginResult(PluginResult.Status.OK, ((Double)pRetVal).floatValue());
						else
						{
							if (pRetVal instanceof Boolean)
								pluginResult = new PluginResult(PluginResult.Status.OK, ((Boolean)pRetVal).booleanValue());
							else
							{
								if (pRetVal instanceof byte[])
									pluginResult = new PluginResult(PluginResult.Status.OK, (byte[])pRetVal);
								else
									pluginResult = new PluginResult(PluginResult.Status.OK, pRetVal.toString());
							}
						}
					}
				}
			}
		}

		// A null input, or a ValueNode wrapping null, yields an OK result carrying a null string
		// rather than no result, so the JavaScript success callback still fires.
		return pluginResult == null ? new PluginResult(PluginResult.Status.OK, (String)null): pluginResult;
	}
}
