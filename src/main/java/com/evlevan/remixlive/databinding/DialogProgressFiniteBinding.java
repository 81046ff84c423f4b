/*
 * Inflates dialog_progress_finite, keeps its progress bar and description text, and forwards
 * setMax and setProgress to the bar, so callers update progress through the binding.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evlevan.remixlive.R;

/**
 * dialog_progress_finite: a progress bar with its max and progress, and a description line.
 */
public final class DialogProgressFiniteBinding implements ViewBinding {
	/**
	 * Private, so it is reachable only through getRoot.
	 */
	@NonNull
	private final LinearLayout root;
	@NonNull
	public final ProgressBar progressBar;
	@NonNull
	public final TextView description;

	private DialogProgressFiniteBinding(@NonNull LinearLayout root) {
		this.root = root;
		progressBar = root.findViewById(R.id.progress_bar);
		description = root.findViewById(R.id.description);
	}

	@Override
	@NonNull
	public LinearLayout getRoot() {
		return root;
	}

	/**
	 * Call before setProgress: ProgressBar clamps progress to max, so setProgress(150) with the
	 * default max of 100 shows 100, while setMax(200) first and then setProgress(150) shows 150.
	 */
	public void setMax(int max) {
		progressBar.setMax(max);
	}

	public void setProgress(int progress) {
		progressBar.setProgress(progress);
	}

	@NonNull
	public static DialogProgressFiniteBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static DialogProgressFiniteBinding inflate(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent, boolean attachToParent) {
		// Inflated unattached; the addView below attaches it when asked, and then parent must be
		// non-null.
		View root = inflater.inflate(R.layout.dialog_progress_finite, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return new DialogProgressFiniteBinding((LinearLayout) root);
	}
}
