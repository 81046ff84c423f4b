/*
 * Shows the detail screen for one purchasable feature or effect item: its title and markdown
 * description from Remote Config, its price or owned state, any bundled items, and a video
 * preview. The item arrives either as a parcelable extra or, when only its sku is known, is found
 * after StoreJSON delivers the store JSON and InAppLoader parses it, with onLoadFinished then
 * filling the views. Billing updates switch between buy and owned states and, for the AI remix
 * sku, offer a model download whose dialog is driven by the download listener callbacks. Listeners
 * are added in onStart and removed in onStop, while the player lives from onCreate to onDestroy.
 * Every preview change goes through reStartPreviewExtractor, which cancels the previous extractor
 * and starts one for currentVideoURL.
 */
package com.evlevan.remixlive.app

import android.app.Dialog
import android.content.Intent
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Lifecycle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.evlevan.common.adapters.holders.ClickableViewHolder
import com.evlevan.common.billing.AbstractBillingController
import com.evlevan.common.controllers.AbstractResourcesDownloadManager
import com.evlevan.common.controllers.MobileServices
import com.evlevan.common.objects.InAppDesc
import com.evlevan.common.utils.StoreJSON
import com.evlevan.remixlive.R
import com.evlevan.remixlive.billing.RemixliveBillingController
import com.evlevan.remixlive.controllers.AIModelDownloadManager
import com.evlevan.remixlive.databinding.ActivityFeatureFxDetailsBinding
import com.evlevan.remixlive.databinding.DialogProgressFiniteBinding
import com.evlevan.remixlive.loaders.InAppLoader
import com.evlevan.remixlive.utils.LAST_STORE_WRAPPER
import com.evlevan.remixlive.utils.VimeoPreviewExtractor
import io.noties.markwon.Markwon
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own billing, list click, loader and download listener, so each registration in
 * onStart needs its matching removal in onStop.
 */
class FeatureFxDetailsActivity : AppCompatActivity(),
    AbstractBillingController.BillingPurchasesListener,
    ClickableViewHolder.OnViewHolderClickListener,
    LoaderManager.LoaderCallbacks<InAppLoader.StoreObjectsWrapper>,
    AbstractResourcesDownloadManager.DownloadListener {

    private lateinit var binding: ActivityFeatureFxDetailsBinding
    private var bundleInappsAdapter: IncludedInappsAdapter? = null
    private var progressContainer: View? = null
    /**
     * Set by exoPlayerEventListener once playback reaches the ready state; onCreate reads it to
     * decide whether to start a preview extraction.
     */
    private var exoPlayerHasPrepared: Boolean = false
    private val unlockVisibleFlag = if (TextUtils.equals("playStore", "appGallery"))
        View.GONE else View.VISIBLE//unlock button is hidden on appGallery builds
    private var exoPlayer: SimpleExoPlayer? = null
    private var currentPreviewExtractor: VimeoPreviewExtractor? = null
    /**
     * Preview URL that reStartPreviewExtractor plays; while it is null a new extractor is created
     * but nothing is launched.
     */
    private var currentVideoURL: String? = null
    /**
     * Set only when no parcelable item was passed; onLoadFinished compares it against each parsed
     * item's sku.
     */
    var skuToFind: String? = null
    /**
     * This binding and progressDownloadDialog exist only while the AI model download dialog is
     * open; both are cleared when the model path arrives or in onDestroy, and the download
     * callbacks do nothing while the binding is null.
     */
    var progressDialogBinding: DialogProgressFiniteBinding? = null
    var progressDownloadDialog: Dialog? = null
    /**
     * Raw store JSON from StoreJSON, kept so that onCreateLoader can hand it to InAppLoader.
     */
    var inAppJSON: JSONObject? = null
    var inappDesc: InAppDesc? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        // Holds the enter transition until the first pre-draw, when the content has been laid out;
        // the listener removes itself so it runs only once.
        ActivityCompat.postponeEnterTransition(this)
        val currentWindow = window
        val decorView = currentWindow.decorView
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        decorView.viewTreeObserver.addOnPreDrawListener(object :
            ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                decorView.viewTreeObserver.removeOnPreDrawListener(this)
                // The transition is released only on Lollipop and later; returning true lets this
                // first frame draw.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    startPostponedEnterTransition()
                }
                return true
            }
        })

        super.onCreate(savedInstanceState)
        binding = ActivityFeatureFxDetailsBinding.inflate(layoutInflater)
        setContentView(binding.rootView)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.features_and_fx)
        val intent = intent
        inappDesc = intent.getParcelableExtra("pack_inapp")

        progressContainer = findViewById(R.id.progress_container)

        // One player per activity instance, attached to the preview view; onDestroy releases it
        // and sets the field to null, which reStartPreviewExtractor checks.
        exoPlayer = SimpleExoPlayer.Builder(this).build()
        binding.videoPreview.player = exoPlayer
        binding.videoPreview.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        binding.unlockBtn.setOnClickListener {
            startActivity(
                Intent(
                    this@FeatureFxDetailsActivity,
                    SubscriptionInterstitialActivity::class.java
                )
            )
        }
        // With a parcelable item the views fill at once; otherwise a spinner shows until
        // onLoadFinished either fills the views or shows the empty view.
        if (inappDesc != null) {
            fillViewsWithInAppDesc()
        } else {
            //only the sku is known, the desc is retrieved from the store
            skuToFind = intent.getStringExtra("sku_to_find")
            progressContainer?.visibility = View.VISIBLE
            binding.empty.visibility = View.GONE
            binding.contentDetailsLayout.visibility = View.GONE
        }
        binding.unlockBtn.visibility = unlockVisibleFlag
        if (!exoPlayerHasPrepared) {
            reStartPreviewExtractor()
        }
    }

    private val exoPlayerEventListener: Player.EventListener = object : Player.EventListener {
        @Deprecated("Deprecated in Java")
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // ExoPlayer's state 3 is the ready state, which marks the preview as prepared.
            if (playbackState == 3) exoPlayerHasPrepared = true
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {}

        @Deprecated("Deprecated in Java")
        override fun onLoadingChanged(isLoading: Boolean) {}
    }

    override fun onResume() {
        super.onResume()
        // Playback resumes here and pauses in onPause, so the preview plays only while the
        // activity is in the foreground.
        exoPlayer?.setPlayWhenReady(true)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Reapplies the immersive flags whenever the window regains focus, for example after
            // one of the dialogs closes.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    override fun onStart() {
        super.onStart()
        RemixliveBillingController.getInstance().addPurchaseUpdateListener(this)
        AIModelDownloadManager.getInstance().registerDownloadListener(this)
        exoPlayer?.addListener(exoPlayerEventListener)
        // Without an item, the store lookup runs again on each start; otherwise the preview is
        // re-extracted because onStop stopped the player.
        if (inappDesc == null) {
            retrieveMissingInappDesc()
        } else {
            reStartPreviewExtractor()
        }
    }

    override fun onStop() {
        AIModelDownloadManager.getInstance().unRegisterDownloadListener(this)
        RemixliveBillingController.getInstance().removePurchaseUpdateListener(this)
        exoPlayer?.let {
            it.removeListener(exoPlayerEventListener)
            // Stopping drops the loaded media, which is why onStart has to start a new extraction.
            it.stop()
        }
        super.onStop()
    }

    override fun onDestroy() {
        progressDownloadDialog?.dismiss()
        // Any AI model download still running is cancelled when the activity goes away, even if
        // the dialog was already dismissed.
        AIModelDownloadManager.getInstance().cancelDownload()
        progressDownloadDialog = null
        progressDialogBinding = null
        exoPlayer?.release()
        exoPlayer = null
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        exoPlayer?.pause()
    }

    /**
     * Cancels the running extractor before creating a new one, so only the latest selection can
     * load into the player.
     */
    private fun reStartPreviewExtractor() {
        if (currentPreviewExtractor != null) {
            currentPreviewExtractor!!.cancel()
        }
        val player = exoPlayer ?: return
        currentPreviewExtractor = VimeoPreviewExtractor(this, binding.videoPreview, player)
        if (currentVideoURL != null) currentPreviewExtractor!!.launchVideoExtract(
            currentVideoURL!!
        )
    }


    /**
     * Shows the content layout and fills the title, description, price, preview and buy or owned
     * state from inappDesc; it runs from onCreate or from onLoadFinished.
     */
    private fun fillViewsWithInAppDesc() {
        progressContainer?.visibility = View.GONE
        binding.empty.visibility = View.GONE
        binding.contentDetailsLayout.visibility = View.VISIBLE
        // Remote Config keys come from the sku with dots replaced by underscores. For example,
        // "com.evlevan.livepad.airemix" gives "inapp_title_com_evlevan_livepad_airemix" and
        // "inapp_com_evlevan_livepad_airemix".
        val productTitle = MobileServices.RemoteConfig.getString(
            "inapp_title_" +
                    inappDesc?.sku?.replace(".", "_")
        )
        val productDescriptionKey = "inapp_" +
                inappDesc?.sku?.replace(".", "_")
        val productDescription = MobileServices.RemoteConfig.getString(productDescriptionKey)
        binding.inappTitle.setText(productTitle)
        computeDescToMarkdown(productDescription)
        supportActionBar?.title = inappDesc?.title
        binding.productBuy.text = inappDesc?.price
        currentVideoURL = inappDesc?.previewVideoURLStr

        // Bundles list their included items and play the first one's preview; a single item plays
        // its own previewVideoURLStr, set just above.
        if (inappDesc?.referencedInApps?.isNotEmpty() == true) {
            setupIncludedInappsRecyclerView(binding.featureFxBundleList)
        } else {
            binding.featureFxBundleList.visibility = View.GONE
            reStartPreviewExtractor()
        }
        binding.productBuy.setOnClickListener {
            inappDesc?.let {
                RemixliveBillingController.getInstance().buySkuItem(
                    it.sku,
                    this@FeatureFxDetailsActivity
                )
            }
        }
        val billingController = RemixliveBillingController.getInstance()
        // An authorized sku hides the unlock and buy buttons and shows the owned check; INVISIBLE
        // keeps the buy button's space in the layout.
        if (billingController.isInappAuthorized(inappDesc?.sku)) {
            binding.unlockBtn.visibility = View.GONE
            binding.productBuy.visibility = View.INVISIBLE
            binding.productOwnedCheck.visibility = View.VISIBLE
        } else {
            // The strike-through flag is ORed into the existing paint flags, so a non-empty
            // tierPrice shows crossed out beside the buy price.
            binding.productStrikePrice.paintFlags =
                binding.productStrikePrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG


            if (TextUtils.isEmpty(inappDesc?.tierPrice)) {
                binding.productStrikePrice.visibility = View.GONE
            } else {
                binding.productStrikePrice.visibility = View.VISIBLE
                binding.productStrikePrice.text = inappDesc?.tierPrice
            }


        }
    }

    /**
     * Turns the Remote Config value into markdown bullets. For example, ["**Fast**","Easy"]
     * becomes "**Fast**\nEasy\n" before rendering. An empty value shows the item's plain desc
     * instead, and a value that is not a JSON array is rendered as markdown unchanged.
     */
    private fun computeDescToMarkdown(descString: String?) {
        val emptyDesc = TextUtils.isEmpty(descString)
        if (emptyDesc) {
            binding.inappDesc.text = inappDesc?.desc
        } else {
            val desc = inappDesc?.desc ?: ""
            val markdown = Markwon.create(this)
            try {
                val bulletArray = JSONArray(descString)
                val bulletWithBreakLine = StringBuilder()
                val numberOfBullets = bulletArray.length()
                for (i in 0 until numberOfBullets) {
                    // optString turns non-string entries into text and falls back to "" for a
                    // missing index, so one odd entry does not drop the whole list.
                    val bullet = bulletArray.optString(i, "")
                    bulletWithBreakLine.append(bullet).append("\n")
                }
                markdown.setMarkdown(binding.inappDesc, bulletWithBreakLine.toString())
            } catch (e: JSONException) {
                //we have an issue parsing this thus we'll use the desc string directly
                markdown.setMarkdown(binding.inappDesc, descString ?: desc)
            }
        }

    }

    /**
     * Binds the included items to the list, with this activity as click listener, and selects the
     * first item's preview.
     */
    private fun setupIncludedInappsRecyclerView(inappsRv: RecyclerView) {
        bundleInappsAdapter = IncludedInappsAdapter(this)
        bundleInappsAdapter!!.setOnViewHolderClickListener(this)
        if (inappDesc?.referencedInApps?.isNotEmpty() == true) {
            bundleInappsAdapter?.inappLogoPathList = inappDesc?.referencedInApps
                ?.toList() ?: emptyList()
        }
        inappsRv.adapter = bundleInappsAdapter
        val bundleItemSpace = resources
            .getDimensionPixelSize(R.dimen.section_horizontal_item_space)
        inappsRv.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Adds the same right gap after every item, the last one included.
                outRect.right = bundleItemSpace
            }
        })
        // Index 0 exists because the caller only gets here when referencedInApps is non-empty, and
        // the adapter list is copied from it.
        currentVideoURL = bundleInappsAdapter?.inappLogoPathList?.get(0)
            ?.previewVideoURLStr
        bundleInappsAdapter?.setSelectedVideoUrl(currentVideoURL)
        reStartPreviewExtractor()
    }

    /**
     * Refreshes the buy or owned state after any purchase change; it only acts once inappDesc is
     * known.
     */
    override fun onPurchasesUpdated() {
        if (inappDesc == null) {
            return
        }
        val billingController = RemixliveBillingController.getInstance()
        if (billingController.isInappAuthorized(inappDesc!!.sku)) {
            binding.unlockBtn.visibility = View.GONE
            binding.productBuy.visibility = View.INVISIBLE
            binding.productOwnedCheck.visibility = View.VISIBLE
            val billing = RemixliveBillingController.getInstance()
            // Analytics events are logged only when isInAppProductIdReallyPurchased confirms the
            // sku, not on authorization alone.
            if (inappDesc!!.sku != null) {
                if (billing.isInAppProductIdReallyPurchased(inappDesc!!.sku!!)) {
                    val paramsBundle = Bundle().apply {
                        // The enum name is lowercased with the English locale so the content type
                        // does not change with the device language, as it would with a Turkish
                        // dotted i.
                        putString(
                            MobileServices.Analytics.StandardParams.contentType,
                            inappDesc?.type?.name?.lowercase(Locale.ENGLISH)!!
                        )
                        putString(
                            MobileServices.Analytics.StandardParams.itemID,
                            inappDesc?.sku
                        )
                    }
                    // firstPurchase is logged only when the purchase count is exactly 1; the
                    // purchase event is logged every time.
                    val isFirstPurchase = RemixliveBillingController.getInstance()
                        .getNumPurchases() == 1
                    if (isFirstPurchase) MobileServices.Analytics.logEvent(
                        this,
                        "firstPurchase",
                        paramsBundle
                    )
                    MobileServices.Analytics.logEvent(
                        this,
                        "purchase",
                        paramsBundle
                    )
                }
            }

            // For the AI remix sku, a download is offered when the model path LiveData has no
            // value yet.
            if (TextUtils.equals(inappDesc!!.sku, "com.evlevan.livepad.airemix")) {
                val doWeHaveDownloadedAIModel =
                    AIModelDownloadManager.getInstance().aiModelPathData.value != null
                if (!doWeHaveDownloadedAIModel) {
                    val builderAI = AlertDialog.Builder(this)
                    builderAI.setPositiveButton(
                        getString(R.string.download_now)
                    ) { dialog, _ ->
                        dialog.dismiss()
                        // The progress dialog cannot be dismissed by tapping outside; its cancel
                        // button closes it and cancels the download, and onDownloadUpdate fills
                        // its bar and text.
                        progressDialogBinding =
                            DialogProgressFiniteBinding.inflate(layoutInflater)

                        progressDialogBinding?.setMax(100)

                        val builderAi = AlertDialog.Builder(this)
                        builderAi.setCancelable(false)
                        builderAi.setTitle(R.string.additional_download)
                        builderAi.setNegativeButton(R.string.cancel) { _, _ ->
                            progressDownloadDialog?.dismiss()
                            AIModelDownloadManager.getInstance()
                                .cancelDownload()
                        }
                        builderAi.setView(progressDialogBinding?.root)
                        progressDownloadDialog = builderAi.show()
                        // The download starts only after the dialog is shown, so the first
                        // progress callback already has a binding to update.
                        AIModelDownloadManager.getInstance()
                            .downloadAdditionalContent(binding.rootView)

                    }
                    builderAI.setNegativeButton(
                        getString(R.string.download_later),
                        null
                    )
                    builderAI.setMessage(
                        getString(R.string.thank_you_purchase) +
                                "\n" + getString(R.string.ai_remix_download_desc)
                    )
                    builderAI.setTitle(getString(R.string.additional_download))
                    builderAI.show()
                }
            }
        } else {
            // When the sku is no longer authorized, unlock and buy reappear and the owned check is
            // hidden.
            binding.unlockBtn.visibility = View.VISIBLE
            binding.productBuy.visibility = View.VISIBLE
            binding.productOwnedCheck.visibility = View.GONE
        }
    }

    /**
     * Fetches the store JSON asynchronously and then starts the content loader, whose result
     * arrives in onLoadFinished.
     */
    private fun retrieveMissingInappDesc() {
        val storeJSON = StoreJSON.getInstance()
        storeJSON?.requestJSONStore { jsonStore ->
            inAppJSON = jsonStore
            // Callbacks that arrive after the activity is destroyed are dropped; the JSON is
            // stored first regardless.
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                //ignore callback if activity is not in the correct lifecycle phase
                return@requestJSONStore
            }
            // initLoader reuses an existing loader with this id, so later starts may get the
            // cached result rather than a new load with the new JSON.
            LoaderManager.getInstance(this).initLoader(R.id.loader_content, null, this)
        }
    }

    /**
     * Tapping an included item switches the preview to that item's video and marks it as selected
     * in the adapter.
     */
    override fun onViewHolderClick(
        vh: RecyclerView.ViewHolder,
        position: Int,
        v: View?
    ) {
        val inAppDescRef = bundleInappsAdapter?.inappLogoPathList?.get(position)
        if (inAppDescRef != null) {
            currentVideoURL = inAppDescRef.previewVideoURLStr
            bundleInappsAdapter?.setSelectedVideoUrl(currentVideoURL)
            reStartPreviewExtractor()
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?):
            Loader<InAppLoader.StoreObjectsWrapper> {
        return InAppLoader(this, inAppJSON)
    }

    override fun onLoadFinished(
        loader: Loader<InAppLoader.StoreObjectsWrapper>,
        data: InAppLoader.StoreObjectsWrapper?
    ) {
        // Searches features first and then effects, and the first sku match wins.
        var retrievedInappDesc: InAppDesc? =
            data?.featureList?.find { it.sku == skuToFind }
        if (retrievedInappDesc == null) retrievedInappDesc =
            data?.fxList?.find { it.sku == skuToFind }
        // The parsed store is kept globally even when the sku is not found.
        LAST_STORE_WRAPPER = data
        // No match hides the spinner and shows the empty view, leaving the content layout hidden.
        if (retrievedInappDesc == null) {
            progressContainer?.visibility = View.GONE
            binding.empty.visibility = View.VISIBLE
        } else {
            inappDesc = retrievedInappDesc
            fillViewsWithInAppDesc()
        }
    }

    override fun onLoaderReset(loader: Loader<InAppLoader.StoreObjectsWrapper>) {
        //nop
    }

    override fun onDownloadUpdate(
        downloadId: Long,
        resourceIdentifier: String?,
        progressPercent: Int,
        currentMB: Int,
        totalMB: Int
    ) {
        // For example, 42 sets the bar to 42 and the percent text; at 100 the text switches to the
        // unpacking message.
        progressDialogBinding?.setProgress(progressPercent)
        progressDialogBinding?.description?.text =
            getString(R.string.percent_amount, progressPercent)
        if (progressPercent == 100) {
            progressDialogBinding?.description?.text =
                getString(R.string.unpacking)
        }
    }

    override fun onDownloadDone(
        downloadId: Long,
        resourceIdentifier: String?,
        success: Boolean
    ) {
        // The dialog stays open after the transfer and shows unpacking until the model path
        // LiveData gets a non-null value.
        progressDialogBinding?.description?.text =
            getString(R.string.unpacking)
        progressDialogBinding?.progressBar?.visibility = View.GONE
        // Observing with the activity as owner ties the observer to this activity's lifecycle; the
        // first non-null path closes the dialog and clears both references.
        AIModelDownloadManager.getInstance().aiModelPathData.observe(
            this, {
                if (it == null) return@observe
                progressDownloadDialog?.dismiss()
                progressDownloadDialog = null
                progressDialogBinding = null
            }
        )
    }
}
