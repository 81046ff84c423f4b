/*
 * Base for a list fragment that fills its list through one loader with id R.id.loader_content and
 * narrows it by search text, media type and the origin, pack and project fields. State comes from
 * the saved bundle and then the arguments in onCreate, and contentUri falls back to the subclass
 * default. The loader starts in onActivityCreated and restarts whenever the media type, the
 * PackController grid type or the search text changes, and subclasses build their query from these
 * shared fields. While started and not hidden, the fragment registers with PackController and
 * observes its grid type to switch between audio and sequence listings.
 */
package com.evlevan.remixlive.fragments;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.loader.app.LoaderManager;

import com.evlevan.common.controllers.PackController;
import com.evlevan.common.database.RemixLiveDatabaseHelper.Samples.MediaType;
import com.evlevan.common.fragments.RecyclerViewFragment;
import com.evlevan.remixlive.R;

public abstract class AbstractCollectionFragment<D> extends RecyclerViewFragment
        implements LoaderManager.LoaderCallbacks<D>, PackController.Listener {

    protected String title = "";
    protected int logoRes = -1;
    Uri contentUri;

    private Button emptyContextualBtn;
    private TextView emptyTextView;

    private String parentClassName;
    private Fragment.SavedState parentSavedState;

    String filterSearchText = null;

    SearchView searchView;

    public interface CreatedFragmentListener {
        void onFragmentCreated(AbstractCollectionFragment<?> fragment);
    }

    protected int emptyMessageRes = R.string.no_samples;
    protected boolean displayGoToStoreButtonWhenEmpty = false;
    protected int specificMediaType = -1; // -1 all type, else get MediaType.ordinal of Samples table

    protected int originTypeFlag = -1;    // -1 for all, 0 for packs (IS_USER = 0), 1 for user items (IS_USER = 1)
    protected long packIDReferenced = -1;
    protected long projectIDReferenced = -1;

    protected abstract Uri getDefaultContentUri();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Writes keys under the same names retrieveInfoFromBundle reads. The parent class name and
     * parent state are saved only as a pair. Search text and media type are saved only when set,
     * so a restore without them keeps null and -1.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("content_uri", contentUri);
        if (!TextUtils.isEmpty(parentClassName) && parentSavedState != null) {
            outState.putString("parent_class_name", parentClassName);
            outState.putParcelable("parent_saved_state", parentSavedState);
        }

        if (!TextUtils.isEmpty(filterSearchText)) {
            outState.putString("search_query", filterSearchText);
        }

        if (specificMediaType >= 0) {
            outState.putInt("media_type", specificMediaType);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initLoader reuses an existing loader with this id, so a recreated activity gets the last
        // result instead of a new query. Every later restart uses the same id.
        LoaderManager.getInstance(this).initLoader(R.id.loader_content, null, this);
    }

    /**
     * Each field changes only when its key is present, so a field keeps its earlier value or its
     * default when the key is missing.
     */
    protected void retrieveInfoFromBundle(Bundle bundle) {
        if (bundle.containsKey("title_key")) {
            title = bundle.getString("title_key");
        }
        if (bundle.containsKey("icon_key")) {
            logoRes = bundle.getInt("icon_key");
        }

        if (bundle.containsKey("content_uri")) {
            contentUri = bundle.getParcelable("content_uri");
        }

        if (bundle.containsKey("parent_saved_state")) {
            parentSavedState = bundle.getParcelable("parent_saved_state");
        }

        if (bundle.containsKey("parent_class_name")) {
            parentClassName = bundle.getString("parent_class_name");
        }

        if (bundle.containsKey("search_query")) {
            filterSearchText = bundle.getString("search_query");
        }

        if (bundle.containsKey("media_type")) {
            // The Audio default applies only if the stored value is not an int, because the key is
            // known to exist here.
            specificMediaType = bundle.getInt("media_type", MediaType.Audio.ordinal());
            refreshEmptyMessageByMediaType();
        }

        if (bundle.containsKey("pack_id")) {
            packIDReferenced = bundle.getLong("pack_id");
        }

        if (bundle.containsKey("project_id")) {
            projectIDReferenced = bundle.getLong("project_id");
        }
        if (bundle.containsKey("is_user")) {
            // The boolean maps true to 1 and false to 0. With no key the flag stays -1, which
            // means both origins.
            originTypeFlag = bundle.getBoolean("is_user") ? 1 : 0;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved bundle is read first and the arguments second, so for keys found in both
        // (content_uri, search_query, media_type) the argument value wins.
        if (savedInstanceState != null) {
            retrieveInfoFromBundle(savedInstanceState);
        }

        Bundle arguments = getArguments();
        if (arguments != null) {
            retrieveInfoFromBundle(arguments);

        }

        // The subclass default is used only when neither bundle supplied a URI.
        if (contentUri == null) {
            contentUri = getDefaultContentUri();

        }

        // The listener fires after all state is restored, so it must be set before onCreate runs
        // in order to be called.
        if (createdFragmentListener != null) {
            createdFragmentListener.onFragmentCreated(this);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyTextView = view.findViewById(R.id.empty_text_view);
        emptyContextualBtn = view.findViewById(R.id.empty_contextual_btn);
        // The shared empty view stays hidden until the first manageEmptyView call after a load.
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * Both branches hide the store button. Only the message differs: the Sequence ordinal gets
     * no_sequences, and every other value, including -1, gets no_samples.
     */
    private void refreshEmptyMessageByMediaType() {
        if (specificMediaType == MediaType.Sequence.ordinal()) {
            displayGoToStoreButtonWhenEmpty = false;
            emptyMessageRes = R.string.no_sequences;
        } else {
            displayGoToStoreButtonWhenEmpty = false;
            emptyMessageRes = R.string.no_samples;
        }
    }

    public void setMediaType(MediaType mediaType) {
        if (mediaType.ordinal() != specificMediaType) {
            specificMediaType = mediaType.ordinal();
            refreshEmptyMessageByMediaType();
            // The restart is skipped when the fragment is not added, is detached, or has a load in
            // progress. The field is still updated, so the next query built will use it.
            if (isAdded() && !isDetached() && !LoaderManager.getInstance(this).hasRunningLoaders()) {
                LoaderManager.getInstance(this).restartLoader(R.id.loader_content, null, this);
            }
        }
    }


    @Override
    public void manageEmptyView(boolean empty) {
        if (emptyContextualBtn != null) {
            emptyContextualBtn.setVisibility(displayGoToStoreButtonWhenEmpty ? View.VISIBLE : View.GONE);
        }
        if (emptyTextView != null) {
            emptyTextView.setText(emptyMessageRes);
        }
        super.manageEmptyView(empty);
    }

    /**
     * The subtitle is always cleared. A logoRes of -1 removes any logo.
     */
    public void customizeToolbar(Toolbar toolbar) {
        toolbar.setTitle(title);
        toolbar.setSubtitle("");

        if (logoRes >= 0) {
            toolbar.setLogo(logoRes);

            int logoWidth = getResources().getDimensionPixelSize(R.dimen.samples_library_logo_size);

            // Finds the toolbar's ImageView whose drawable is the same instance as the logo and
            // makes it a square of samples_library_logo_size. It stops at the first match.
            final Drawable logo = toolbar.getLogo();
            if (logo == null) {
                return;
            }
            final int childCount = toolbar.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = toolbar.getChildAt(i);
                if (child instanceof ImageView) {
                    // Find the image view showing the logo and resize it
                    if (((ImageView) child).getDrawable() == logo) {
                        child.getLayoutParams().width = logoWidth;
                        child.getLayoutParams().height = logoWidth;
                        break;
                    }
                }
            }

        } else {
            toolbar.setLogo((Drawable) null);
        }
    }

    @Override
    public void onStart() {
        // Registers only when visible. onHiddenChanged handles later visibility changes while
        // started, and onStop always unregisters.
        super.onStart();
        if (!isHidden()) {
            PackController.addListener(this);
        }
    }

    private CreatedFragmentListener createdFragmentListener;

    public void setCreateChildFragmentListener(CreatedFragmentListener listener) {
        this.createdFragmentListener = listener;
    }

    @Override
    public void onStop() {
        PackController.removeListener(this);
        super.onStop();
    }

    @Override
    public void packControllerCreated() {
        // Observing with the view lifecycle owner ties the observer to the current view, so it
        // goes away when the view is destroyed.
        PackController.instance.currentGridTypeData.observe(getViewLifecycleOwner(), this::gridTypeChanged);
    }

    @Override
    public void packControllerWillBeDestroyed() {
        // getViewLifecycleOwner throws when there is no view, so the observers are removed only
        // while a view exists.
        if(getView() != null){
            PackController.instance.currentGridTypeData.removeObservers(getViewLifecycleOwner());
        }
    }

    /**
     * A grid type of 2 selects Sequence, and any other value selects Audio. For example, 2 with
     * specificMediaType at the Audio ordinal sets Sequence and restarts the loader, while a
     * repeated 2 does nothing. Unlike setMediaType, this restarts without checking attachment or
     * running loads.
     */
    protected void gridTypeChanged(int typeGrid){
        int mediaTypeToUse = MediaType.Audio.ordinal();
        if (typeGrid == 2) {
            mediaTypeToUse = MediaType.Sequence.ordinal();
        }
        if (specificMediaType != mediaTypeToUse) {
            specificMediaType = mediaTypeToUse;
            refreshEmptyMessageByMediaType();
            LoaderManager.getInstance(this).restartLoader(R.id.loader_content, null, this);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // With no view, visibility changes do not touch PackController registration. Otherwise
        // registration follows visibility only while at least STARTED, matching the onStart and
        // onStop pairing.
        if (getView() == null) {
            super.onHiddenChanged(hidden);
            return;
        }

        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            if (hidden) {
                PackController.removeListener(this);
            } else {
                PackController.addListener(this);
            }
        }
        super.onHiddenChanged(hidden);
    }

    protected boolean hasParentFragment() {
        return !TextUtils.isEmpty(parentClassName);
    }

    /**
     * Returns false with no activity, with unchanged text, or when old and new are both empty;
     * null and "" count as equal. For example, a filter of null with new text "" returns false,
     * while "ab" followed by "" stores "" and restarts the loader. It returns true only after a
     * restart.
     */
    protected boolean manageTextChange(String newFilter) {
        if (getActivity() == null) {
            return false;
        }

        boolean emptyQuery = TextUtils.isEmpty(filterSearchText) && TextUtils.isEmpty(newFilter);

        if (TextUtils.equals(newFilter, filterSearchText) || emptyQuery) {
            return false;
        }
        filterSearchText = newFilter;

        getLoaderManager().restartLoader(R.id.loader_content, null, this);

        return true;
    }

    /**
     * A text change reports whether a new query started. Submit applies the filter but returns
     * false, so SearchView still runs its default submit handling.
     */
    SearchView.OnQueryTextListener mOnQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            return manageTextChange(newText);
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            manageTextChange(query);
            return false;
        }
    };

}
