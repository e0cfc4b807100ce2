/*
 * Acts as the single entry point to voicemail storage. Each method takes a store, manager,
 * settings object or SMS sender from the StoreFactory built in the constructor and forwards the
 * call, adding row-count checks that turn any result other than one affected row into an
 * IOException. Voicemails live in a local store and, depending on the activation mode kept in
 * settings, also in the native provider. importNativeVoicemails and exportLocalVoicemails move
 * audio content between the two stores and match records by providerData. registerReceivers
 * creates and registers broadcast receivers on the held Context, and unregisterReceivers later
 * releases those same instances.
 */
package app.voicemail.control;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import app.voicemail.account.Account;
import app.voicemail.callback.NoOpCallbacks;
import vvm.client.lib.omtp.core.store.StoreFactory;
import app.voicemail.greeting.GreetingData;
import app.greeting.SyncItem;
import com.orange.vvm.util.Logger2;
import app.voicemail.settings.ActivationMode;

import com.orange.labs.uk.omtp.provider.OmtpProviderInfo;
import com.orange.labs.uk.omtp.receiver.NativeVoicemailProviderChangeReceiver;
import com.orange.labs.uk.omtp.receiver.OmtpFetchReceiver;
import com.orange.labs.uk.omtp.receiver.OmtpSmsReceiver;
import com.orange.labs.uk.omtp.receiver.OmtpSmsSentMessageStatusReceiver;
import com.orange.labs.uk.omtp.sms.MessageSender;
import com.orange.labs.uk.omtp.sync.model.SyncType;
import com.orange.labs.uk.omtp.voicemail.Voicemail;
import com.orange.labs.uk.omtp.voicemail.VoicemailImpl;
import com.orange.labs.uk.omtp.voicemail.VoicemailStore2.SortOrder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Routes voicemail, greeting, account and settings calls to the stores held by the StoreFactory.
 * Local changes that succeed ask the sync scheduler for a local synchronization, and in
 * NATIVE_AND_LOCAL mode some changes are also applied to the native provider.
 */
public class VoicemailController implements VoicemailStore {

	private static final Logger2 logger = Logger2.forClass(VoicemailController.class);
	/**
	 * Set once from StoreFactory.initialize in the constructor, and every store and manager below
	 * is reached through it, although several methods request syncs through
	 * StoreFactory.getInstance() instead.
	 */
	private final StoreFactory store;

	/**
	 * Holds the Context given to the constructor, which is used to find the private temp-file
	 * directory and to register and unregister receivers.
	 */
	private Context context;
	/**
	 * These receiver fields stay null until registerReceivers assigns them, and
	 * unregisterReceivers passes them to the Context as they are.
	 */
	private NativeVoicemailProviderChangeReceiver nativeProviderReceiver;
	private OmtpSmsSentMessageStatusReceiver smsStatusReceiver;
	private OmtpSmsReceiver smsReceiver;
	private OmtpFetchReceiver fetchReceiver;

	public VoicemailController(Context context) {
		this.context = context;
		// Initializing here means the stores exist before any other method of this object runs.
		store = StoreFactory.initialize(context);
	}

	/**
	 * Gives a local voicemail a new, empty private file as its data path and saves that in the
	 * local row. The numeric id at the end of the URI names the file: for example, a URI ending in
	 * /42 gives the prefix file42 and a path like .../voicemail-data/file42 followed by generated
	 * digits. Returns the rebuilt voicemail only when exactly one row is updated, otherwise null,
	 * and the created file then stays on disk.
	 */
	private Voicemail attachTempFile(Uri voicemailUri, Voicemail voicemail) {
		long voicemailId = ContentUris.parseId(voicemailUri);
		String contentFilename = "file" + voicemailId;
		String newfileName = createTempFilePath(this.context, contentFilename);

		// Copies the voicemail with the new data path, hasContent set to true and the native URI
		// replaced, keeping every other field.
		VoicemailImpl voicemailImpl = VoicemailImpl.toBuilder(voicemail)
				.setData(newfileName)
				.setHasContent(true)
				.setNativeUri(Uri.parse(""))
				.build();

		int numOfRowUpdated = store.getLocalStore().update(voicemailUri, voicemailImpl);

		// Any other count, including zero when the URI matches no row, yields null, and
		// importNativeVoicemails then skips writing content for that record.
		if (numOfRowUpdated == 1) {
			return voicemailImpl;
		}
		return null;
	}

	/**
	 * Returns false for a null path, and otherwise returns File.delete's result, which is false if
	 * the file is missing or cannot be removed; callers ignore that result.
	 */
	private boolean deleteFile(String sourceUrl) {
		boolean done = false;

		if (sourceUrl == null) {
			return done;
		}

		File f = new File(sourceUrl);
		done = f.delete();

		return done;
	}



	/**
	 * Find the {@link Voicemail} in the {@link List} of {@link Voicemail} which has an
	 * equivalent uid.
	 *
	 * @return A copy of the found Voicemail, or null if none was found
	 */
	private Voicemail findEquivalentVoicemail(List<Voicemail> list, Voicemail voicemail) {
		Voicemail vm = null;
		for (Voicemail o : list) {
			// Matches by providerData equality and skips entries whose providerData is null. The
			// first match wins, so a later duplicate is never returned, and a searched voicemail
			// with null providerData matches nothing.
			if (o.getProviderData() != null && o.getProviderData().equals(voicemail.getProviderData())) {
				VoicemailImpl v = VoicemailImpl.toBuilder(o).build();
				return v;
			}
		}
		return vm;
	}

	private String createTempFilePath(Context context, String contentFilename2) {
		String fullFilePath = null;
		try {
			// Creates the file immediately, with the given prefix and no suffix, in the
			// app-private voicemail-data directory. An IOException is rethrown unchecked, so an
			// import fails with a RuntimeException here rather than an IOException.
			File mp3GreetingFile = File.createTempFile(contentFilename2, "", context.getDir("voicemail-data", Context.MODE_PRIVATE));
			fullFilePath = mp3GreetingFile.getAbsolutePath();
			return fullFilePath;
		} catch (IOException e) {
			throw new RuntimeException("unable to create temp file", e);
		}
	}

	@Override
	public List<Voicemail> listVoicemails(boolean syncFlag, SortOrder sortOrder) {
		// Reads only the local store and passes the boolean as the read-state selector; the native
		// provider is never consulted.
		return this.store.getLocalStore().getVoicemailsByReadState(syncFlag, sortOrder);
	}

	@Override
	public void requestActivation() {
		logger.debug("requestServiceActivation()");
		// When the factory has no sender, the request is dropped with a warning and is neither
		// queued nor retried. requestDeactivation and requestServiceStatus2 behave the same way.
		MessageSender sender = store.getMessageSender();
		if (sender != null) {
			sender.sendActivationRequest();
		} else {
			logger.warn("Unable to request service activation, message sender is null!");
		}
	}

	@Override
	public String getGreetingPath(GreetingData gd) {

		return this.store.getGreetingStore().getPath(gd);
	}

	@Override
	public void importNativeVoicemails() throws IOException {

		// Both lists are read once up front, so records added during the import are not seen.
		List<Voicemail> listLocalVoicemail = store.getLocalStore().getAll();

		List<Voicemail> listNativeVoicemail = store.getNativeStore().getAll();

		// Returns without doing anything unless both lists are non-null and non-empty; for
		// example, 3 native and 0 local voicemails import nothing.
		if(listNativeVoicemail != null && listLocalVoicemail != null){
			if(!(listNativeVoicemail.size() > 0 && listLocalVoicemail.size() > 0)){

				return;
			}
		}else{

			return;
		}

		// Native URIs are only collected in the loop and deleted afterwards. An exception for any
		// entry therefore leaves every native voicemail in place, while local rows handled earlier
		// keep their new files and content.
		List<Uri> listOfNativeVoicemailToDelete = new ArrayList<Uri>();
		for(int i=0; i<listNativeVoicemail.size(); ++i){

			byte[] content = null;
			try {
				content = store.getNativeStore().readContent(
						listNativeVoicemail.get(i).getUri(),
						50000);
			} catch (FileNotFoundException e) {
				throw e;
			}
			// A null read aborts the whole import with an IOException that names the native URI.
			if (content == null) {
				throw new IOException("failed get content from native voicemail, uri="+listNativeVoicemail.get(i).getUri());
			}

			// A native voicemail with no local record of equal providerData aborts the import in
			// the else branch below.
			Voicemail localVoicemail = findEquivalentVoicemail(listLocalVoicemail, listNativeVoicemail.get(i));

			if(localVoicemail != null){
				//attach temp file will update the value of voicemail impl in local store
				Voicemail vm = this.attachTempFile(localVoicemail.getUri(), localVoicemail);
				// If attaching the file did not update exactly one row, no content is written and
				// this native entry is not queued for deletion.
				if (vm != null) {
					//write data in voicemail file
					store.getLocalStore().writeContent(localVoicemail.getUri(),
							content,
							localVoicemail.getMimeType());

					// The queued URI is the native URI stored on the local record, read from the
					// copy made before attachTempFile, not the URI of the native list entry
					// itself.
					listOfNativeVoicemailToDelete.add(localVoicemail.getNativeUri());
				}

			}else{
				//throw error
				throw new IOException(
						"Cant find equivalent local voicemail, native voicemail = "+listNativeVoicemail.get(i));
			}
		}

		// batchDelete runs only when at least one voicemail was imported.
		if(listOfNativeVoicemailToDelete.size() > 0){

			//delete native voicemails
			store.getNativeStore().batchDelete(listOfNativeVoicemailToDelete);
		}
	}

	@Override
	public void requestDeactivation() {
		logger.debug("requestServiceDeactivation()");
		MessageSender sender = store.getMessageSender();
		if (sender != null) {
			sender.sendDeactivationRequest();
		} else {
			logger.warn("Unable to request service deactivation, message sender is null!");
		}
	}

	@Override
	public int markAsImportant(Uri uri, Voicemail imputVoicemail)throws IOException {

		if(imputVoicemail.isImportant()){
			logger.debug("markAsImportantLocalVoicemail() : voicemail important");
		}else{
			logger.debug("markAsImportantLocalVoicemail() : voicemail not important");
		}

		//mark voicemail as important
		//update local voicemail
		int numOfRowUpdated = store.getLocalStore().markAsImportant2(uri, imputVoicemail);
		logger.debug("markAsImportantLocalVoicemail() : row updated = "+numOfRowUpdated);

		// Exactly one updated row is required. Zero (an unknown URI) or several both throw before
		// any sync is requested.
		if (numOfRowUpdated != 1) {
			throw new IOException("Failed updating local voicemail, numOfRowUpdated="
					+ numOfRowUpdated + ", voicemail=" + imputVoicemail);
		}

		// Only a count of one reaches this check, so every successful call requests a sync.
		if (numOfRowUpdated > 0) {
			logger.debug("markAsImportantLocalVoicemail : sync");
			StoreFactory.getInstance().getSyncScheduler().requestSync(SyncType.LOCAL_SYNCHRONIZATION);
		}

		return numOfRowUpdated;
	}

	@Override
	public void deleteAllVoicemails() {

		// Deletes native voicemails one URI at a time and then local ones, with no activation-mode
		// check. Per-row results are ignored and no sync is requested afterwards.
		List<Voicemail> listOfNativeVoicemailToDelete = store.getNativeStore().getAll();
		if(listOfNativeVoicemailToDelete != null){
			if (listOfNativeVoicemailToDelete.size() > 0) {
				for (Voicemail v : listOfNativeVoicemailToDelete) {
					store.getNativeStore().delete(v.getUri());
				}
			}
		}

		// The local list is fetched after native deletion has finished, so it reflects the local
		// store at that point.
		List<Voicemail> listOfLocalVoicemailToDelete = store.getLocalStore().getAll();
		if(listOfLocalVoicemailToDelete != null){
			if (listOfLocalVoicemailToDelete.size() > 0) {
				for (Voicemail v : listOfLocalVoicemailToDelete) {
					store.getLocalStore().delete(v.getUri());
				}
			}
		}
	}

	@Override
	public void wipeGreetingsData() {

		// Removes stored greeting paths, then clears the greeting state store through the callback
		// from NoOpCallbacks, so no result is passed back to the caller.
		logger.debug("wipeGreetingsData()");

		//delete greeting path
		store.getGreetingStore().deletePaths();

		//reset to default greeting remote state
		store.getGreetingStateStore().clear(NoOpCallbacks.getNoOpCallback());
	}

	@Override
	public Account getServiceStatus() {

		// getTotalVoicemailCount, getUnreadVoicemailCount, the max-duration getters and checkState
		// all treat a null account as having no account.
		Account account = store.getAccountManager().getAccountInfo();

		return account;
	}

	@Override
	public boolean updateProviderInfo(OmtpProviderInfo info) {

		return store.getProviderStore().update(info);
	}

	@Override
	public String getSettingsString() {

		return store.getSettings().getVoicemailAddress();
	}


	@Override
	public List<Account> listServiceStatuses() {

		List<Account> listConnectedUser =  store.getAccountManager().getAccounts();

		return listConnectedUser;
	}

	@Override
	public ActivationMode getSyncMode() {

		// markAsRead and deleteVoicemail read the mode on every call, so a change made through
		// setSyncMode applies from their next call.
		return store.getSettings().getManagementMode();
	}

	@Override
	public void setSettingsString(String newString) {
		store.getSettings().setVoicemailAddress(newString);
	}

	@Override
	public void close() {

	   // Closes the whole StoreFactory; receivers are not unregistered here, so
	   // unregisterReceivers is a separate step.
	   store.close();
	}



	@Override
	public int markAsRead(Uri uri, Voicemail imputVoicemail) throws IOException {
		// Marks the local row as read, then in NATIVE_AND_LOCAL mode also sets read on the native
		// voicemail whose providerData matches.
		ActivationMode mode = getSyncMode();

		int nbRowsUpdated = -1;

		logger.debug("markAsReadLocalVoicemail() : mode = "+mode.toString());

		//update local voicemail as read
		nbRowsUpdated = store.getLocalStore().markAsRead(uri, imputVoicemail);

		logger.debug("markAsReadLocalVoicemail() : nb rows updated = "+nbRowsUpdated);

		// The local update must touch exactly one row before the native provider is touched at
		// all.
		if(nbRowsUpdated != 1){
			throw new IOException(
					"markAsReadLocalVoicemail() : Failed updating local voicemail, numOfRowUpdated="
							+ nbRowsUpdated + ", voicemail=" + imputVoicemail);
		}

		if(mode == ActivationMode.NATIVE_AND_LOCAL){
			//check voicemail in nativeStore

			List<Voicemail> listFromNativeStore = store.getNativeStore().getAll();

			// A null or empty native list skips native work silently. A non-empty list with no
			// match throws instead, after the local row is already marked read.
			if(listFromNativeStore != null){
				if (listFromNativeStore.size() > 0) {
					Voicemail v = findEquivalentVoicemail(listFromNativeStore, imputVoicemail);

					if(v != null){
						//voicemail find in native store
						//update the voicemail

						nbRowsUpdated = store.getNativeStore().updateVoicemail(v.getUri(), VoicemailImpl.toBuilder(v).setRead(true).build());

						if(nbRowsUpdated != 1){
							throw new IOException("markAsReadLocalVoicemail() : Failed updating native voicemail, numOfRowUpdated="
											+ nbRowsUpdated + ", voicemail=" + v);
						}

					}else{
						//throw error
						throw new IOException("markAsReadLocalVoicemail() : Cant find native equivalent voicemail to mark as read");

					}
				}
			}
		}

		// Every path reaching this point has nbRowsUpdated equal to one, so each success requests
		// a local sync.
		if (nbRowsUpdated > 0) {
			logger.debug("markAsReadLocalVoicemail() : sync");
			StoreFactory.getInstance().getSyncScheduler().requestSync(SyncType.LOCAL_SYNCHRONIZATION);
		}

		logger.debug("markAsReadLocalVoicemail() : updated (R) rows = "+nbRowsUpdated);
		return nbRowsUpdated;
	}

	@Override
	public int getTotalVoicemailCount() {

		// The count comes from the cached account rather than from the stores, and is 0 when no
		// account exists; getUnreadVoicemailCount works the same way.
		int totalVoicemailCount = 0;

		Account account = getServiceStatus();

		if(account != null){
			totalVoicemailCount = account.getTotalCount();
		}

		return totalVoicemailCount;
	}

	@Override
	public void requestServiceStatus2() {

		logger.debug("requestServiceStatus()");
		MessageSender sender = store.getMessageSender();
		if (sender != null) {
			sender.sendStatusRequest();
		} else {
			logger.warn("Unable to request service status, message sender is null!");
		}

	}

	@Override
	public int getUnreadVoicemailCount() {

		int unreadVoicemailCount = 0;

		Account serviceStatus = getServiceStatus();

		if(serviceStatus != null){
			unreadVoicemailCount = serviceStatus.getUnreadCount();
		}

		return unreadVoicemailCount;
	}

	@Override
	public void unregisterReceivers() {

		logger.debug("unregisterReceivers()");

		// Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. This must therefore follow registerReceivers and run at most once per
		// registration.
		this.context.unregisterReceiver(nativeProviderReceiver);

		this.context.unregisterReceiver(smsStatusReceiver);

		this.context.unregisterReceiver(smsReceiver);

		this.context.unregisterReceiver(fetchReceiver);

	}

	@Override
	public int updateVoicemail(Uri voicemailUri, Voicemail voicemail) throws IOException {

		// Writes to the local store only; the native provider is not updated in any mode.
		int numOfRowUpdated = store.getLocalStore().update(voicemailUri, voicemail);

		if (numOfRowUpdated != 1) {
			throw new IOException("Failed updating local voicemail, numOfRowUpdated="
							+ numOfRowUpdated + ", voicemail=" + voicemail);
		}

		if (numOfRowUpdated > 0) {
			StoreFactory.getInstance().getSyncScheduler().requestSync(SyncType.LOCAL_SYNCHRONIZATION);
		}

		return numOfRowUpdated;
	}

	@Override
	public void requestNutClose() {

		logger.debug("requestCloseNutAsync()");
		store.getNutManager().closeAsync();
	}

	@Override
	public long getGreetingLength(GreetingData gd) {

		return this.store.getGreetingStore().getLength(gd);
	}

	@Override
	public int deleteVoicemail(Voicemail voicemailToDelete) throws IOException {

		// Returns -1 when nothing is deleted: for null input, a file-scheme URI, or a mode that is
		// neither NATIVE_AND_LOCAL nor LOCAL_ONLY. In those cases no sync is requested. A
		// successful delete returns 1.
		ActivationMode mode = getSyncMode();

		int numOfRowDeleted = -1;

		//proceed deletion of a voicemail

		if (voicemailToDelete != null) {
			logger.debug("deleteSingleLocalVoicemail() : voicemail uri = "+voicemailToDelete.getUri());
			// A voicemail whose URI scheme is file, compared case-insensitively, is left alone
			// with only a log line.
			if(!voicemailToDelete.getUri().getScheme().equalsIgnoreCase("file")){

				logger.debug("deleteSingleLocalVoicemail() : proceed deletion of "+voicemailToDelete.getUri());

				//1 - delete voicemail in native voicemail provider
				if(mode == ActivationMode.NATIVE_AND_LOCAL){

					//delete native part
					if (voicemailToDelete.getNativeUri() != null) {
						// In this mode the native entry is removed first and its row count is
						// ignored; the private data file is not deleted in this branch.
						store.getNativeStore().delete(voicemailToDelete.getNativeUri());
					}

					//delete local part
					numOfRowDeleted = store.getLocalStore().delete(voicemailToDelete.getUri());

					if(numOfRowDeleted != 1){
						throw new IOException(
								"Failed deleting local voicemail, numOfRowDeleted="
										+ numOfRowDeleted + ", url="+ voicemailToDelete.getUri());
					}
				}else if(mode == ActivationMode.LOCAL_ONLY){

					//delete from local voicemail provider
					//delete local part
					numOfRowDeleted = store.getLocalStore().delete(voicemailToDelete.getUri());

					if(numOfRowDeleted != 1){
						throw new IOException(
								"Failed deleting local voicemail, numOfRowDeleted="
										+ numOfRowDeleted + ", url="+ voicemailToDelete.getUri());
					}

					// Only LOCAL_ONLY removes the private audio file, after its row is gone, and a
					// failed file delete is ignored.
					deleteFile(voicemailToDelete.getData());
				}

				if(numOfRowDeleted > 0){
					//request a local synchronization
					StoreFactory.getInstance().getSyncScheduler().requestSync(SyncType.LOCAL_SYNCHRONIZATION);
				}
			}else{
				logger.debug("deleteSingleLocalVoicemail() : cancel deletion of "+voicemailToDelete.getUri());
			}
		}

		return numOfRowDeleted;
	}

	@Override
	public void exportLocalVoicemails() throws IOException {

		// For each local voicemail, the loop inserts a native copy, rewrites it, copies the audio
		// from the private file into native storage, deletes that file, then points the local row
		// at the new native URI.
		List<Voicemail> voicemailList = this.store.getLocalStore().getAll();

		if (voicemailList != null) {
			// An empty or null list returns without touching the native provider.
			if (!(voicemailList.size() > 0)) {
				// Voicemail list is null or empty
				return;
			}
		} else {
			// Voicemail list is null or empty
			return;
		}

		for (int i = 0; i < voicemailList.size(); ++i) {
			// The inserted copy has its native URI cleared.
			VoicemailImpl nativeVoicemail = VoicemailImpl
					.toBuilder(voicemailList.get(i)).setNativeUri(null).build();

			// put voicemail in native storage
			Uri returnUri = this.store.getNativeStore().insert(nativeVoicemail);

			// Any failure throws at once. Voicemails exported in earlier iterations stay exported,
			// and the current one can be left half done, for example inserted natively but without
			// content.
			if (returnUri == null) {
				// insert operation failed
				throw new IOException("Unable to insert voicemail, nativeUri="
						+ returnUri);
			}

			// A second copy, with its local URI set to null, is written over the native row just
			// inserted.
			VoicemailImpl updatedVoicemail = VoicemailImpl.toBuilder(voicemailList.get(i))
					.setUri(null)
					.build();

			int nbRowUpdated = this.store.getNativeStore().updateVoicemail(returnUri, updatedVoicemail);

			if (nbRowUpdated != 1) {
				// native update operation failed
				throw new IOException("Unable to update native voicemail="
						+ updatedVoicemail);
			}

			// get data from app private file
			byte[] content = null;
			try {
				// Content is read before the private file is deleted below, and that order is
				// required because the file is gone afterwards.
				content = this.store.getLocalStore().readContent(
						voicemailList.get(i).getUri(),
						50000);
			} catch (FileNotFoundException e) {
				throw e;
			}
			if (content == null) {
				throw new IOException("failed get content from native voicemail, uri="+voicemailList.get(i).getUri());
			}

			// write data in the native store URL obj
			String mimeType = voicemailList.get(i).getMimeType();
			// Writes the audio under the new native URI, using the local record's MIME type.
			this.store.getNativeStore().writeContent(returnUri, content, mimeType);

			// delete app private file
			this.deleteFile(voicemailList.get(i).getData());

			// The local row stays but now holds the native URI and an empty data path, so it no
			// longer refers to the deleted file.
			VoicemailImpl localVoicemail = VoicemailImpl.toBuilder(voicemailList.get(i))
					.setNativeUri(returnUri)
					.setData("")
					.build();


			nbRowUpdated = this.store.getLocalStore().update(voicemailList.get(i).getUri(), localVoicemail);

			// The local rewrite must also affect exactly one row; by this point the private file
			// has already been deleted.
			if (nbRowUpdated != 1) {
				throw new IOException("Unable to update native voicemail="
						+ updatedVoicemail);
			}
		}
	}

	@Override
	public void triggerGreetingsSync(Set<SyncItem> outgoingGreetings) {

		//triggers a synchronization of greetings
		logger.info("triggerGreetingsSynchronization()");
		// Passes the given greeting set unchanged to the sync scheduler.
		store.getSyncScheduler().requestGreetingsSync(outgoingGreetings);
	}

	@Override
	public void triggerFullSync() {
		logger.debug("triggerFullSynchronization()");

		// Applies markAsRead again to every local voicemail already flagged as read and ignores
		// each result, then requests a FULL_SYNCHRONIZATION.
		List<Voicemail> voicemailList = store.getLocalStore().getAll();
		for (Voicemail v : voicemailList) {
			if(v.isRead()){
				// The Voicemail is not new, we must mark it as such
				store.getLocalStore().markAsRead(v.getUri(), v);
			}
		}

		//request remote update
		store.getSyncScheduler().requestSync(SyncType.FULL_SYNCHRONIZATION);
	}

	/**
	 * Must run before unregisterReceivers. A MalformedMimeTypeException is only printed, and
	 * registration goes on with the filter that was built.
	 */
	@Override
	public void registerReceivers() {

		logger.debug("registerReceivers()");

		// One provider-change receiver is registered twice below, once per filter, so it receives
		// voicemail change broadcasts for both the directory type and the item type.
		this.nativeProviderReceiver = new NativeVoicemailProviderChangeReceiver();

		IntentFilter filter = new IntentFilter(
				Intent.ACTION_PROVIDER_CHANGED);
		// A null port leaves the authority matching on host only.
		filter.addDataAuthority("com.android.voicemail", null);
		try {
			filter.addDataType("vnd.android.cursor.dir/voicemails");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			e.printStackTrace();
		}
		// Matching needs the content scheme in addition to the type and authority.
		filter.addDataScheme("content");

		IntentFilter filterGreetings = new IntentFilter(
				Intent.ACTION_PROVIDER_CHANGED);
		filterGreetings.addDataAuthority("com.android.voicemail", null);
		try {
			filterGreetings.addDataType("vnd.android.cursor.item/voicemail");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			e.printStackTrace();
		}
		filterGreetings.addDataScheme("content");

		this.context.registerReceiver(nativeProviderReceiver, filter);
		this.context.registerReceiver(nativeProviderReceiver, filterGreetings);

		//register smsStatusReceiver

		this.smsStatusReceiver = new OmtpSmsSentMessageStatusReceiver();
		IntentFilter smsStatusReceiverFilter = new IntentFilter("com.orange.labs.uk.omtp.action.SMS_SENT_STATUS");
		this.context.registerReceiver(smsStatusReceiver, smsStatusReceiverFilter);

		//register smsReceiver

		this.smsReceiver = new OmtpSmsReceiver();
		// Data SMS broadcasts carry an sms scheme, which this filter requires.
		IntentFilter smsReceiverFilter = new IntentFilter("android.intent.action.DATA_SMS_RECEIVED");
		smsReceiverFilter.addDataScheme("sms");

		this.context.registerReceiver(smsReceiver, smsReceiverFilter);

		this.fetchReceiver = new OmtpFetchReceiver();

		// fetchReceiver is registered three times: two fetch actions for items of the platform
		// voicemail authority, the same actions for the local provider authority, and a greeting
		// fetch action with no data constraints.
		IntentFilter fetchFilter = new IntentFilter();
		fetchFilter.addAction("com.orange.labs.uk.omtp.VOICEMAIL_FETCH");
		fetchFilter.addAction("android.intent.action.FETCH_VOICEMAIL");
		fetchFilter.addDataAuthority("com.android.voicemail", null);
		try {
			fetchFilter.addDataType("vnd.android.cursor.item/voicemail");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			e.printStackTrace();
		}
		fetchFilter.addDataScheme("content");

		IntentFilter fetchFilter2 = new IntentFilter();
		fetchFilter2.addAction("com.orange.labs.uk.omtp.VOICEMAIL_FETCH");
		fetchFilter2.addAction("android.intent.action.FETCH_VOICEMAIL");
		fetchFilter2.addDataAuthority("com.orange.labs.uk.omtp.provider.local", null);
		try {
			fetchFilter2.addDataType("vnd.android.cursor.item/com.orange.labs.uk.omtp.provider.local");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			e.printStackTrace();
		}
		fetchFilter2.addDataScheme("content");

		// The greeting filter has an action only, so it matches intents that carry no data.
		IntentFilter fetchFilterGreetings = new IntentFilter("com.orange.labs.uk.omtp.GREETING_FETCH");

		this.context.registerReceiver(fetchReceiver, fetchFilter);
		this.context.registerReceiver(fetchReceiver, fetchFilter2);
		this.context.registerReceiver(fetchReceiver, fetchFilterGreetings);

	}

	@Override
	public OmtpProviderInfo getProviderInfo() {

		return store.getProviderStore().getProviderInfo();
	}

	@Override
	public void wipeVoicemailData() {

		// Greeting data is left alone here and is cleared by wipeGreetingsData.
		logger.debug("wipeVoicemailData()");

		//delete account data
		store.getAccountManager().clear();

		//delete voicemail list
		store.getVoicemailListStore().clear(NoOpCallbacks.getNoOpCallback());

		//delete full sync info
		store.getFullSyncStore().clear(NoOpCallbacks.getNoOpCallback());
	}

	@Override
	public int deleteVoicemails(List<Voicemail> listOfVoicemailToDelete) throws IOException {

		// Sums the deleteVoicemail results, so a skipped entry adds -1; for example, one deleted
		// and one file-scheme voicemail sum to 0. The first IOException stops the loop, and
		// earlier deletions remain done.
		int numOfRowDeleted = 0;
		for (Voicemail v : listOfVoicemailToDelete) {
			numOfRowDeleted += deleteVoicemail(v);
		}

		return numOfRowDeleted;
	}

	@Override
	public GreetingData getGreetingData() {

		return this.store.getGreetingStore().getCurrentGreeting();
	}

	@Override
	public boolean updateProviderList(ArrayList<OmtpProviderInfo> list) {

		return store.getProviderStore().updateList(list);
	}

	@Override
	public boolean setGreeting(GreetingData outGoingGreeting) {
		this.store.getGreetingManager().setGreeting(outGoingGreeting);
		return false;
	}
	
	@Override
	public void setSyncMode(ActivationMode activationMode) {

		this.store.getSettings().setManagementMode(activationMode);
	}

	@Override
	public List<Voicemail> queryVoicemails(SortOrder sortOrder) {
		// Unlike listVoicemails, returns every local voicemail with no read-state filter, ordered
		// by date.
		return this.store.getLocalStore().getAllSortedByDate(sortOrder);
	}

	@Override
	public void init() {
		logger.debug("init()");
		// Requests a writable database once, so it is opened here rather than inside a later store
		// call.
		store.getDatabase().getWritableDatabase();
	}

	@Override
	public boolean removeProvider(OmtpProviderInfo info) {

		return store.getProviderStore().remove(info);
	}

	@Override
	public void resetGreeting(GreetingData greetingData) {
		logger.debug("resetGreeting() : " + greetingData);
		// Deletes only the stored path for this greeting; the greeting state store is left as it
		// is.
		store.getGreetingStore().deletePath(greetingData);
	}

	@Override
	public void checkState() {
		// Sends a status request only when no account is cached, and does nothing when one exists.
		if (getServiceStatus() == null) {
			logger.debug("checkState() : no account, status requested");
			requestServiceStatus2();
		}
	}

	@Override
	public int archive(Uri uri, Voicemail voicemail) throws IOException {

		// No sync is requested after archiving, unlike updateVoicemail.
		int numOfRowUpdated = store.getLocalStore().archive(uri, voicemail);

		if (numOfRowUpdated != 1) {
			throw new IOException("Failed archiving local voicemail, numOfRowUpdated="
					+ numOfRowUpdated + ", voicemail=" + voicemail);
		}

		return numOfRowUpdated;
	}

	@Override
	public int getNormalMaxDuration() {
		Account account = getServiceStatus();
		// Returns 0 when there is no account; getVoiceSignatureMaxDuration does the same.
		return account != null ? account.getMaxGreetingLength() : 0;
	}

	@Override
	public int getVoiceSignatureMaxDuration() {
		Account account = getServiceStatus();
		return account != null ? account.getMaxVoiceSignatureLength() : 0;
	}
}
