/*
 * Backs a RecyclerView that splits one voicemail list into a new section, an archive header and an
 * archived section, with notice rows when a section is empty, and wires each row to playback,
 * contact, call, SMS, delete, favourite and archive actions. Layout hinges on newCount and
 * archivedCount, which countVoicemails recomputes in getItemCount, getItemViewType and
 * toAdapterPosition. onBindViewHolder and toggleSelection map positions back to list indexes from
 * those counts. Contact names resolve off the UI thread: binding queues numbers, QueryThread fills
 * contactCache, and uiHandler redraws when a lookup changed. Playback state is shared with the
 * player through the PlayerListener callbacks.
 */
package com.orange.vvm.activities.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.voicemail.control.VoicemailStore;
import app.voicemail.utils.PermissionUtils;
import vvm.client.lib.omtp.core.store.StoreFactory;

import com.orange.labs.uk.omtp.voicemail.Voicemail;
import com.orange.labs.uk.omtp.voicemail.VoicemailImpl;
import com.orange.vvm.OrangeVoicemailApplication;
import com.orange.vvm.R;
import com.orange.vvm.activities.dialogs.VoicemailListCallbacks;
import com.orange.vvm.activities.fragments.VoicemailsListFragment;
import com.orange.vvm.contact.Contact;
import com.orange.vvm.dependency.DependencyResolver;
import com.orange.vvm.settings.SourceSettings;
import com.orange.vvm.util.Logger2;
import com.orange.vvm.util.TimeFormat;
import com.orange.vvm.util.VersionedLruCache;
import com.orange.vvm.util.VoicemailComparator;
import com.orange.vvm.util.VoicemailFileUtils;
import com.orange.vvm.util.VoicemailUtils;
import com.orange.vvm.voicemail.media.PlayerListener;
import com.orange.vvm.voicemail.media.VoicemailPlayer;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class VoicemailAdapter extends RecyclerView.Adapter<VoicemailAdapter.VoicemailViewHolder>
        implements PlayerListener {

    private final static Logger2 LOG = Logger2.forClass(VoicemailAdapter.class);

    /**
     * Ordering reused by every re-sort, so the list order after any change depends only on this
     * comparator.
     */
    private final VoicemailComparator comparator;
    /**
     * Numbers waiting for a contact lookup; the list is also the monitor the query thread waits
     * on, so every access is synchronized on it.
     */
    private final LinkedList<PendingLookup> pendingLookups;
    private final View rootView;
    /**
     * The caller's list itself, sorted in place; every list index in this class refers to it,
     * while adapter positions also count the notice and header rows.
     */
    private final List<Voicemail> voicemails;
    /**
     * Contact per phone number, capped at 100 entries; a placeholder holding only the number is
     * stored on first sight so later binds do not start another lookup.
     */
    private final VersionedLruCache<String, Contact> contactCache;
    private final VoicemailListCallbacks listener;
    private final PlayerListener playerCallbacks;
    /**
     * Selected rows keyed by list index, not adapter position; unselected keys are deleted rather
     * than set to false, so its size equals the selection count.
     */
    private final SparseBooleanArray selectedPositions;
    private final VoicemailStore voicemailStore;
    private final SourceSettings settings;
    private final VoicemailsListFragment fragment;
    /**
     * Must be an Activity, because the dialog and permission calls cast it.
     */
    final Context context;
    /**
     * Package-private so DeleteConfirmListener can pause it when the playing voicemail is deleted.
     */
    final VoicemailPlayer player;
    /**
     * Holder currently showing the playing voicemail; the player callbacks change its icons and
     * seek bar directly rather than through a rebind.
     */
    private VoicemailViewHolder playingHolder;
    /**
     * Set by the archive button just before the permission check; grantedStoragePermission reads
     * both, so it must not run before an archive click.
     */
    private VoicemailViewHolder archivingHolder;
    private Voicemail archivingVoicemail;
    private QueryThread queryThread;
    /**
     * -1 means nothing has been played; package-private so the delete confirmation can compare
     * against it.
     */
    long playingId = -1L;
    /**
     * True between onPlaybackStarted and onPlaybackStopped; binding and the seek bar read it for
     * every row, not only the playing one.
     */
    private boolean isPlaying = false;
    private boolean selectionMode = false;
    /**
     * Not-archived and confirmed-archived totals; they go stale after the list changes until
     * countVoicemails runs again.
     */
    private int newCount;
    private int archivedCount;

    /**
     * Input of the last archive name dialog, read only when that dialog is confirmed.
     */
    private EditText nameInput;

    /**
     * Sorts the given list in place and counts its sections before anything reads them. The same
     * listener serves as action callbacks, player callbacks and source of the shared player, so it
     * must already hold its player when the adapter is built.
     */
    public VoicemailAdapter(VoicemailsListFragment fragment,
                            View rootView, List<Voicemail> voicemails, int staleQueryTime, VoicemailsListFragment listener) {
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.voicemails = voicemails;
        this.comparator = new VoicemailComparator();
        Collections.sort(voicemails, comparator);
        countVoicemails();
        this.rootView = rootView;
        contactCache = VersionedLruCache.withMaxSize(100);
        pendingLookups = new LinkedList<>();
        this.listener = listener;
        playerCallbacks = listener;
        selectedPositions = new SparseBooleanArray();
        DependencyResolver dependencyResolver = DependencyResolver.getInstance();
        settings = dependencyResolver.getNetworkClient();
        voicemailStore = dependencyResolver.getPreferenceStore();
        player = listener.getPlayer();
    }

    /**
     * Wraps a row button's action. The selection mode is read at click time: when it is on, the
     * click goes to onVoicemailAction with the row view and a null voicemail and contact instead
     * of running the wrapped action.
     */
    private class SelectionAwareClickListener implements View.OnClickListener {

        private final View.OnClickListener delegate;
        private final View holderView;

        public SelectionAwareClickListener(View.OnClickListener listener, View holderView) {
            delegate = listener;
            this.holderView = holderView;
        }

        @Override
        public void onClick(View view) {
            if (selectionMode) {
                listener.onVoicemailAction(holderView, null, null);
            } else {
                delegate.onClick(view);
            }
        }
    }

    /**
     * A pending contact name lookup. These requests are kept in a list and a
     * background thread works to fulfill the requests.
     */
    private static final class PendingLookup {

        public final String name;

        public PendingLookup(String name) {
            this.name = name;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (!(obj instanceof PendingLookup))
                return false;
            PendingLookup other = (PendingLookup) obj;
            return name.equals(other.name);
        }
    }

    /**
     * Picks the row title in this order: the archive name of a confirmed-archived voicemail when
     * it is non-empty, then the contact's display name, then the bare number. A null voicemail
     * skips the archive check. The image and its spoken description follow whether the contact was
     * resolved.
     */
    public static void bindContact(Contact contactInfo, TextView nameView,
                                   ImageView contactImage, Context context, Voicemail voicemail) {

        if (voicemail != null && voicemail.isArchivedConfirmed() && voicemail.hasArchiveName()
                && !voicemail.getArchiveName().isEmpty()) {
            nameView.setText(voicemail.getArchiveName());
        } else {
            String displayName = contactInfo.getDisplayName();
            if (displayName != null) {
                nameView.setText(displayName);
            } else {
                nameView.setText(contactInfo.getNumber());
            }
        }

        // Resolved contacts show their photo through the image loader, or the default avatar
        // without one; unresolved numbers get the add-contact icon and its matching description.
        if (contactInfo.isResolved()) {
            if (contactInfo.getPhotoUri() != null) {
                ImageLoader.getInstance().displayImage(contactInfo.getPhotoUri(), contactImage,
                        VoicemailUtils.createContactImageOptions(true));
                contactImage.setContentDescription(context
                        .getString(R.string.contact_button_cd));
            } else {
                contactImage.setImageResource(R.drawable.ic_default_contact);
                contactImage.setContentDescription(context
                        .getString(R.string.contact_button_cd));
            }
        } else {
            contactImage.setImageResource(R.drawable.ic_add_new_contact);
            contactImage.setContentDescription(context
                    .getString(R.string.contact_button_create_cd));
        }
    }

    /**
     * Looks up every child view once per inflated row. Header and notice layouts share this class,
     * so fields missing from those layouts stay null; binding returns early for those holders and
     * null-checks the progress bar, archive, seek and delete views.
     */
    public static class VoicemailViewHolder extends RecyclerView.ViewHolder {

        public CheckBox checkBox;
        public TextView contactName;
        public ImageView contactImage;
        public TextView dateText;
        public TextView transcriptionText;
        public ImageButton callButton;
        public ImageButton smsButton;
        public ImageButton deleteButton;
        public ImageButton archiveButton;
        public TextView durationText;
        public ImageView playButton;
        public ProgressBar progressBar;
        public ImageView favoriteButton;
        public SeekBar seekBar;

        public VoicemailViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.delete_checkbox);
            contactName = itemView.findViewById(R.id.contact_name);
            contactImage = itemView.findViewById(R.id.contact_image);
            dateText = itemView.findViewById(R.id.voicemail_date);
            transcriptionText = itemView.findViewById(R.id.voicemail_transcription_summary);
            callButton = itemView.findViewById(R.id.call_button);
            smsButton = itemView.findViewById(R.id.send_sms_button);
            deleteButton = itemView.findViewById(R.id.remove_btn);
            archiveButton = itemView.findViewById(R.id.archive_btn);
            durationText = itemView.findViewById(R.id.voicemail_duration);
            playButton = itemView.findViewById(R.id.play_button);
            progressBar = itemView.findViewById(R.id.progress_bar);
            favoriteButton = itemView.findViewById(R.id.add_favorite_button_vml);
            seekBar = itemView.findViewById(R.id.seekbar_vm_inlist);
        }
    }

    /**
     * The subclasses only tag which layout a holder came from; binding picks its behaviour with
     * instanceof, and only this type gets favourite, call, SMS, delete, archive, seek bar and
     * duration wiring.
     */
    private static class VoicemailItemHolder extends VoicemailViewHolder {
        public VoicemailItemHolder(View itemView) {
            super(itemView);
        }
    }

    private static class ArchivedItemHolder extends VoicemailViewHolder {
        public ArchivedItemHolder(View itemView) {
            super(itemView);
        }
    }

    private static class ArchiveHeaderHolder extends VoicemailViewHolder {
        public ArchiveHeaderHolder(View itemView) {
            super(itemView);
        }
    }

    private static class NoVoicemailHolder extends VoicemailViewHolder {
        public NoVoicemailHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Joins the archive name, an underscore, the voicemail time as yyyyMMdd_HHmm in the default
     * time zone, and the .amr extension. Returns null if formatting throws, and the caller passes
     * that result straight on.
     */
    private String buildFileName(String vmName, Voicemail vm) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(vmName);
        Timestamp timestamp = new Timestamp(vm.getTimestamp());
        DateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmm");
        try {
            buffer.append("_").append(formatter.format(timestamp)).append(".amr");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return buffer.toString();
    }

    /**
     * Reads the voicemail and contact from the tags set at the end of onBindViewHolder. Switching
     * to another voicemail first calls onPlaybackStopped so the previous row drops its playing
     * icons, then the holder and id are recorded before the fragment is asked to act on the click.
     */
    private void playVoicemail(VoicemailViewHolder holder, View v) {
        Voicemail vm = (Voicemail) holder.itemView.getTag(R.string.voicemail);
        Contact contactInfo = (Contact) holder.itemView.getTag(R.string.contact);
        if (vm.getId() != playingId) {
            playerCallbacks.onPlaybackStopped();
        }
        playingHolder = holder;
        playingId = vm.getId();
        listener.onVoicemailAction(v, vm, contactInfo);
    }

    /**
     * Queues a number once and wakes a waiting query thread. Only a first cache miss passes
     * startIfNecessary; a stale entry just waits for a thread that is already running or started
     * later.
     */
    protected void enqueueContactLookup(String number, boolean startIfNecessary) {
        PendingLookup request = new PendingLookup(number);
        synchronized (pendingLookups) {
            if (!pendingLookups.contains(request)) {
                pendingLookups.add(request);
                pendingLookups.notifyAll();
            }
        }

        if (startIfNecessary) {
            startQueryThread();
        }
    }

    /**
     * Looks the number up with the localized hidden-number label as the fallback name. A null
     * result returns false and leaves the cache untouched. Otherwise the cache entry is replaced
     * and the method reports a change when there was no earlier entry, the earlier one was
     * resolved, or the new contact differs from it.
     */
    private boolean resolveContact(String number) {
        String name = context.getString(R.string.name_hidden_number);
        Contact contactInfo = Contact.lookup(context, number, name);

        if (contactInfo == null)
            return false;

        boolean changed = false;
        Contact existingInfo = contactCache.get(number);
        changed |= existingInfo == null || existingInfo.isResolved() || !contactInfo.equals(existingInfo);
        contactCache.put(number, contactInfo);
        return changed;
    }

    private void requestArchivePermission() {
        PermissionUtils.requestPermissions((Activity) context, VoicemailsListFragment.STORAGE_PERMISSIONS, 4);
    }


    /**
     * Must follow an archive click, since it reads archivingHolder and archivingVoicemail. The
     * dialog is prefilled with the row's displayed name; confirming it builds the archived copy,
     * saves it to the store, copies the audio to a file named from the typed name, and may show an
     * info dialog.
     */
    public void grantedStoragePermission() {

        // Ask for the archive name in an edit text dialog
        nameInput = VoicemailUtils.showEditTextDialog((Activity) context, archivingHolder.contactName.getText().toString(), R.string.cancel, R.string.archive_button_cd, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed name is XML-escaped before use, so it is the escaped text that ends up
                // in the archive name and the file name.
                String vmName = VoicemailUtils.escapeXml(nameInput.getText().toString());
                LOG.info("grantedStoragePermission() : name = " + vmName);
                Voicemail vm = archiveById(archivingVoicemail.getId(), vmName);

                // If there is a voicemail, we start archiving it
                if (vm != null) {

                    try {
                        VoicemailFileUtils fileUtils;

                        // Mark the voicemail as archived in the store
                        voicemailStore.archive(vm.getUri(), vm);
                        // Only the archived copy carries the name; archiveById leaves the list
                        // entry itself unchanged.
                        String vmFileName = buildFileName(vmName, vm);
                        LOG.info("grantedStoragePermission() : vm name = " + vmFileName);

                        // Generate vm path
                        fileUtils = VoicemailFileUtils.getInstance(context);
                        String destinationFilePath = fileUtils.generateVoicemailFilePathByName(vmFileName);
                        LOG.info("grantedStoragePermission() : destination path = " + destinationFilePath);

                        LOG.info("grantedStoragePermission() : uri = " + vm.getUri());
                        LOG.info("grantedStoragePermission() : media uri = " + vm.getPlaybackUri());

                        // Save the vm file and show an info dialog if it is enabled
                        VoicemailUtils.saveFile(context, vm.getPlaybackUri(), destinationFilePath, vmFileName);
                        // The info dialog appears only while the setting is on; its OK button
                        // scrolls toward the end of the list, where the archived section sits.
                        if (settings.isShowArchivedMessageAlert()) {
                            VoicemailUtils.showArchiveMessageInfoDialog((Activity) context, settings, R.string.ok,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (listener != null)
                                                listener.getRecyclerView().smoothScrollToPosition(getItemCount());
                                        }
                                    }, null);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, null);
        // These run as soon as the dialog has been shown, not after the user confirms it.
        markMissingContentAsFailed();
        voicemailStore.triggerFullSync(); // Request a sync
    }

    // Builds an archived copy of the voicemail; the list itself keeps the original entry
    public Voicemail archiveById(long id, String vmName) {
        // Returns null when the id is unknown. The caller must persist the returned copy itself,
        // as grantedStoragePermission does through voicemailStore.archive.
        Voicemail voicemail = findById(id);
        Voicemail archivedVM = null;
        if (voicemail != null) {
            int count = 0;
            count = voicemails.indexOf(voicemail);
            if (count == -1) {
                LOG.warn("markAsArchivedById() : Bad voicemail id. Abort");
                return archivedVM;
            }

            LOG.info("markAsArchivedById() : archive name = " + vmName);
            archivedVM = VoicemailImpl.toBuilder(voicemail).setArchived(true).setArchiveName(vmName).build();
            Collections.sort(voicemails, comparator);

            notifyDataSetChanged();

        } else
            LOG.error("markAsArchivedById() : voicemail = " + voicemail);

        return archivedVM;
    }

    /**
     * Builds a copy with the important flag flipped from its confirmed state, swaps it into the
     * list, re-sorts and redraws everything. Returns that copy so the caller can write it to the
     * store, or null when the id is not in the list.
     */
    public Voicemail toggleImportantById(long id) {
        Voicemail voicemail = findById(id);
        Voicemail favoriteVm = null;
        if (voicemail != null) {
            int count = voicemails.indexOf(voicemail);

            if (count == -1) {
                LOG.warn("markAsImportantById() : bad voicemail id. Abort");
                return favoriteVm;
            }

            if (voicemail.isImportantConfirmed()) {
                LOG.info("markAsImportantById() : important -> not important");
                favoriteVm = VoicemailImpl.toBuilder(voicemail).setImportant(false).build();
            } else {
                LOG.info("markAsImportantById() : not important -> important");
                favoriteVm = VoicemailImpl.toBuilder(voicemail).setImportant(true).build();
            }

            // Removing and inserting at the same index replaces the entry in place; the sort that
            // follows may then move it.
            voicemails.remove(count);
            voicemails.add(count, favoriteVm);

            Collections.sort(voicemails, comparator);

            notifyDataSetChanged();
        } else {
            LOG.error("markAsImportantById() : voicemail = " + voicemail);
        }

        return favoriteVm;
    }

    /**
     * Replaces the entry with a read copy and re-sorts, since read state may change where the
     * comparator places it.
     */
    public void markAsReadById(long id) {
        Voicemail voicemail = findById(id);
        if (voicemail != null) {
            int count = 0;
            count = voicemails.indexOf(voicemail);
            if (count == -1) {
                LOG.warn("Bad voicemail id. Abort");
                return;
            }

            voicemails.set(count, VoicemailImpl.toBuilder(voicemail).setRead(true).build());

            Collections.sort(voicemails, comparator);

            notifyDataSetChanged();
        } else {
            LOG.error("markAsReadById: voicemail = " + voicemail);
        }
    }

    /**
     * Synchronized with stopQueryThread, so at most one lookup thread is live. It runs at minimum
     * priority so lookups yield to the UI.
     */
    private synchronized void startQueryThread() {
        if (queryThread != null) {
            return;
        }
        queryThread = new QueryThread();
        queryThread.setPriority(Thread.MIN_PRIORITY);
        queryThread.start();
    }


    @Override
    public void onBindViewHolder(final VoicemailViewHolder holder, int position) {

        // Header and notice rows have no voicemail behind them and nothing to bind.
        if (holder instanceof ArchiveHeaderHolder || holder instanceof NoVoicemailHolder)
            return;

        // Map the adapter position to the index in the voicemail list, skipping the
        // notice and header rows
        int trueIndex;

        // With 2 new and 3 archived voicemails, position 3 maps to index 2. With no new ones,
        // position 2 maps to index 0. The counts come from the last countVoicemails, which
        // getItemCount and getItemViewType run. The mapping only lines up if the list holds the
        // new voicemails before the archived ones.
        if (newCount == 0 && archivedCount > 0) {
            trueIndex = position - 2;
        } else if (archivedCount > 0 && position >= newCount) {
            trueIndex = position - 1;
        } else {
            trueIndex = position;
        }

        final Voicemail voicemail = voicemails.get(trueIndex);
        final String number = voicemail.getNumber();

        VersionedLruCache.VersionedValue<Contact> cachedContactInfo = contactCache
                .getEntry(number);

        // Without contact permission no lookup is queued and the row shows only the number.
        if (PermissionUtils.hasPermissions(context, VoicemailsListFragment.CONTACT_PERMISSIONS)) {

            // The placeholder goes into the cache on first sight, but this bind still draws from
            // the null entry read above; the real name arrives once the query thread triggers a
            // refresh.
            if (cachedContactInfo == null) {
                contactCache.put(number, new Contact(number));
                enqueueContactLookup(number, true);
            } else if (cachedContactInfo.isStale()) {
                enqueueContactLookup(number, false);
            }
        }

        Contact contactInfo = (cachedContactInfo != null && cachedContactInfo.getValue() != null) ?
                cachedContactInfo.getValue() : new Contact(voicemail.getNumber());

        bindContact(contactInfo, holder.contactName, holder.contactImage, context, voicemail);

        // Bold by default. The read styling further down switches it to normal, but that styling
        // is skipped while the row shows the download spinner.
        holder.contactName.setTypeface(Typeface.DEFAULT_BOLD);

        // The contact id is captured now, so the image opens the contact that was resolved when
        // the row was bound.
        if (contactInfo.isResolved()) {
            final String contactId = contactInfo.getContactId();
            holder.contactImage
                    .setOnClickListener(new SelectionAwareClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    OrangeVoicemailApplication.getEventBus().logEvent(context, "click_contact_show_list", null);
                                    Contact.showQuickContact(context, rootView, contactId);
                                }
                            }, holder.itemView));
        } else {
            holder.contactImage
                    .setOnClickListener(new SelectionAwareClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    OrangeVoicemailApplication.getEventBus().logEvent(context, "click_contact_add_list", null);
                                    Contact.addContact(context, number);
                                }
                            }, holder.itemView));
        }

        if (holder instanceof VoicemailItemHolder) {
            holder.favoriteButton.setOnClickListener(new SelectionAwareClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Icon and spoken text are picked from the favourite state captured at bind
                    // time, before the toggle below runs.
                    String s;
                    if (voicemail.isImportantConfirmed()) {
                        holder.favoriteButton.setImageResource(R.drawable.ic_add_favorite_on_orange);
                        s = context.getString(R.string.mark_as_not_favorite_button_cd);
                        LOG.info("VoicemailAdapter.onClick() : favorite voicemail");
                    } else {
                        holder.favoriteButton.setImageResource(R.drawable.ic_add_favorite_off_detailed_black);
                        s = context.getString(R.string.mark_as_favorite_button_cd);
                        LOG.info("VoicemailAdapter.onClick() : not favorite voicemail");
                    }
                    holder.favoriteButton.setContentDescription(s);

                    // The list is updated first, then the store. If the store throws, toggling
                    // again restores the list entry to its earlier state.
                    Voicemail favoriteAndAnRead = toggleImportantById(voicemail.getId());

                    if (favoriteAndAnRead != null) {
                        try {
                            voicemailStore.markAsImportant(favoriteAndAnRead.getUri(), favoriteAndAnRead);
                        } catch (IOException e) {
                            e.printStackTrace();
                            toggleImportantById(voicemail.getId());
                        }
                    }

                    // The captured state still holds the pre-toggle value, so an important
                    // voicemail logs the favourite-off event.
                    if (voicemail.isImportantConfirmed()) {
                        OrangeVoicemailApplication.getEventBus().logEvent(context, "click_favorite_off_list", null);
                    } else {
                        OrangeVoicemailApplication.getEventBus().logEvent(context, "click_favorite_on_list", null);
                    }
                }
            }, holder.itemView));

            holder.callButton.setOnClickListener(new SelectionAwareClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrangeVoicemailApplication.getEventBus().logEvent(context, "click_phone_list", null);
                            Contact.dial(context, number);
                        }
                    }, holder.itemView));

            holder.smsButton.setOnClickListener(new SelectionAwareClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrangeVoicemailApplication.getEventBus().logEvent(context, "click_sms_list", null);
                            Contact.sendSms(context, number);
                        }
                    }, holder.itemView));

            holder.deleteButton.setOnClickListener(new SelectionAwareClickListener(
                    new DeleteClickListener(this, voicemail),
                    holder.itemView));

            holder.archiveButton.setOnClickListener(new SelectionAwareClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            archivingHolder = holder;
                            archivingVoicemail = voicemail;

                            OrangeVoicemailApplication.getEventBus().logEvent(context, "click_archive_list", null);
                            if (!PermissionUtils.hasPermissions(context, VoicemailsListFragment.STORAGE_PERMISSIONS))
                                requestArchivePermission();
                            else
                                grantedStoragePermission();
                        }
                    },
                    holder.itemView));

            holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Stop playing
                    if (voicemail.getId() == playingId) {
                        // Dragging pauses only the row that is playing, and only while playback is
                        // running.
                        if (isPlaying) {
                            player.togglePlayPause();

                            OrangeVoicemailApplication.getEventBus().logEvent(context, "click_seekbar_list", null);
                        }
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Continue from the 'ratio'
                    if (voicemail.getId() == playingId) {
                        // Resumes only when this row's playback was paused, for example by the
                        // drag start above. Progress 30 of max 100 gives a ratio of 0.3, and the
                        // player seeks to that fraction before resuming.
                        if (!isPlaying) {

                            float absProgress = 1.0f * seekBar.getProgress();
                            float absMax = 1.0f * seekBar.getMax();
                            float ratio = absProgress / absMax;
                            player.seekToFraction(ratio);
                            player.togglePlayPause();
                        }
                    }
                }
            });


            // Duration
            holder.durationText.setVisibility((View.VISIBLE));
            // The clock text is shown, while the spoken description gives minutes and seconds
            // after a localized prefix.
            holder.durationText.setText(TimeFormat.formatClock(voicemail.getDuration()));
            holder.durationText.setContentDescription(context.getString(R.string.duration_cd) + TimeFormat.formatMinutesSeconds(voicemail.getDuration()));
            // Buttons enabled status

            LOG.info("onBindViewHolder() : ---------------------------------------------------");
            LOG.info("onBindViewHolder() : vm = " + voicemail.getNumber());
            LOG.info("onBindViewHolder() : duration = " + voicemail.getDuration());
            LOG.info("onBindViewHolder() : content = " + voicemail.hasContent());
            LOG.info("onBindViewHolder() : content = " + voicemail.hasContent());
            LOG.info("onBindViewHolder() : failed = " + voicemail.isDownloadFailed());


            // Button icons follow the row state in this order: playing this voicemail; playable,
            // with a positive duration and content; content with a negative duration; then no
            // content, split into failed and still downloading. A voicemail with content and zero
            // duration falls through to the failed or downloading branch.
            if (isPlaying && voicemail.getId() == playingId) { //PLAYING
                LOG.info("onBindViewHolder() : IS PLAYING. id = " + voicemail.getNumber() + " #1");
                holder.callButton.setImageResource(R.drawable.ic_call_orange);
                holder.smsButton.setImageResource(R.drawable.ic_chat_orange);
                holder.deleteButton.setImageResource(R.drawable.ic_delete_orange);
                holder.archiveButton.setImageResource(R.drawable.ic_save_orange);

            } else if (voicemail.getDuration() > 0 && voicemail.hasContent()) { // OK
                LOG.info("onBindViewHolder() : OK. id = " + voicemail.getNumber() + " #2");
                holder.callButton.setImageResource(R.drawable.ic_call_black);
                holder.smsButton.setImageResource(R.drawable.ic_chat_black);
                holder.deleteButton.setImageResource(R.drawable.ic_delete_black);
                holder.archiveButton.setImageResource(R.drawable.ic_save_black);
            } else if (voicemail.getDuration() != 0 && voicemail.hasContent()) { // NO DURATION
                // For example, a duration of -1 with content lands here, while a positive duration
                // would already have taken the playable branch.
                if (voicemail.getDuration() < 0) {
                    LOG.info("onBindViewHolder() : NO DURATION. id = " + voicemail.getNumber() + " #5");
                    LOG.info("onBindViewHolder() : mark as downloaded failed " + voicemail.getNumber());
                    // A negative duration with content is treated as a failed download. Binding
                    // this row writes that to the local store and clears the stored content, so
                    // the next sync fetches the audio again; it repeats on every rebind.
                    StoreFactory.getInstance().getLocalStore().markAsDownloadFailed(voicemail.getUri(), voicemail);
                    StoreFactory.getInstance().getLocalStore().clearContent(voicemail.getUri());
                    holder.durationText.setVisibility(View.VISIBLE);
                    holder.durationText.setText(R.string.reload);
                    holder.durationText.setContentDescription(context.getString(R.string.downloading_cd));
                    holder.callButton.setImageResource(R.drawable.ic_call_selector);
                    holder.smsButton.setImageResource(R.drawable.ic_chat_black);
                    holder.deleteButton.setImageResource(R.drawable.ic_delete_black);
                } else {
                    LOG.info("voicemail = " + voicemail);
                }
            } else {
                // Failed rows swap the duration for a reload label; the play button becomes a
                // reload icon further down.
                if (voicemail.isDownloadFailed()) { // DOWNLOAD FAILED
                    LOG.info("onBindViewHolder() : DOWNLOAD FAILED. id = " + voicemail.getNumber() + " #3");
                    holder.durationText.setVisibility(View.VISIBLE);
                    holder.durationText.setText(R.string.reload);
                    holder.durationText.setContentDescription(context.getString(R.string.downloading_cd));
                } else {
                    LOG.info("onBindViewHolder() : DOWNLOADING. id = " + voicemail.getNumber() + " #4");
                    // The shared downloading flag makes the fetching banner appear once, for the
                    // first downloading row bound, rather than once for every row.
                    if (!settings.isDownloadingVoicemail()) {
                        settings.setDownloadingVoicemail(true);
                        holder.durationText.setVisibility(View.INVISIBLE);
                        // Show the fetching banner at this moment
                        fragment.showInfoBanner(R.string.fetching_voicemail, true, "tag_dont_track",
                                R.string.close, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        fragment.hideConnectivityError();
                                    }
                                });
                    }
                }
                // Failed and downloading rows share these icons.
                holder.callButton.setImageResource(R.drawable.ic_call_selector);
                holder.smsButton.setImageResource(R.drawable.ic_chat_black);
                holder.deleteButton.setImageResource(R.drawable.ic_delete_black);
                holder.archiveButton.setImageResource(R.drawable.ic_save_black);
            }
            // Set solid colors or transparency
            if (voicemail.isRead()) {// read
                // Read rows dim their buttons only while nothing at all is playing; isPlaying
                // covers every row, not only this one.
                if (!isPlaying) {
                    holder.callButton.setAlpha(0.6f);
                    holder.smsButton.setAlpha(0.6f);
                    holder.deleteButton.setAlpha(0.6f);
                    holder.archiveButton.setAlpha(0.6f);
                }
                holder.durationText.setTextColor(ContextCompat.getColor(context, R.color.grey_for_text));
                holder.durationText.setAlpha(0.7f);
                holder.favoriteButton.setAlpha(0.6f);

                holder.transcriptionText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                holder.transcriptionText.setAlpha(0.7f);
                holder.transcriptionText.setTextColor(ContextCompat.getColor(context, R.color.grey_for_text));


            } else {// unread
                // Unread rows get a combined spoken description built from the name, date and
                // transcription views as they stand at this point in the bind.
                String talkback = context.getString(R.string.un_read_cd) + ", "
                        + holder.contactName.getText() + ", " + holder.dateText.getText() + ", , " + holder.transcriptionText.getText();
                holder.itemView.setContentDescription(talkback);

                holder.callButton.setAlpha(1.0f);
                holder.smsButton.setAlpha(1.0f);
                holder.deleteButton.setAlpha(1.0f);
                holder.archiveButton.setAlpha(1.0f);

                holder.durationText.setTextColor(ContextCompat.getColor(context, R.color.main_orange));
                holder.durationText.setAlpha(1.0f);
                holder.favoriteButton.setAlpha(1.0f);
                holder.transcriptionText.setAlpha(1.0f);
                holder.transcriptionText.setTextColor(ContextCompat.getColor(context, R.color.otb_black));
            }

            // The transcription shows only when the setting allows it and the text is non-empty;
            // otherwise the view is removed from the layout.
            if (settings.isMessageTextToBeDisplayed() && voicemail.getTranscription() != null && !voicemail.getTranscription().isEmpty()) {
                holder.transcriptionText.setVisibility(View.VISIBLE);
                holder.transcriptionText.setText(voicemail.getTranscription());
            } else {
                holder.transcriptionText.setVisibility(View.GONE);
            }

            // The important state overrides the favourite alpha set by the read styling above.
            if (voicemail.isImportantConfirmed()) {
                holder.favoriteButton.setImageResource(R.drawable.ic_add_favorite_on_orange);
                holder.favoriteButton.setAlpha(1.0f);
                String s = context.getString(R.string.mark_as_not_favorite_button_cd);
                holder.favoriteButton.setContentDescription(s);
            } else {
                holder.favoriteButton.setImageResource(R.drawable.ic_add_favorite_off_black);
                if (!voicemail.isRead()) {
                    String s = context.getString(R.string.mark_as_favorite_button_cd);
                    holder.favoriteButton.setContentDescription(s);
                }
            }
        }

        // Wired for every voicemail row, archived ones included.
        holder.playButton.setOnClickListener(new SelectionAwareClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {

                        // Only playable voicemails start playback. A failed voicemail without
                        // content instead clears the download flags, resets both retry counters to
                        // zero and asks for a full sync.
                        if (voicemail != null && voicemail.getDuration() > 0 && voicemail.hasContent()) {
                            holder.playButton.clearAnimation();
                            holder.playButton.setImageResource(R.drawable.ic_play_read);

                            if (holder instanceof VoicemailItemHolder) {
                                holder.callButton.setImageResource(R.drawable.ic_call_selector);
                                holder.smsButton.setImageResource(R.drawable.ic_chat_black);
                            }

                            playVoicemail(holder, view);

                        } else if (!voicemail.hasContent() && voicemail.isDownloadFailed()) {
                            // Reset the failed state and request a new sync
                            markMissingContentAsFailed();
                            settings.setServerSyncAttempts(0);
                            settings.setServerActivateAttempts(0);
                            DependencyResolver.getInstance().getPreferenceStore().triggerFullSync();
                            OrangeVoicemailApplication.getEventBus().logEvent(context, "click_reload", null);
                        }

                        // The play button event is logged whichever branch ran, even when neither
                        // did.
                        OrangeVoicemailApplication.getEventBus().logEventById(context, R.id.play_button, null);
                    }
                }, holder.itemView));

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playVoicemail(holder, view);
            }
        });
        final Contact currentContact = contactInfo;
        // The handler reads the voicemail from the row tag at click time rather than from this
        // bind, so a recycled row acts on whatever it was last bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Voicemail vm = (Voicemail) holder.itemView.getTag(R.string.voicemail);
                // Rows that are neither playable nor failed are taken to be downloading and get
                // the fetching banner.
                if (selectionMode) {
                    listener.onVoicemailAction(holder.itemView, vm, null);
                } else if (vm != null && vm.getDuration() > 0 && vm.hasContent()) {
                    playVoicemail(holder, view);
                    OrangeVoicemailApplication.getEventBus().logEvent(context, "click_voicemail", null);
                } else if (vm != null && !vm.hasContent() && vm.isDownloadFailed()) {
                    fragment.showInfoBanner(R.string.reload_toast, false, null, R.string.close, null);
                } else {
                    if (currentContact.getDisplayName() == null) {
                        currentContact.getNumber();
                    }
                    // Show the fetching banner
                    fragment.showInfoBanner(R.string.fetching_toast, true, null, R.string.close, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            fragment.hideConnectivityError();
                        }
                    });
                    OrangeVoicemailApplication.getEventBus().logEvent(context, "click_voicemail_not_downloaded", null);
                }
            }
        });

        // Returning true consumes the long press, so the normal click handler does not also fire.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Voicemail vm = (Voicemail) view.getTag(R.string.voicemail);
                listener.onVoicemailClick(view, vm);
                return true;
            }
        });

        // Keep a reference to the holder of the playing voicemail
        if (voicemail.getId() == playingId) {
            // Row views are recycled, so the playing voicemail may now sit in another holder;
            // re-pointing playingHolder keeps progress and icon callbacks on the visible row.
            playingHolder = holder;
        }

        // A timestamp of 0 leaves the date blank. Other times get relative wording within a week
        // and an absolute date beyond that.
        if (voicemail.getTimestamp() != 0) {
            CharSequence relativeDate = DateUtils.getRelativeDateTimeString(
                    context, voicemail.getTimestamp(),
                    DateUtils.SECOND_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0);

            // Every apostrophe is stripped from the formatted date before it is shown.
            relativeDate = relativeDate.toString().replaceAll("'", "");
            holder.dateText.setText(relativeDate);
        } else {
            holder.dateText.setText("");
        }

        // The play button follows the same state order as the icons above: pause while playing,
        // play when playable, reload for a negative duration or a failed download, and the spinner
        // otherwise.
        if (isPlaying && voicemail.getId() == playingId) {
            holder.playButton.setImageResource(R.drawable.ic_pause_read_orange);
        } else if (voicemail.getDuration() > 0 && voicemail.hasContent()) {

            if (holder.progressBar != null) {
                holder.progressBar.setVisibility(View.GONE);
            }
            holder.playButton.setImageResource(R.drawable.ic_play_read);
            holder.playButton.setVisibility(View.VISIBLE);
            LOG.info("onBindViewHolder() : OK. id = " + voicemail.getNumber() + " #7");
        } else if (voicemail.getDuration() != 0 && voicemail.hasContent()) { // NO DURATION
            // When we need to reload the voicemail
            if (voicemail.getDuration() < 0) {
                // Only negative durations reach this branch, since a zero duration fails the
                // condition above.
                if (holder.progressBar != null) {
                    holder.progressBar.setVisibility(View.GONE);
                }
                holder.playButton.setImageResource(R.drawable.reload2);
                holder.playButton.setVisibility(View.VISIBLE);
                LOG.info("onBindViewHolder() : NO DURATION. id = " + voicemail.getNumber() + " #10");
            }
        } else if (voicemail.isDownloadFailed()) { // DOWNLOAD FAILED
            if (holder.progressBar != null) {
                holder.progressBar.setVisibility(View.GONE);
            }

            holder.playButton.setImageResource(R.drawable.reload2);
            holder.playButton.setVisibility(View.VISIBLE);

            LOG.info("onBindViewHolder() : DOWNLOAD FAILED. id = " + voicemail.getNumber() + " #8");
        } else { // DOWNLOADING

            // The spinner's visibility set here drives the enabled states below.
            holder.playButton.setVisibility(View.GONE);
            if (holder.progressBar != null) {
                holder.progressBar.setVisibility(View.VISIBLE);
            }

            LOG.info("onBindViewHolder() : DOWNLOADING. id = " + voicemail.getNumber() + " #9");
        }


        // Handle duration clickable states
        if (holder.progressBar != null && holder.progressBar.getVisibility() == View.VISIBLE) {
            // While downloading, archive, seek and delete are dimmed and disabled, and the read
            // and unread styling below is skipped.
            if (holder.archiveButton != null) {
                holder.archiveButton.setAlpha(0.6f);
                holder.archiveButton.setEnabled(false);
            }

            if (holder.seekBar != null) {
                holder.seekBar.setAlpha(0.6f);
                holder.seekBar.setEnabled(false);
            }

            if (holder.deleteButton != null) {
                holder.deleteButton.setAlpha(0.6f);
                holder.deleteButton.setEnabled(false);
            }

            LOG.info("onBindViewHolder() : PROGRESS BAR. OK. id = " + voicemail.getNumber() + " #11");
        } else {
            // A failed download with no content gets the same lock. Any other row re-enables the
            // three controls, since a recycled holder may still carry a disabled state.
            if (voicemail.isDownloadFailed() && !voicemail.hasContent()) {
                if (holder.archiveButton != null) {
                    holder.archiveButton.setAlpha(0.6f);
                    holder.archiveButton.setEnabled(false);
                }

                if (holder.seekBar != null) {
                    holder.seekBar.setAlpha(0.6f);
                    holder.seekBar.setEnabled(false);
                }

                if (holder.deleteButton != null) {
                    holder.deleteButton.setAlpha(0.6f);
                    holder.deleteButton.setEnabled(false);
                }

                LOG.info("onBindViewHolder() : NO PROGRESS BAR. DOWNLOAD FAILED. id = " + voicemail.getNumber() + " #12");
            } else {
                if (holder.archiveButton != null)
                    holder.archiveButton.setEnabled(true);

                if (holder.seekBar != null)
                    holder.seekBar.setEnabled(true);

                if (holder.deleteButton != null)
                    holder.deleteButton.setEnabled(true);

                LOG.info("onBindViewHolder() : NO PROGRESS BAR. id = " + voicemail.getNumber() + " #13");
            }

            if (voicemail.isRead()) {

                holder.contactName.setTypeface(Typeface.DEFAULT);
                holder.dateText.setTypeface(Typeface.DEFAULT);

                holder.contactName.setAlpha(0.7f);
                holder.contactName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                // Confirmed-archived rows keep their archive and delete alpha whether read or not.
                if (!voicemail.isArchivedConfirmed())
                    if (holder.archiveButton != null && holder.deleteButton != null) {
                        holder.archiveButton.setAlpha(0.6f);
                        holder.deleteButton.setAlpha(0.6f);
                    }

                holder.dateText.setAlpha(0.6f);
                holder.contactImage.setAlpha(0.6f);
                holder.playButton.setColorFilter(ContextCompat.getColor(context, R.color.main_orange));
                holder.dateText.setAlpha(0.7f);
                holder.dateText.setTextColor(ContextCompat.getColor(context, R.color.grey_for_text));
            } else {
                holder.playButton.setImageResource(R.drawable.ic_play_unread);
                holder.contactName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                holder.dateText.setTypeface(Typeface.DEFAULT_BOLD);
                if (!voicemail.isArchivedConfirmed())
                    if (holder.archiveButton != null && holder.deleteButton != null) {
                        holder.archiveButton.setAlpha(1.0f);
                        holder.deleteButton.setAlpha(1.0f);
                    }

                holder.contactName.setAlpha(1.0f);
                holder.dateText.setAlpha(1.0f);
                holder.playButton.setColorFilter(ContextCompat.getColor(context, R.color.main_orange));
                holder.dateText.setAlpha(1.0f);
                holder.dateText.setTextColor(ContextCompat.getColor(context, R.color.grey_for_text));
            }
        }

        // Checkbox visibility and clickable states follow the selection mode
        if (selectionMode) {
            // In selection mode the checkbox shows but is not clickable, so a tap on it reaches
            // the row's click handler, which routes it to the selection callback.
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setClickable(false);
            holder.playButton.setClickable(false);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setClickable(true);
            holder.playButton.setClickable(true);
        }

        // Checked and activated state are looked up by list index, the same key toggleSelection
        // and selectAll use.
        holder.itemView.setActivated(selectedPositions.get(trueIndex, false));
        holder.checkBox.setChecked(selectedPositions.get(trueIndex, false));

        // Set the tag for the voicemail object
        holder.itemView.setTag(R.string.voicemail, voicemail);

        // Set the tag for the contact info object
        holder.itemView.setTag(R.string.contact, contactInfo);
    }

    /**
     * The view type number selects the layout; both notice types use NoVoicemailHolder, which
     * binding skips.
     */
    @Override
    public VoicemailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Starting the lookup thread is deferred 300 ms through uiHandler. Several holders may
        // queue this message, but startQueryThread ignores any request after the first.
        if (queryThread == null) {
            uiHandler.sendEmptyMessageDelayed(MESSAGE_START_QUERY_THREAD, 300);
        }

        if (viewType == VOICEMAIL_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.voicemail_item, parent, false);

            return new VoicemailItemHolder(view);
        } else if (viewType == VOICEMAIL_ARCHIVED_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.voicemail_archived_item, parent, false);

            return new ArchivedItemHolder(view);
        } else if (viewType == VOICEMAIL_ARCHIVED_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.voicemail_archived_header,
                    parent, false);

            return new ArchiveHeaderHolder(view);
        } else if (viewType == NO_NEW_VOICEMAILS_AND_NOT_ARCHIVED_VOICEMAILS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.voicemail_archived_no_voicemail,
                    parent, false);

            return new NoVoicemailHolder(view);
        } else if (viewType == NO_NEW_VOICEMAIL_BUT_ARCHIVE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.voicemail_no_voicemail_but_archive,
                    parent, false);

            return new NoVoicemailHolder(view);
        } else {
            return new VoicemailViewHolder(null);
        }

    }

    /**
     * The same number serves as list index and as the position passed to notifyItemInserted.
     */
    public void addVoicemail(Voicemail vm, int position) {
        voicemails.add(position, vm);
        notifyItemInserted(position);
    }

    /**
     * Clears every selection and redraws all rows so their checkboxes and activated state reset.
     */
    public void clearSelection() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    public void sortVoicemails() {
        Collections.sort(voicemails, comparator);
        notifyDataSetChanged();
    }

    /**
     * For each voicemail without content it stores a copy with the download-failed flag set to
     * false and notifies that list index. Only set is used during the walk, so the list's size
     * never changes under the iterator.
     */
    public void markMissingContentAsFailed() {
        Iterator<Voicemail> it = voicemails.iterator();

        while (it.hasNext()) {
            Voicemail vm = it.next();

            int count;

            if (!vm.hasContent()) {
                LOG.info("forceDownload() : vm " + vm.getNumber() + " no content. Failed = " + vm.isDownloadFailed() + ". Mark as Failed");

                count = voicemails.indexOf(vm);

                vm = VoicemailImpl.toBuilder(vm).setDownloadFailed(false).build();

                voicemails.set(count, vm);
                notifyItemChanged(count);
            } else {
                LOG.info("forceDownload() : vm " + vm.getNumber() + " has content. Failed = " + vm.isDownloadFailed());
            }
        }
    }

    /**
     * Converts the list index to an adapter position so the header and notice rows are counted.
     */
    public void notifyChangedById(long voicemailId) {
        Voicemail voicemail = findById(voicemailId);
        int position = voicemails.indexOf(voicemail);
        notifyItemChanged(toAdapterPosition(position));
    }

    /**
     * Recounts first, so the result reflects the list as it stands now. With 2 new and 3 archived
     * voicemails, index 2 becomes position 3. With none new and 2 archived, index 0 becomes
     * position 2.
     */
    private int toAdapterPosition(int index) {
        countVoicemails();
        if (newCount == 0 && archivedCount > 0) {
            return index + 2;
        } else if (archivedCount > 0 && index >= newCount) {
            return index + 1;
        }
        return index;
    }

    /**
     * Flags each voicemail without content as download-failed, so its row shows the reload state
     * on the next bind.
     */
    public void refreshVoicemailsWithoutContent() {
        Iterator<Voicemail> it = voicemails.iterator();

        while (it.hasNext()) {
            Voicemail vm = it.next();

            int count;

            if (!vm.hasContent()) {
                LOG.info("refreshVoicemailWithoutContent() : vm " + vm.getNumber() + " no content. Failed = " + vm.isDownloadFailed() + ". Mark as FAILED");
                count = voicemails.indexOf(vm);

                vm = VoicemailImpl.toBuilder(vm).setDownloadFailed(true).build();

                voicemails.set(count, vm);
                notifyItemChanged(count);
            } else {
                LOG.info("refreshVoicemailWithoutContent() : vm " + vm.getNumber() + " has content. Failed = " + vm.isDownloadFailed());
            }
        }
    }

    /**
     * The removal is not notified once the list becomes empty.
     */
    public void removeAt(int position) {
        voicemails.remove(position);

        if (!voicemails.isEmpty()) {
            notifyItemRemoved(position);
        }
    }

    /**
     * Removes the voicemail with that id from the list; an unknown id only logs.
     */
    public void removeById(long voicemailId) {
        Voicemail voicemail = findById(voicemailId);
        if (voicemail != null) {
            int count = 0;
            count = voicemails.indexOf(voicemail);
            if (count == -1) {
                LOG.warn("removeById() : bad voicemail id. Abort");
                return;
            }
            // The adapter position is computed before the removal, because removing the voicemail
            // changes the counts it is derived from.
            int position = toAdapterPosition(count);
            voicemails.remove(count);
            if (voicemails.isEmpty()) {
                LOG.warn("removeById() : empty items");
            } else {
                LOG.warn("removeById() : notify");
                notifyItemRemoved(position);
            }
        } else {
            LOG.error("removeById() : voicemail = " + voicemail);
        }
    }

    /**
     * Drops any pending delayed start, so a start scheduled earlier cannot revive the thread. The
     * stop flag ends the loop, and the interrupt cuts short a wait in progress.
     */
    public synchronized void stopQueryThread() {
        uiHandler.removeMessages(MESSAGE_START_QUERY_THREAD);

        if (queryThread != null) {
            queryThread.requestStop();
            queryThread.interrupt();
            queryThread = null;
        }
    }

    public void clearVoicemails() {
        voicemails.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; changes made through it bypass the adapter's
     * notifications.
     */
    public List<Voicemail> getVoicemails() {
        return voicemails;
    }

    public long getPlayingId() {
        return playingId;
    }

    /**
     * Returns the list index of the playing voicemail, or 0 when none matches, which cannot be
     * told apart from the first voicemail.
     */
    public int getPlayingPosition() {
        // Find the row with this id and make it play
        for (int i = 0; i < voicemails.size(); ++i) {
            if (voicemails.get(i).getId() == playingId) {
                return i;
            }
        }
        return 0;
    }

    public Voicemail getVoicemailAt(int position) {
        return voicemails.get(position);
    }

    /**
     * Linear scan that returns the first voicemail with the id, or null.
     */
    public Voicemail findById(long id) {
        Voicemail match = null;

        for (int i = 0; i < voicemails.size(); i++) {
            Voicemail currentVoicemail = voicemails.get(i);

            if (currentVoicemail.getId() == id) {
                match = currentVoicemail;

                break;
            }
        }

        return match;
    }

    public int getVoicemailCount() {
        return voicemails.size();
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    /**
     * SparseBooleanArray keeps its keys in ascending order, so the selected list indexes come back
     * sorted.
     */
    public List<Integer> getSelectedPositions() {
        int selectedCount = selectedPositions.size();
        List<Integer> positions = new ArrayList<>(selectedCount);

        for (int index = 0; index < selectedCount; ++index) {
            positions.add(selectedPositions.keyAt(index));
        }

        return positions;
    }

    /**
     * Schedules the start of the contact lookup thread if it is not running yet.
     */
    public synchronized void ensureQueryThread() {
        if (queryThread == null) {
            uiHandler.sendEmptyMessageDelayed(MESSAGE_START_QUERY_THREAD, 300);
        }
    }

    /**
     * Marks every list index as selected, then redraws all rows.
     */
    public void selectAll() {
        selectedPositions.clear();
        if (getVoicemails().size() > 0) {
            for (Voicemail vm : getVoicemails()) {
                selectedPositions.put(voicemails.indexOf(vm), true);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        countVoicemails();
        // Total incoming messages always, and archive section as well if there are archived messages
        int incomingMessages = newCount;

        // With 3 new and none archived the count is 5: three rows, the header and the no-archived
        // row. With none new and 2 archived it is 4: notice, header and two rows. With 2 new and 3
        // archived it is 6. An empty list shows no rows at all.
        if (incomingMessages == 0 && archivedCount == 0) {
            return 0;
        } else if (incomingMessages == 0 && archivedCount > 0) { // There are no new messages but there are archived ones.
            return archivedCount + 2; // Plus title and no voicemail notification
        } else if (archivedCount == 0) {// Total count are only new messages
            return incomingMessages + 2;
        } else {            // Total items = We have new and archived, so sum.
            return incomingMessages + archivedCount + 1; // new + header + archived
        }
    }

    /**
     * Determine the view type to create. Without new voicemails but with archived ones, position 0
     * is the "no new voicemail" notice, position 1 the archive header and the rest are archived
     * voicemails. Otherwise the new voicemails come first, then the archive header, then either the
     * archived voicemails or, when there are none, the "no archived voicemail" row.
     *
     * @param position adapter position
     * @return type of item to display
     */
    @Override
    public int getItemViewType(int position) {

        // Example with 2 new and 3 archived voicemails: positions 0 and 1 are new items, 2 is the
        // header, and 3 to 5 are archived items. With 3 new and none archived, position 3 is the
        // header and position 4 is the no-archived row.
        countVoicemails();

        if (newCount == 0 && archivedCount > 0 && position == 0) {
            return NO_NEW_VOICEMAIL_BUT_ARCHIVE;
        } else if (newCount == 0 && archivedCount > 0 && position == 1) {
            return VOICEMAIL_ARCHIVED_TYPE;
        } else if (newCount == 0 && archivedCount > 0 && position > 1) {
            return VOICEMAIL_ARCHIVED_ITEM;
        } else if (archivedCount == 0) {

            if (position < newCount) {
                return VOICEMAIL_ITEM;
            } else if (position == newCount) {
                return VOICEMAIL_ARCHIVED_TYPE;
            } else {
                return NO_NEW_VOICEMAILS_AND_NOT_ARCHIVED_VOICEMAILS;
            }
        } else {
            if (position < newCount) {
                return VOICEMAIL_ITEM;
            } else if (position == newCount) {
                return VOICEMAIL_ARCHIVED_TYPE;
            } else {
                return VOICEMAIL_ARCHIVED_ITEM;
            }
        }

    }

    /**
     * Redraws every row so checkbox visibility and clickability follow the new mode.
     */
    public void setSelectionMode(boolean on) {
        selectionMode = on;
        notifyDataSetChanged();
    }

    /**
     * Only records the id; no row is redrawn.
     */
    public void setPlayingId(long id) {
        playingId = id;
    }

    /**
     * Maps the adapter position to a list index the same way onBindViewHolder does, using counts
     * from the last countVoicemails.
     */
    public void toggleSelection(int position) {

        int point;

        if (newCount == 0 && archivedCount > 0) {
            point = position - 2;
        } else if (archivedCount > 0 && position >= newCount) {
            point = position - 1;
        } else {
            point = position;
        }

        // Deselecting deletes the key rather than storing false, so getSelectedCount stays exact.
        boolean newVal = !selectedPositions.get(point, false);
        if (!newVal) {
            selectedPositions.delete(point);
        } else {
            selectedPositions.put(point, true);
        }
        notifyDataSetChanged();

        // Once every voicemail is selected the list callback refreshList runs; any smaller
        // selection calls showEmptyState instead.
        if (selectedPositions.size() == getVoicemails().size()) {
            listener.refreshList();
        } else {
            listener.showEmptyState();
        }
    }

    /**
     * Applies the playing look only to the held row; a row bound later picks it up in
     * onBindViewHolder through isPlaying and playingId.
     */
    @Override
    public void onPlaybackStarted() {

        if (playingHolder != null) {
            playingHolder.playButton.setImageResource(R.drawable.ic_pause_read_orange);
            String s = context.getString(R.string.pause_button_cd);
            playingHolder.playButton.setContentDescription(s);
            if (playingHolder instanceof VoicemailItemHolder) {
                long myratio = playingHolder.seekBar.getProgress();
                LOG.info("my ratio is : " + myratio);
                playingHolder.callButton.setImageResource(R.drawable.ic_call_orange);
                playingHolder.callButton.setAlpha(1.0f);
                playingHolder.smsButton.setImageResource(R.drawable.ic_chat_orange);
                playingHolder.smsButton.setAlpha(1.0f);
                playingHolder.deleteButton.setImageResource(R.drawable.ic_delete_orange);
                playingHolder.deleteButton.setAlpha(1.0f);
                playingHolder.archiveButton.setImageResource(R.drawable.ic_save_orange);
                playingHolder.archiveButton.setAlpha(1.0f);
            }

        }
        isPlaying = true;
    }

    public void onPlayerReleased() {
    }

    /**
     * Seeks to the fraction the seek bar already shows, so a bar dragged before preparing sets the
     * start point; for example, 50 of 100 starts at halfway.
     */
    @Override
    public void onPrepared2() {
        if (playingHolder != null && playingHolder instanceof VoicemailItemHolder) {
            long myratio = playingHolder.seekBar.getProgress();
            player.seekToFraction((float) myratio / playingHolder.seekBar.getMax());
        }
    }

    /**
     * Converts the player's fraction to seek bar units; for example, 0.25 with a max of 100 sets
     * progress 25.
     */
    @Override
    public void onProgress(float progress) {
        if (playingHolder != null && playingHolder instanceof VoicemailItemHolder) {
            playingHolder.seekBar.setProgress((int) (progress * playingHolder.seekBar.getMax()));
        }
    }

    /**
     * Restores the idle icons and the dimmed alpha on the held row and clears isPlaying.
     */
    @Override
    public void onPlaybackStopped() {
        if (playingHolder != null) {
            LOG.info("VoicemailAdapter - onPlayerPause");
            playingHolder.playButton.setImageResource(R.drawable.ic_play_read_orange);
            String s = context.getString(R.string.play_button_cd);
            playingHolder.playButton.setContentDescription(s);
            if (playingHolder instanceof VoicemailItemHolder) {
                playingHolder.callButton.setImageResource(R.drawable.ic_call_black);
                playingHolder.callButton.setAlpha(0.6f);
                playingHolder.smsButton.setImageResource(R.drawable.ic_chat_black);
                playingHolder.smsButton.setAlpha(0.6f);
                playingHolder.deleteButton.setImageResource(R.drawable.ic_delete_black);
                playingHolder.deleteButton.setAlpha(0.6f);
                playingHolder.archiveButton.setImageResource(R.drawable.ic_save_black);
                playingHolder.archiveButton.setAlpha(0.6f);
            }
        }
        isPlaying = false;
    }

    @Override
    public void onPlaybackError(int extra) {
    }

    /**
     * Message codes handled by uiHandler.
     */
    private static final int MESSAGE_REFRESH = 1;
    private static final int MESSAGE_START_QUERY_THREAD = 2;

    /**
     * View type codes; getItemViewType and onCreateViewHolder must agree on them.
     */
    private static final int NO_NEW_VOICEMAIL_BUT_ARCHIVE = 0;
    private static final int VOICEMAIL_ITEM = 1;
    private static final int VOICEMAIL_ARCHIVED_TYPE = 2;
    private static final int VOICEMAIL_ARCHIVED_ITEM = 3;
    private static final int NO_NEW_VOICEMAILS_AND_NOT_ARCHIVED_VOICEMAILS = 4;

    /**
     * Background worker that drains pendingLookups into contactCache until a stop is requested.
     */
    private class QueryThread extends Thread {
        /**
         * Volatile so a stop requested from another thread is seen by the loop.
         */
        private volatile boolean stopRequested = false;

        public QueryThread() {
            super("CallLogAdapter.QueryThread");
        }

        public void requestStop() {
            stopRequested = true;
        }

        @Override
        public void run() {
            boolean needsUpdate = false;

            while (!stopRequested) {
                PendingLookup request = null;
                synchronized (pendingLookups) {
                    if (!pendingLookups.isEmpty()) {
                        request = pendingLookups.removeFirst();
                    }
                }

                if (request != null) {
                    // Changes are OR-ed together, so one refresh covers a whole batch of lookups.
                    needsUpdate |= resolveContact(request.name);
                } else {
                    // The refresh is sent only once the queue runs empty, so the list redraws once
                    // per batch instead of once per lookup.
                    if (needsUpdate) {
                        uiHandler.sendEmptyMessage(MESSAGE_REFRESH);
                        needsUpdate = false;
                    }

                    // The wait ends on notifyAll from enqueueContactLookup or after one second. An
                    // interrupt from stopQueryThread also ends it, and the loop then sees the stop
                    // flag.
                    try {
                        synchronized (pendingLookups) {
                            pendingLookups.wait(1000);
                        }
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

    }

    /**
     * Built without an explicit looper, so it runs on the looper of the thread that created the
     * adapter; that carries refresh and start requests from the query thread back to it.
     */
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_REFRESH:
                    notifyDataSetChanged();
                    break;

                case MESSAGE_START_QUERY_THREAD:
                    startQueryThread();
                    break;
            }
        }
    };

    /**
     * Voicemails with confirmed archive state count as archived and every other one as new.
     * Callers run this before reading the counts, because the list can change between calls.
     */
    private void countVoicemails() {

        newCount = 0;
        archivedCount = 0;

        for (Voicemail voicemailForCount : voicemails) {
            if (voicemailForCount.isArchivedConfirmed()) {
                ++archivedCount;
            } else {
                ++newCount;
            }
        }
    }
}
