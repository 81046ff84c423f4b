package com.evlevan.remixlive.app;

import android.content.Intent;
import android.database.ContentObserver;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlevan.common.database.PacksManager;
import com.evlevan.common.database.RemixLiveDatabaseHelper;
import com.evlevan.common.objects.InAppDesc;
import com.evlevan.common.objects.PackSkuAndVersion;
import com.evlevan.common.utils.RLUtils;
import com.evlevan.remixlive.R;
import com.evlevan.remixlive.billing.RemixliveBillingController;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Store: activity showing the details of a bundle (multiple packs).
 * Comparable to {@link RemixlivePackDetailsActivity},
 * packs are listed in a list with the same look and behaviour when it comes to downloading a pack
 */
public final class RemixliveBundleDetailsActivity extends RemixliveAbstractProductDetailsActivity {
    private static final int PLAYER_IDLE = 0;
    private static final int PLAYER_PREPARING = 1;
    private static final int PLAYER_RUNNING = 2;
    private ContentObserver contentObserver;
    private InAppDesc currentPackPreviewing;
    private RecyclerView packsRecyclerView;
    private Map<String, DownloadPackWrapper> currentDownloadPacksMap = new HashMap<>();
    private int playerState = PLAYER_IDLE;

    @Override
    protected void refreshCurrentDownloads() {
        //scanning the list of reference packs of this bundle,
        // looking for ongoing download and re setting the UI each and containing a new DownloadPackWrapper
        if (currentProductDesc != null) {
            // A download id of zero or more means the download manager still has a download for
            // this sku. Each one gets a fresh wrapper and a message (what 0, obj sku) on
            // mainHandler.
            for (InAppDesc inAppDesc : currentProductDesc.referencedInApps) {
                final PacksManager instance = PacksManager.getInstance(this);
                final long downloadID = instance.getDownloadIDFromSku(inAppDesc.sku);
                if (downloadID >= 0) {
                    //the download is running
                    DownloadPackWrapper downObj = new DownloadPackWrapper();
                    currentDownloadPacksMap.put(inAppDesc.sku, downObj);

                    Message message = mainHandler.obtainMessage();
                    message.what = 0;
                    message.obj = inAppDesc.sku;
                    mainHandler.sendMessage(message);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The handler is on the main looper, so onChange runs on the UI thread and can touch the
        // adapter and the InAppDesc flags directly.
        contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                //a pack was imported and the related rows in PacksTable were inserted
                if (uri != null && currentProductDesc != null) {
                    for (InAppDesc inAppDesc : currentProductDesc.referencedInApps) {
                        if (TextUtils.equals(uri.getQueryParameter("product_id"), inAppDesc.sku)) {
                            // The last path segment of the inserted row's uri is taken as the
                            // local pack id, and only all-digit segments are used.
                            final String lastPathSegment = uri.getLastPathSegment();
                            if (TextUtils.isDigitsOnly(lastPathSegment)) {
                                inAppDesc.isLocalOwned = true;
                                inAppDesc.localPackIdRef = Long.parseLong(lastPathSegment);
                                //important to refresh
                                if (packsRecyclerView.getAdapter() != null) {
                                    packsRecyclerView.getAdapter().notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            }
        };
        // notifyForDescendants is true, so inserts on child uris under the packs content uri also
        // reach this observer. It is registered in onStart and removed in onStop, so changes are
        // only seen while the activity is started.
        getContentResolver().registerContentObserver(RemixLiveDatabaseHelper.Packs.CONTENT_URI, true, contentObserver);
    }

    @Override
    protected void onStop() {
        // Must pair with the registration in onStart. Each onStart creates and registers a new
        // observer.
        getContentResolver().unregisterContentObserver(contentObserver);
        super.onStop();
    }

    @Override
    protected void createAndFillSpecificView() {
        setContentView(R.layout.activity_remixlive_store_bundle_details);

        downloadBtn = findViewById(R.id.product_download_btn);
        downloadProgressBar = (ProgressBar) findViewById(R.id.product_download_progress);
        packsRecyclerView = (RecyclerView) findViewById(R.id.bundle_list_packs);

        //button start download
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownloadPacks();
            }
        });

        //button stop download
        cancelDownloadBtn = (ImageView) findViewById(R.id.product_download_cancel);
        cancelDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels every referenced pack, not only the ones with a running download.
                for (InAppDesc desc : currentProductDesc.referencedInApps) {//need to stop all running pack downloads
                    cancelPackDownload(desc.sku);
                }
            }
        });
    }

    @Override
    protected void onCurrentProductPurchased() {
        // The download UI is shown before the downloads start, so the row and status callbacks
        // find it visible.
        buyBtn.setVisibility(View.INVISIBLE);
        downloadProgressBar.setVisibility(View.VISIBLE);
        cancelDownloadBtn.setVisibility(View.VISIBLE);
        downloadSizeTv.setVisibility(View.VISIBLE);
        startDownloadPacks();
    }

    @Override
    protected void updateDownloadStatus(String sku, int downloadStatus) {
        //managing the UI regarding the current bundle
        //first managing item in the list!
        //refresh module's local DownloadPackWrapper
        DownloadPackWrapper downloadPackObj = currentDownloadPacksMap.get(sku);
        if (downloadPackObj != null) {
            downloadPackObj.downloadState = downloadStatus;
        }
        if (downloadStatus == 1) {
            //the pack gets a fresh wrapper, even when its row is not shown
            downloadPackObj = new DownloadPackWrapper();
            downloadPackObj.downloadState = 1;
            currentDownloadPacksMap.put(sku, downloadPackObj);
        }
        //find the item in the list
        int itemIndex = getItemIndexFromProducID(sku);
        if (itemIndex >= 0) {
            //retrieve the corresponding VH (may be 'null')
            PackViewHolder str = (PackViewHolder) packsRecyclerView.findViewHolderForItemId(itemIndex);
            if (str != null) {
                switch (downloadStatus) {
                    case -1://occurs when the download was canceled
                        str.packDownloadProgress.setProgress(0);
                        str.groupDownload.setVisibility(View.GONE);
                        break;
                    case 0://occurs when the download was completed
                        str.packDownloadProgress.setProgress(0);
                        str.groupDownload.setVisibility(View.GONE);
                        break;
                    case 1://occurs when the download was started
                        //managing  UI regarding item in the list
                        str.groupDownload.setVisibility(View.VISIBLE);
                        str.packDownloadProgress.setProgress(downloadPackObj.progressPercent);
                        cancelDownloadBtn.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
        //managing general UI material regarding the download
        //states of the transforms depending on what group (pending/running) these packs are in
        boolean processing = false;
        boolean needingToDownload = false;
        Collection<DownloadPackWrapper> vals = currentDownloadPacksMap.values();
        for (DownloadPackWrapper dpw : vals) {
            //a pack is obviously running
            if (dpw.downloadState == 1) {
                processing = true;
            }
            //a pack is needing to be downloaded
            else if (dpw.downloadState == -1) {
                needingToDownload = true;
            }
        }
        //at least one pack is running
        if (processing) {
            downloadBtn.setVisibility(View.GONE);
            downloadProgressBar.setVisibility(View.VISIBLE);
            downloadSizeTv.setVisibility(View.VISIBLE);
            cancelDownloadBtn.setVisibility(View.VISIBLE);
            productOwnedCheck.setVisibility(View.GONE);
        }
        //no pack are to be downloads anymore (may be some canceled, and there'c maybe a pack pending again)
        // hence the re setting the UI as following
        else {
            downloadProgressBar.setVisibility(View.GONE);
            downloadSizeTv.setVisibility(View.GONE);
            cancelDownloadBtn.setVisibility(View.GONE);
            //there are packs to be downloaded, allowing to manually start their downloads
            if (needingToDownload) {
                downloadBtn.setVisibility(View.VISIBLE);
                productOwnedCheck.setVisibility(View.GONE);
            }
            //all packs are available
            else {
                downloadBtn.setVisibility(View.GONE);
                productOwnedCheck.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void updateDownloadProgress(String sku, int downloadedSizeMB, int totalSizeMB) {

        DownloadPackWrapper downloadPackObj = currentDownloadPacksMap.get(sku);
        // Progress for a sku with no wrapper is ignored. Wrappers are only created by
        // refreshCurrentDownloads and by the "started" status.
        if (downloadPackObj == null) return;
        downloadPackObj.totalSizeInMB = totalSizeMB;
        downloadPackObj.currentDownloadedSizeInMB = downloadedSizeMB;
        // Percent for this pack's row. For 30 MB of 120 MB: 30/120*100 = 25.
        downloadPackObj.progressPercent = (int) ((float) downloadedSizeMB / totalSizeMB * 100);

        int itemIndex = getItemIndexFromProducID(sku);
        if (itemIndex >= 0) {
            PackViewHolder str = (PackViewHolder) packsRecyclerView.findViewHolderForItemId(itemIndex);
            if (str != null) {
                str.groupDownload.setVisibility(View.VISIBLE);
                str.packDownloadProgress.setProgress(downloadPackObj.progressPercent);
            }
        }
        //insuring packs have all been pending download
        if (currentDownloadPacksMap.size() != currentProductDesc.referencedInApps.length) {
            return;
        }
        //managing the UI
        downloadBtn.setVisibility(View.GONE);
        downloadProgressBar.setVisibility(View.VISIBLE);
        downloadSizeTv.setVisibility(View.VISIBLE);
        cancelDownloadBtn.setVisibility(View.VISIBLE);
        productOwnedCheck.setVisibility(View.GONE);
        int downloadedProgress = 0;
        int totalProgress = 0;
        //calculate the sums for each pack
        for (DownloadPackWrapper dpw : currentDownloadPacksMap.values()) {
            downloadedProgress += dpw.currentDownloadedSizeInMB;
            totalProgress += dpw.totalSizeInMB;
        }
        downloadProgressBar.setProgress((int) ((float) downloadedProgress / totalProgress * 100));
        downloadSizeTv.setText(getString(R.string.download_size, downloadedProgress, totalProgress));
    }

    @Override
    protected void onPreviewPackInitializing(MediaPlayer player, String previewUrl) {
        playerState = PLAYER_PREPARING;
        //retrieve the corresponding VH (may be 'null')
        int itemIndex = getItemIndexFromProducID(previewUrl);
        if (itemIndex >= 0) {
            PackViewHolder str = (PackViewHolder) packsRecyclerView.findViewHolderForItemId(itemIndex);
            if (str != null) {
                str.packPreviewBtn.setSelected(true);
                str.packPreviewProgress.setProgress(0);
                str.packPreviewLoading.setVisibility(View.VISIBLE);
                str.packPreviewBtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onPreviewPackInitialized(MediaPlayer player, String previewUrl) {
        playerState = PLAYER_RUNNING;
        //retrieve the corresponding VH (may be 'null')
        int itemIndex = getItemIndexFromProducID(previewUrl);
        if (itemIndex >= 0) {
            PackViewHolder str = (PackViewHolder) packsRecyclerView.findViewHolderForItemId(itemIndex);
            if (str != null) {
                // The preview bar range is the clip duration in milliseconds, so later positions
                // from onPreviewPackProgress map onto it directly.
                str.packPreviewProgress.setMax(player.getDuration());
                str.packPreviewLoading.setVisibility(View.GONE);
                str.packPreviewBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onPreviewPackProgress(MediaPlayer player, int currentPosition, String previewUrl) {
        //retrieve the corresponding VH (may be 'null')
        int itemIndex = getItemIndexFromProducID(previewUrl);
        if (itemIndex >= 0) {
            PackViewHolder str = (PackViewHolder) packsRecyclerView.findViewHolderForItemId(itemIndex);
            if (str != null) {
                str.packPreviewProgress.setProgress(currentPosition);
            }
        }
    }

    @Override
    protected void onPreviewPackCompleted(MediaPlayer player, String previewUrl) {
        // Clears the previewed pack and the player state, so a later bind of this row shows the
        // idle preview state.
        currentPackPreviewing = null;
        playerState = PLAYER_IDLE;
        //retrieve the corresponding VH (may be 'null')
        int itemIndex = getItemIndexFromProducID(previewUrl);
        if (itemIndex >= 0) {
            PackViewHolder str = (PackViewHolder) packsRecyclerView.findViewHolderForItemId(itemIndex);
            if (str != null) {
                str.packPreviewBtn.setVisibility(View.VISIBLE);
                str.packPreviewBtn.setSelected(false);
                str.packPreviewProgress.setProgress(0);
                str.packPreviewLoading.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void fillViewsWithInAppDesc() {
        super.fillViewsWithInAppDesc();
        // The adapter is created after the base class has filled currentProductDesc. getItemCount
        // returns 0 while there is no product.
        packsRecyclerView.setAdapter(new BundlePackAdapter());
        //counting samples of the bundle
        Set<String> finalKeysList = new HashSet<String>();
        ArrayList<String> tags = new ArrayList<String>();
        buildTags(tags, currentProductDesc);
        int numSamples = 0;
        int minBpm = Integer.MAX_VALUE;
        int maxBpm = 0;
        boolean isBundleOwned = true;
        for (InAppDesc desc : currentProductDesc.referencedInApps) {
            // Pack type 0 counts as 48 samples and any other type as 96. Two type-0 packs plus one
            // other give 192.
            numSamples += desc.packTypeID == 0 ? 48 : 96;
            minBpm = Math.min((int) desc.bpm, minBpm);
            maxBpm = Math.max((int) desc.bpm, maxBpm);
            // "-" marks a pack with no key and is left out. The HashSet drops duplicate keys, and
            // its iteration order is unspecified.
            if (!TextUtils.equals("-", desc.key)) {
                finalKeysList.add(desc.key);
            }
            buildTags(tags, desc);
        }
        StringBuilder finalKeysStringBuilder = new StringBuilder();
        for (String key : finalKeysList) {
            finalKeysStringBuilder.append(key).append(", ");
        }
        // Each key appends at least two characters, so a length above 1 means at least one key was
        // added. For keys A and B the builder holds "A, B, ", and deleting at length-2 removes the
        // final comma. With no keys it shows "-".
        if (finalKeysStringBuilder.length() > 1) {
            finalKeysStringBuilder.deleteCharAt(finalKeysStringBuilder.length() - 2);
        } else {
            finalKeysStringBuilder.append("-");
        }

        numSamplesTv.setText(getString(R.string.num_samples, numSamples));
        bpmView.setText(getString(R.string.bpms_range, minBpm, maxBpm));
        keyView.setText(finalKeysStringBuilder.toString());
        productTags.setText(tagSetToString(tags));

        if (RemixliveBillingController.isInappOwned(currentProductDesc)) {
            buyBtn.setVisibility(View.INVISIBLE);
            // now checking if all references packs are in the database
            for (InAppDesc desc : currentProductDesc.referencedInApps) {
                if (!desc.isLocalOwned) {
                    isBundleOwned = false;
                }
            }
            if (isBundleOwned) {
                productOwnedCheck.setVisibility(View.VISIBLE);
                downloadBtn.setVisibility(View.GONE);
            } else {
                //enables the user to start download when he feels like it
                downloadBtn.setVisibility(View.VISIBLE);
                productOwnedCheck.setVisibility(View.GONE);
                // Sku and version pairs are checked against the local database. Results come back
                // through onPackExistingLocally, onPackNeedingUpdate and onPacksMissingLocally.
                PackSkuAndVersion[] packs = new PackSkuAndVersion[currentProductDesc.referencedInApps.length];
                int i = 0;
                for (InAppDesc desc : currentProductDesc.referencedInApps) {
                    packs[i++] = new PackSkuAndVersion(desc.sku, desc.version);
                }
                new CheckPackLocallyHereTask(getContentResolver(), this, packs).checkPackExistsLocally();
            }
        } else {
            buyBtn.setVisibility(View.VISIBLE);
            productOwnedCheck.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the index of the first referenced pack whose sku equals productID, or -1 when none
     * matches. The loop then ends with itemIndex equal to the array length.
     */
    private int getItemIndexFromProducID(String productID) {
        //find the item in the list
        int itemIndex = 0;
        for (InAppDesc desc : currentProductDesc.referencedInApps) {
            if (TextUtils.equals(productID, desc.sku)) {
                break;
            }
            itemIndex = itemIndex + 1;
        }
        if (itemIndex >= currentProductDesc.referencedInApps.length) {
            itemIndex = -1;//the pack is not in the list
        }
        return itemIndex;
    }

    /**
     * method to start downloading the all of the packs in the bundle
     */
    private void startDownloadPacks() {
        // Packs already present locally are skipped. ownedByUser is set before downloadPack is
        // called for each remaining pack.
        for (InAppDesc desc : currentProductDesc.referencedInApps) {
            if (!desc.isLocalOwned) {//avoid downloading packs already present locally
                desc.ownedByUser = true;
                downloadPack(desc);
            }
        }
    }

    @Override
    protected void onPackExistingLocally(final long localPackIdRef, final String sku) {
        if (currentProductDesc == null) {
            return;
        }
        for (InAppDesc desc : currentProductDesc.referencedInApps) {
            if (TextUtils.equals(sku, desc.sku)) {
                // Records the local id and ownership but leaves isLocalOwned untouched. That flag
                // is set by the content observer. Only the first pack with this sku is changed.
                desc.localPackIdRef = localPackIdRef;
                desc.ownedByUser = true;
                //important to refresh
                if (packsRecyclerView.getAdapter() != null) {
                    packsRecyclerView.getAdapter().notifyDataSetChanged();
                }
                break;
            }
        }
    }

    @Override
    protected void onPackNeedingUpdate(long localPackIdRef, final String sku) {

    }

    @Override
    protected void onPacksMissingLocally(Set<String> availablePacksIds) {
        //nothing to do, everything is based on contentobserver
    }

    /**
     * Per-pack download data keyed by sku. downloadState uses -1 for cancelled, 0 for completed
     * and 1 for started, the same values as updateDownloadStatus.
     */
    private static class DownloadPackWrapper {
        int currentDownloadedSizeInMB;
        int progressPercent;
        int totalSizeInMB;
        int downloadState;
    }

    private class BundlePackAdapter extends RecyclerView.Adapter<PackViewHolder> {
        BundlePackAdapter() {
            // Stable ids let the activity find a row's holder by item id. A null holder means the
            // row is off screen, and it then gets its state from onBindViewHolder.
            setHasStableIds(true);
        }

        @Override
        public PackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View rowPack = getLayoutInflater().inflate(R.layout.row_bundle_ref_pack, parent, false);
            return new PackViewHolder(rowPack);
        }

        @Override
        public void onBindViewHolder(PackViewHolder holder, int position) {
            //init each line
            final InAppDesc packDesc = currentProductDesc.referencedInApps[position];
            //fill holder and set listeners
            if (getResources().getBoolean(R.bool.display_hi_res_art_in_bundle) && !TextUtils.isEmpty(packDesc.logoURLStrHiRes)) {
                Picasso.get().load(packDesc.logoURLStrHiRes).into(holder.packArt);
            } else {
                Picasso.get().load(packDesc.logoURLStr).into(holder.packArt);
            }
            holder.packArt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//opens the pack details in a new activity
                    Intent intent = new Intent(RemixliveBundleDetailsActivity.this, RemixlivePackDetailsActivity.class);
                    intent.putExtra("pack_inapp", packDesc);
                    startActivity(intent);
                }
            });

            holder.packOpenBtn.setOnClickListener(v -> {
                openReferencingProject(packDesc);
            });
            holder.packDescription.setText(packDesc.desc);

            if (packDesc.isLocalOwned) {
                //allow to open this pack
                holder.packOpenBtn.setVisibility(View.VISIBLE);
                holder.packOwnedCheck.setVisibility(View.GONE);
            } else {
                //no open btn, because pack not available locally yet
                holder.packOpenBtn.setVisibility(View.GONE);
                // the pack might be owned but not downloaded
                if (RLUtils.isInappOwned(packDesc)) {
                    holder.packOwnedCheck.setVisibility(View.VISIBLE);
                } else {
                    holder.packOwnedCheck.setVisibility(View.GONE);
                }
            }

            //this item is the one being previewed
            if (packDesc == currentPackPreviewing) {
                //the player is busy, putting UI to "playing" state
                if (playerState != PLAYER_IDLE) {
                    holder.packPreviewBtn.setSelected(true);
                    //is preparing?
                    if (playerState == PLAYER_PREPARING) {
                        holder.packPreviewBtn.setVisibility(View.INVISIBLE);
                        holder.packPreviewLoading.setVisibility(View.VISIBLE);
                    } else {//player running
                        holder.packPreviewLoading.setVisibility(View.GONE);
                        holder.packPreviewBtn.setVisibility(View.VISIBLE);

                        // restore the current progress of the preview player
                        holder.packPreviewProgress.setMax(previewPlayer.getDuration());
                        holder.packPreviewProgress.setProgress(previewPlayer.getCurrentPosition());
                    }
                }
                //player idle: display the preview default state
                else {
                    holder.packPreviewProgress.setProgress(0);
                    holder.packPreviewLoading.setVisibility(View.GONE);
                    holder.packPreviewBtn.setVisibility(View.VISIBLE);
                    holder.packPreviewBtn.setSelected(false);
                }
            }
            //this item is not previewed: display the preview default state
            else {
                holder.packPreviewProgress.setProgress(0);
                holder.packPreviewLoading.setVisibility(View.GONE);
                holder.packPreviewBtn.setVisibility(View.VISIBLE);
                holder.packPreviewBtn.setSelected(false);
            }

            //valorising the pack download progress, if user wants to download a pack
            holder.packPreviewLoading.setVisibility(View.GONE);
            final DownloadPackWrapper downloadPackObj = currentDownloadPacksMap.get(packDesc.sku);
            //pack is downloading
            if (downloadPackObj != null && downloadPackObj.downloadState == 1) {
                holder.groupDownload.setVisibility(View.VISIBLE);
                holder.packDownloadProgress.setProgress(downloadPackObj.progressPercent);
            }
            //pack not downloading
            else {
                holder.groupDownload.setVisibility(View.GONE);
                holder.packDownloadProgress.setProgress(0);
            }

            holder.packPreviewBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clicking the pack being previewed stops it. Clicking another pack first
                    // stops the current preview and then starts the new one, and only after that
                    // marks it as current.
                    if (currentPackPreviewing == packDesc) {
                        //calling on a item being already previewed: stopping it
                        startStopPreviewPack(currentPackPreviewing, true);
                    } else {
                        //user clicks on another item
                        if (currentPackPreviewing != null) {
                            //stop the pack currently in preview
                            startStopPreviewPack(currentPackPreviewing, true);
                        }
                        //actually start the preview for the item
                        startStopPreviewPack(packDesc, false);
                        currentPackPreviewing = packDesc;
                    }
                }
            });

        }

        /**
         * The id equals the row position, which equals the index in referencedInApps. Every
         * findViewHolderForItemId(getItemIndexFromProducID(...)) call in this class depends on
         * that match, so ids must stay positional as long as that lookup is used.
         */
        @Override
        public long getItemId(int position) {
            // we'll consider that the list never changes
            return position;
        }

        @Override
        public int getItemCount() {
            if (currentProductDesc == null) {
                return 0;
            }
            return currentProductDesc.referencedInApps.length;
        }

    }

    private class PackViewHolder extends RecyclerView.ViewHolder {
        public ImageView packArt;
        public TextView packDescription;
        public ImageButton packPreviewBtn;
        public ProgressBar packPreviewLoading;
        public ProgressBar packPreviewProgress;
        public ProgressBar packDownloadProgress;
        public Button packOpenBtn;
        public View packOwnedCheck;
        //all elements required to display the UI's download processing to the user
        //contained in the same layout
        public View groupDownload;

        public PackViewHolder(View itemView) {
            super(itemView);
            packArt = (ImageView) itemView.findViewById(R.id.pack_art);
            packDescription = (TextView) itemView.findViewById(R.id.product_desc);
            packPreviewBtn = (ImageButton) itemView.findViewById(R.id.pack_preview);
            packPreviewLoading = (ProgressBar) itemView.findViewById(R.id.pack_preview_loading);
            packPreviewProgress = (ProgressBar) itemView.findViewById(R.id.pack_preview_progress);
            packDownloadProgress = (ProgressBar) itemView.findViewById(R.id.product_download_progress);
            packOpenBtn = (Button) itemView.findViewById(R.id.pack_open_btn);
            packOwnedCheck = itemView.findViewById(R.id.product_owned_check);
            groupDownload = itemView.findViewById(R.id.group_download);
        }
    }
}
