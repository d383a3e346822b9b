/*
 * Synchronizes remote message clusters into the local database on a background thread. A
 * retrieveMessagesClustersInLang overload starts a RetriverThread, unless one is still alive, and
 * that thread runs the blocking worker. The worker fetches the remote settings and resolves the
 * default cluster and language. It reads one cluster descriptor per cluster and language and
 * merges them into id-to-version maps for rules, messages and assets. It compares those maps with
 * the versions held by DbMesgHandler and fetches only entries that are missing or newer. Progress
 * and errors go to the MessageManager callback, either directly on the sync thread or posted to
 * the optional Handler, and stopSync interrupts the thread, which is checked between phases.
 */
package eu.jalvirix.hiengage.lib.messages.model;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.interfaces.IEngageNetworkClient;
import eu.jalvirix.hiengage.lib.messages.interfaces.IMessageManagerCallback;
import eu.jalvirix.hiengage.lib.messages.interfaces.MessageManager;
import eu.jalvirix.hiengage.lib.messages.network.SDKWiseNetworkClientProvider;
import eu.jalvirix.hiengage.lib.messages.network.engages3model.ClusterJsonModel;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

/**the logic of cluster syncro. 
 * the update procedure do not delete the used messages */
@SuppressWarnings ( "unused" )
public class HiEngageMessageManager
{
	// Gates only the verbose Log.v/i/d/w calls; Log.e output and the gotoError notifications are
	// emitted regardless.
	private final static boolean DEBUG = false;
	private final Context cntx;
	private final static String TAG = "HiEngageMessageManager2";
	private final static String RETRIVE_MSG_RROR_STRING = "retrieveMessagesClustersInLang cn be executed once a time: all messages non syncronized here will be deleted. consecutive run of retrieveMessagesClustersInLang() will erese all previus data!! ";
	private final static String STR_NO_SERVICE = "no internet or service avalable, retry later";
	// A caller who passes this word among the clusters, or passes no clusters at all, gets the
	// server's defaultCluster setting in its place.
	private static String MAGIC_DEFAULT_CLUSTER_KEYWORD = "default";
	// Used for every remote call: settings, cluster list, descriptors, messages, rules and asset
	// downloads.
	private IEngageNetworkClient networkClient = null;
	MessageManager callback = null;
	// When non-null, every MessageManager notification is posted to this Handler instead of
	// running on the sync thread.
	Handler anchorHandler = null;
	// Per-item notifications (insert or update of a message, asset or rule) are called directly on
	// the sync thread, never through anchorHandler.
	IMessageManagerCallback iMessageManagerCallback = null;

	/** messages and assets db*/
	private DbMesgHandler dbh;

	// Set automatically when the constructor falls back to the SDK-wide client. When true, the
	// client is closed after a completed run or after a failed cluster-list fetch.
	private boolean shutDownS3ClientOnFinish = false;
	private boolean stopOnError = false;

	public void setiMessageManagerCallback(IMessageManagerCallback cb)
	{
		iMessageManagerCallback = cb;
	}

	/** todo implement*/
	public HiEngageMessageManager stopOnError(boolean stopOnError)
	{
		this.stopOnError = stopOnError;
		return this;
	}

	// Lets a caller who supplied their own client have it closed at the end of the sync too.
	public HiEngageMessageManager shutDownS3ClientOnFinish()
	{
		shutDownS3ClientOnFinish = true;
		return this;
	}

	/** use DbMesgHandler default, no handler */
	public HiEngageMessageManager(Context cntx, IEngageNetworkClient networkClient, MessageManager callback)
	{
		// No Handler, so callbacks run on the sync thread; the database is the shared
		// DbMesgHandler instance for this context.
		this(cntx, callback, networkClient, null, DbMesgHandler.getInstance(cntx));
	}

	// Note the argument order differs from the first constructor: callback comes before
	// networkClient.
	public HiEngageMessageManager(Context cntx, MessageManager callback, IEngageNetworkClient networkClient, Handler End)
	{
		this(cntx, callback, networkClient, End, DbMesgHandler.getInstance(cntx));
	}

	/** when networkClient is null the SDK-wide client is used and it is closed on finish */
	public HiEngageMessageManager(Context cntx, MessageManager callback, IEngageNetworkClient networkClient, Handler End, DbMesgHandler dbh)
	{

		// The context is needed later for the private asset folder, so it is rejected up front.
		if(cntx == null)
		{
			throw new IllegalArgumentException("please provide not null context");
		}
		this.cntx = cntx;
		this.dbh = dbh;

		if(networkClient == null)
		{
			this.networkClient = SDKWiseNetworkClientProvider.getNetworkClient();
			shutDownS3ClientOnFinish = true;
		}
		else
		{
			this.networkClient = networkClient;

		}
		this.callback = callback;
		anchorHandler = End;

	}

	public IEngageNetworkClient getEngageS3Client()
	{
		return networkClient;
	}

	/**
	 * 
	 * create a thread
	 * @param clusterName
	 * @param language
	 */
	public void retrieveMessagesClusterInLang(final String clusterName, final String language) throws Exception
	{
		// A mutable LinkedHashSet is used because the worker removes and adds entries in the
		// cluster collection it receives.
		Set<String> singletonCluster = new LinkedHashSet<>(1);
		singletonCluster.add(clusterName);
		retrieveMessagesClustersInLang(singletonCluster, language);
	}

	/** convenient method, you can provide a single lang, instead of a collection...internally use retrieveMessagesClustersInLang(Collection<String> clusters, Collection<String> desiredLanguage) 
	 * @param desiredCluster*/
	public void retrieveMessagesClustersInLang(final Collection<String> desiredCluster, final String desiredLanguage) throws SecurityException, RejectedExecutionException
	{
		Set<String> langs = new HashSet<String>();
		langs.add(desiredLanguage);
		retrieveMessagesClustersInLang(desiredCluster, langs);
	}

	/** Welcome method. create a thread, does nothing while a previous sync thread is still alive
	 * @param clusters - the clusters to sync
	 * @param desiredLangList - the languages to retrieve
	 * */
	public void retrieveMessagesClustersInLang(final Collection<String> clusters, final Collection<String> desiredLangList) throws SecurityException, RejectedExecutionException
	{
		// A call made while the previous thread is alive is silently dropped, not queued, so its
		// clusters and languages are never synced.
		if(retriverThread == null || !retriverThread.isAlive())
		{

			// The collections are captured by reference. The worker edits the cluster collection
			// in place (drops null, may add the default cluster), so the caller's collection
			// changes; one that rejects such edits makes the worker throw into the generic catch
			// below.
			retriverThread = new RetriverThread( new Runnable(){

				@Override
				public void run()
				{
					try
					{
						retrieveMessagesClustersInLangWorker(clusters, desiredLangList);
					}
					catch(SecurityException se)
					{
						// The rethrown exception escapes run() and ends the thread without the
						// completion callback.
						throw new SecurityException("add android.permission.ACCESS_NETWORK_STATE and INTERNET permissions to your manifest", se);
					}
					catch(Exception e)
					{
						// Any other failure still fires onAllMessagesAndAssetsSync, so listeners
						// learn the run ended.
						e.printStackTrace();
						onAllMessagesAndAssetsSync();
					}

				}
			});
			if(callback != null)
			{
				// The thread is handed to the callback before it starts, so the callback holds it
				// from the very beginning.
				callback.setRetriverThread(retriverThread);
			}
			retriverThread.start();
		}
	}

	private RetriverThread retriverThread = null;

	/** blocking method. WARNING  -------> to get callback, call  <b>retrieveMessagesClustersInLang()</b>,
	 * @param v
	 * @throws SecurityException */
	public boolean retrieveMessagesClustersInLangWorker(Collection<String> v, Collection<String> desiredLangList) throws SecurityException
	{
		// A null cluster collection becomes an empty set, which the default-cluster step below
		// turns into just the default cluster.
		if(v == null)
		{
			v = new HashSet<String>();
		}

		Map<String, String> settings = null;
		String defaultCluster = null;
		String defaultLang = null;
		try
		{
			// A failed fetch does not abort the run. An unknown host reports
			// CONNECTION_UNAVAILABLE, other Exceptions and Errors are only printed, and settings
			// stays null.
			settings = networkClient.getRemoteSettingsSync();
			// Settings are stored before notifying so a later run without network can read them
			// back from the database.
			dbh.setSettings(settings);
			didRetrieveSettings(settings);
		}
		catch(UnknownHostException e)
		{
			gotoError(MessageManager.MESSAGE_ERROR.CONNECTION_UNAVAILABLE, "impossible get remote setting");
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(Error e)
		{
			e.printStackTrace();
		}

		try
		{
			// Example: when offline, settings is null, so defaultCluster and defaultLanguage come
			// from whatever an earlier successful run stored.
			if(settings != null)
			{
				defaultCluster = settings.get("defaultCluster");
				defaultLang = settings.get("defaultLanguage");
			}
			else
			{
				defaultCluster = dbh.getSettings("defaultCluster");
				defaultLang = dbh.getSettings("defaultLanguage");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// messaggio di errore in caso di default cluster
		if(defaultLang == null)
		{
			gotoError(MessageManager.MESSAGE_ERROR.DEFAULT_LANGUAGE_UNAVAILABLE, "");
		}

		if(defaultCluster == null)
		{
			gotoError(MessageManager.MESSAGE_ERROR.DEFAULT_CLUSTER_UNAVAILABLE, "");
		}

		// First interruption checkpoint: returning here sends no completion callback and does not
		// close the client.
		if(isInterupted(" after didRetrieveSettings()"))
		{
			return false;
		}
		Map<String, ArrayList<String>> clustersLang = null;
		try
		{
			// The result maps each cluster name to the language codes that cluster offers.
			clustersLang = networkClient.getClustersFromRemoteSync();
		}
		catch(IOException e)
		{
			gotoError(MessageManager.MESSAGE_ERROR.CONNECTION_UNAVAILABLE, e.getMessage());
			e.printStackTrace();
		}
		// Without the cluster list nothing can be compared, so the run ends early but still
		// signals completion and closes the client if required.
		if(clustersLang == null)
		{
			onAllMessagesAndAssetsSync();
			if(shutDownS3ClientOnFinish)
			{
				networkClient.close();
			}
			return false;
		}

		Map<String, Integer> newIdMsg_vers = new HashMap<String, Integer>();
		Map<String, Integer> newAsset_vers = new HashMap<String, Integer>();
		Map<String, Integer> newRule_vers = new HashMap<String, Integer>();

		//including default cluster
		v.remove(null);
		// Example: {} or {"default","promo"} with defaultCluster "main" becomes {"main"} or
		// {"promo","main"}; if defaultCluster is null the keyword is just removed.
		if(v.size() < 1 || v.contains(MAGIC_DEFAULT_CLUSTER_KEYWORD))
		{
			v.remove(MAGIC_DEFAULT_CLUSTER_KEYWORD);
			if(defaultCluster != null)
			{
				v.add(defaultCluster);
			}
		}

		// An unknown requested cluster stays in the set and is reported below, while the default
		// cluster is added beside it. Example: {"promo","x"} against remote {"promo","main"} gives
		// {"promo","x","main"}.
		if(!clustersLang.keySet().containsAll(v))
		{
			if(defaultCluster != null)
			{
				v.add(defaultCluster);//try to add default cluster, if exists
				if(DEBUG)
				{
					Log.w(TAG, "resetting desiredCluster to default cluster " + defaultCluster);
				}
			}
		}

		for(String clusterName : v)
		{
			ArrayList<String> remoteLanguages = clustersLang.get(clusterName);
			if(remoteLanguages == null)
			{
				gotoError(MessageManager.MESSAGE_ERROR.CLUSTER_UNAVAILABLE, clusterName);
				continue;
			}

			for(String lang : desiredLangList)
			{
				// Example: the cluster offers [en, it], the default is en and "de" is requested,
				// so the en descriptor is fetched with NO_LANGUAGE_AVAILABLE. Had en been absent
				// too, the language would be skipped with DEFAULT_LANGUAGE_UNAVAILABLE.
				if(remoteLanguages.contains(lang) == false)
				{
					if(remoteLanguages == null || defaultLang == null || !remoteLanguages.contains(defaultLang))
					{
						// if remote cluster do not contain default language, this language is skipped
						gotoError(MessageManager.MESSAGE_ERROR.DEFAULT_LANGUAGE_UNAVAILABLE, "remote cluster do not contain default language");
						Log.wtf(TAG, "remote cluster do not contain default language!!");
						continue;
					}
					gotoError(MessageManager.MESSAGE_ERROR.NO_LANGUAGE_AVAILABLE, clusterName + ":" + lang + " using default one:" + defaultLang);
					// Reassigning the loop variable only affects this iteration; desiredLangList
					// is not changed.
					lang = defaultLang;
				}
				try
				{
					ClusterJsonModel cm = null;
					cm = networkClient.getClusterDescriptor(clusterName, lang);
					if(cm == null)
					{
						gotoError(MessageManager.MESSAGE_ERROR.CLUSTER_UNAVAILABLE, clusterName);
						Log.e(TAG, "");
						continue;
					}
					// check over the cluster
					if(DEBUG)
					{
						Log.v(TAG, "retrieveMessageClustersInLang.. fillMap()");
					}
					// All descriptors feed the same three maps, so an id found in two clusters or
					// languages keeps the version from the descriptor read last.
					fillMaps(cm, newIdMsg_vers, newAsset_vers, newRule_vers);
				}
				catch(Exception e)
				{
					// A failed descriptor skips only this cluster-language pair; the loops go on.
					e.printStackTrace();

					Log.e(TAG, "############## ERROR WHILE UPDATING ############ ");
				}
			}
		}

		// ----- find message version discrepancy
		Map<String, Integer> realIdMsg_vers = dbh.getIDmsg_version();
		// ----- find asset version distance
		Map<String, Integer> realAssetName_Vers = dbh.getAssetName_version();
		// ----- find rule version distance
		Map<String, Integer> realRule_vers = dbh.getRuleId_version();

		// ----- updating/dowwnloading rules -----

		for(String ruleId : newRule_vers.keySet())
		{
			// Rules are synced first. An id already stored is removed from the local map and
			// refetched only if strictly newer (remote 3 vs local 2 updates, 2 vs 2 skips). An id
			// not stored is inserted.
			int newVer = newRule_vers.get(ruleId);

			if(realRule_vers.containsKey(ruleId))
			{
				int currentVer = realRule_vers.remove(ruleId);
				if(newVer > currentVer)
				{
					updateRuleWithName(ruleId, newVer);
					if(DEBUG)
					{
						Log.v(TAG, "rule update: " + ruleId);
					}
				}
				else
				{
					if(DEBUG)
					{
						Log.v(TAG, "skip inserting rule: " + ruleId);
					}
				}
			}
			else
			{
				insertRuleWithName(ruleId, newVer);
				if(DEBUG)
				{
					Log.v(TAG, "new rule inserted: " + ruleId);
				}
			}
		}

		// ----- updating/dowwnloading messages -----

		for(String remoteMsgId : newIdMsg_vers.keySet())
		{
			// A per-message try keeps one bad message from stopping the rest of the loop.
			try
			{

				// Same comparison as for rules. Removing matched ids leaves realIdMsg_vers holding
				// only local messages the remote no longer lists, and this method does not act on
				// them.
				int newV = newIdMsg_vers.get(remoteMsgId);
				if(realIdMsg_vers.containsKey(remoteMsgId))
				{
					int currentV = realIdMsg_vers.remove(remoteMsgId);
					if(newV > currentV)
					{
						updateMessageWithId(remoteMsgId, newV);
						if(DEBUG)
						{
							Log.v(TAG, "msg update: " + remoteMsgId);
						}
					}
					else
					{
						if(DEBUG)
						{
							Log.v(TAG, "skip inserting msg: " + remoteMsgId);
						}
					}
				}
				else
				{
					insertMessageWithId(remoteMsgId, newV);
					if(DEBUG)
					{
						Log.v(TAG, "new msg inserted: " + remoteMsgId);
					}
				}
			}
			catch(Exception e)
			{
				Log.e(TAG, "error inserting or update msg : " + remoteMsgId);
				e.printStackTrace();
			}
		}

		// The database handler itself is passed to the listener, after all message inserts and
		// updates, failed ones included, and before any asset download.
		didRetrieveMessages(dbh);

		// Second checkpoint: messages and rules are stored, but assets are not yet downloaded.
		if(isInterupted(" after didRetriveMessages, before sync assets"))
		{
			return false;
		}

		// ----- updating/dowwnloading assets -----

		for(String remoteAssetName : newAsset_vers.keySet())
		{
			try
			{
				// The same strict greater-than comparison as above. A failed download inside
				// insertAssetWithName is logged there and leaves the stored version unchanged.
				int newV = newAsset_vers.get(remoteAssetName);
				if(realAssetName_Vers.containsKey(remoteAssetName))
				{
					int currentV = realAssetName_Vers.remove(remoteAssetName);
					if(newV > currentV)
					{
						updateAssetWithName(remoteAssetName, newV);
						if(DEBUG)
						{
							Log.v(TAG, "asset update: " + remoteAssetName);
						}
					}
					else
					{
						if(DEBUG)
						{
							Log.v(TAG, "skip inserting asset: " + remoteAssetName);
						}
					}
				}
				else
				{
					insertAssetWithName(remoteAssetName, newV);
					if(DEBUG)
					{
						Log.v(TAG, "new asset inserted: " + remoteAssetName);
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		didRetrieveMultimediaFiles();

		// Third checkpoint, after the assets: returning here skips both the completion callback
		// and closing the client.
		if(isInterupted(" after didRetriveMessages, before sync assets"))
		{
			Log.e(TAG, "\n\n\nThis is maybe a bad point to call stopSync() becouse it will preventfrom delete unused messages and clean unused assets files, know what you are doing \n\n\n");
			return false;
		}

		onAllMessagesAndAssetsSync();// at this point: every message and every asset is updated, so thas's may be the end of syncro

		// Closing happens only on this path and on the null cluster-list path, so the client stays
		// open after an interrupted run.
		if(shutDownS3ClientOnFinish)
		{
			networkClient.close();
		}

		return true;

	}

	// Same dispatch as every notifier below: a direct call on the current thread without a
	// Handler, otherwise a post, which runs the notifications in the order posted.
	private void onAllMessagesAndAssetsSync()
	{
		if(callback != null)
		{
			if(anchorHandler == null)
			{
				if(DEBUG)
				{
					Log.i(TAG, "callback: onAllMessagesAndAssetsSync()");
				}
				callback.onAllMessagesAndAssetsSync(dbh);
			}
			else
			{
				anchorHandler.post(new Runnable()
				{
					public void run()
					{
						if(DEBUG)
						{
							Log.i(TAG, "handler->callback: onAllMessagesAndAssetsSync()");
						}
						callback.onAllMessagesAndAssetsSync(dbh);
					}
				});
			}
		}
	}



	private void puliziaAssets()
	{
		try
		{
			dbh.clearAssetFolder(getDefaultAssetFolder());
		}
		catch(Exception e)
		{
		}
	}

	// Deletes one stored message per id through dbh; an empty iterable deletes nothing.
	private void deleteJustMessages(Iterable<String> realVer)
	{
		for(String idMsg : realVer)
		{
			dbh.deleteMessageWithId(idMsg);
		}
	}



	/** Notify to user the remote settings have been retrieved */
	private void didRetrieveSettings(final Map<String, String> newSettings)
	{

		if(callback != null)
		{
			if(anchorHandler == null)
			{
				if(DEBUG)
				{
					Log.i(TAG, "callback: didDownloadClusters");
				}
				callback.didRetrieveSettings(newSettings);
			}
			else
			{
				anchorHandler.post(new Runnable()
				{
					public void run()
					{
						if(DEBUG)
						{
							Log.i(TAG, "handler->callback: didDownloadClusters");
						}
						callback.didRetrieveSettings(newSettings);
					}
				});
			}
		}
	}

	private void didRetrieveMultimediaFiles()
	{
		if(callback != null)
		{
			if(anchorHandler == null)
			{
				if(DEBUG)
				{
					Log.i(TAG, "callback: didDownloadAssets");
				}
				callback.didRetrieveMultimediaFiles();
			}
			else
			{
				anchorHandler.post(new Runnable()
				{
					public void run()
					{
						if(DEBUG)
						{
							Log.i(TAG, "handler->callback: didDownloadAssets");
						}
						callback.didRetrieveMultimediaFiles();
					}
				});
			}

		}
	}

	// The listener gets the whole database handler rather than a list of changed messages.
	private void didRetrieveMessages(final DbMesgHandler newMess)
	{
		if(callback != null)
		{
			if(anchorHandler == null)
			{
				if(DEBUG)
				{
					Log.i(TAG, "callback: didDownloadMessages");
				}
				callback.didRetrieveMessages(newMess);
			}
			else
			{
				anchorHandler.post(new Runnable()
				{
					public void run()
					{
						if(DEBUG)
						{
							Log.i(TAG, "handler->callback: didDownloadMessages");
						}
						callback.didRetrieveMessages(newMess);
					}
				});
			}
		}
	}

	// The message is fetched by id alone; the version argument plays no part in the fetch.
	private void updateMessageWithId(String remoteMsgId, int newV)
	{
		HiEngageMessage msg = networkClient.getMessageById(remoteMsgId);
		dbh.updateMessage(msg);
		if(iMessageManagerCallback != null)
		{
			iMessageManagerCallback.onUpdateMessage(msg);
		}
	}

	/** query remote data with id and version, than persist into db */
	private void insertMessageWithId(String remoteMsgId, int newV)
	{
		// The version is used only in the log line below.
		HiEngageMessage msg = networkClient.getMessageById(remoteMsgId);
		if(msg == null)
		{
			Log.e(TAG, "HiEngageMessage is null for remote id " + remoteMsgId + " vers: " + newV);
		}
		dbh.putMessage(msg);
		if(iMessageManagerCallback != null)
		{
			iMessageManagerCallback.onInsertMessage(msg);
		}
	}

	// An update takes the insert path, so a new file named with the new version is downloaded and
	// the stored URIs and version are overwritten.
	private void updateAssetWithName(String remoteAssetName, int newV)
	{
		insertAssetWithName(remoteAssetName, newV);

	}

	/** download asset with its version,  put into db */
	private void insertAssetWithName(String remoteAssetName, int newV)
	{
		// Null means the path check or the download failed; then nothing is stored and no callback
		// fires.
		Pair<String, String> local_remte = downloadAssetToFile(remoteAssetName, newV);
		if(local_remte != null)
		{
			String localUri = local_remte.first;
			dbh.updateLocalAndRemoteUriForAssetWithNameAndVersion(remoteAssetName, local_remte.first, local_remte.second, newV);
			if(DEBUG)
			{
				Log.d(TAG, "insert asset: " + localUri);
			}
			if(iMessageManagerCallback != null)
			{
				iMessageManagerCallback.onInsertAsset(remoteAssetName, localUri);
			}
		}
	}

	// Errors are caught here, so one failing rule does not stop the rule loop in the worker.
	private void insertRuleWithName(String ruleId, int newV)
	{
		try
		{
			String ruleAsString = getRuleString(ruleId);
			dbh.insertRuleWithName(ruleId, ruleAsString, newV);
			if(DEBUG)
			{
				Log.d(TAG, "insert rule: " + ruleAsString);
			}
			if(iMessageManagerCallback != null)
			{
				iMessageManagerCallback.onInsertRule(ruleId, ruleAsString);
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, "error inserting or update rule : " + ruleId);
			e.printStackTrace();
		}
	}

	private void updateRuleWithName(String ruleId, int newV)
	{
		insertRuleWithName(ruleId, newV);
	}

	private String getRuleString(String ruleId)
	{
		String ruleAsString = networkClient.getRuleById(ruleId);
		return ruleAsString;
	}

	private File getDefaultAssetFolder()
	{
		// Context.getDir returns the app-private directory of this name, creating it if needed.
		return cntx.getDir("assets", Context.MODE_PRIVATE);
	}

	/** @return the local path and the remote path, or null if the download fails */
	private Pair<String, String> downloadAssetToFile(String AssetName, int vers)
	{
		File file;
		File mydir = getDefaultAssetFolder();
		// The version prefixes the name, e.g. asset "logo.png" at version 4 becomes
		// "<dir>/4_logo.png", so each version gets its own file.
		file = new File(mydir.getAbsolutePath() + "/" + vers + "_" + AssetName);

		// [DOWNLOAD FILE]
		String remotePath = networkClient.getRemoteAssetPath() + AssetName;

		if(DEBUG)
		{
			Log.w(TAG, "downloadAssetToFile()  remotePath is:");
		}
		try
		{
			// A name such as "x/../../y" gives "<dir>/4_x/../../y", which resolves to the folder's
			// parent, so no download is made.
			if(!isInsideFolder(mydir, file))
			{
				Log.e(TAG, "Impossible to download file: " + AssetName);
				return null;
			}
			networkClient.copyFileFromPathToFile(remotePath, file);
		}
		catch(Exception e)
		{
			Log.e(TAG, "Impossible to download file: " + AssetName);
			e.printStackTrace();
			return null;
		}
		return new Pair<String, String>(file.getAbsolutePath(), remotePath);
	}

	private static boolean isInsideFolder(File folder, File file) throws IOException
	{
		// The trailing separator stops a sibling such as "assets2" from matching the prefix
		// "assets".
		String base = folder.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	private void fillMaps(ClusterJsonModel cm, Map<String, Integer> newIdMsg_vers, Map<String, Integer> newAsset_vers, Map<String, Integer> newRule_vers) throws IllegalArgumentException
	{
		if(newIdMsg_vers == null || newAsset_vers == null)
		{
			throw new IllegalArgumentException("fillMaps() : maps must exist");
		}

		if(cm == null)
		{
			Log.e(TAG, "ClusterJsonModel is null, i can't fill map");
		}
		else
		{
			// Each element adds id -> ver; an id that repeats within the lists keeps the last
			// version put.
			ArrayList<ClusterJsonModel.BasicClustersElement> ids = cm.messages;
			for(ClusterJsonModel.BasicClustersElement bel : ids)
			{
				newIdMsg_vers.put(bel.id, bel.ver);
			}

			for(ClusterJsonModel.BasicClustersElement bel : cm.assets)
			{
				newAsset_vers.put(bel.id, bel.ver);
			}

			for(ClusterJsonModel.BasicClustersElement bel : cm.rules)
			{
				newRule_vers.put(bel.id, bel.ver);
			}
		}
	}



	// Logged in every case; the description is appended right after the error name with no
	// separator.
	private void gotoError(final MessageManager.MESSAGE_ERROR errorMessage, final String description)
	{
		Log.e(TAG, "ERROR: " + errorMessage.name() + description);
		if(callback != null)
		{
			if(anchorHandler == null)
			{
				callback.errorDidOccur(errorMessage, description);
			}
			else
			{
				anchorHandler.post(new Runnable()
				{

					public void run()
					{
						if(DEBUG)
						{
							Log.i(TAG, "handler->callback: errorDidOccur");
						}
						callback.errorDidOccur(errorMessage, description);
					}
				});
			}
		}
	}

	// isInterrupted() reads the flag without clearing it, so every later checkpoint sees it too.
	// It checks the current thread, so a direct call to the worker checks the caller's thread.
	private boolean isInterupted(String where)
	{
		if(DEBUG)
		{
			Log.v(TAG, "is interrupted? where=" + where);
		}
		return Thread.currentThread().isInterrupted();
	}

	public class RetriverThread extends Thread
	{
		public RetriverThread(Runnable r)
		{
			super(r, "HiEngageMessageManager2- RetriverThread");
		}
	}

	// Only sets the interrupt flag, so a network call already running finishes and the worker
	// stops at its next checkpoint. Clearing the reference lets the next retrieve call start a
	// fresh thread even while the interrupted one is still finishing.
	public void stopSync()
	{
		if(retriverThread != null && retriverThread.isAlive() && !retriverThread.isInterrupted())
		{
			retriverThread.interrupt();
			retriverThread = null;
		}
	}



}
