/*
 * Wraps a layout holding two text views and a constraint Flow helper, giving typed access to them.
 * Callers either inflate the layout into a parent, which then serves as the root, or bind an
 * already inflated view. Both paths end in bind, which looks up each child by ID and builds the
 * holder only when all three are found.
 */
package com.evlevan.remixlive.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evlevan.remixlive.R;

import java.util.Objects;

public final class ContentOnboardingPage2MainTextsBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView onboardingMainText;

    @NonNull
    public final TextView onboardingMainText2;

    @NonNull
    public final Flow onboardingMainTextFlow;

    private ContentOnboardingPage2MainTextsBinding(@NonNull View rootView, @NonNull TextView onboardingMainText, @NonNull TextView onboardingMainText2, @NonNull Flow onboardingMainTextFlow) {
        this.rootView = rootView;
        this.onboardingMainText = onboardingMainText;
        this.onboardingMainText2 = onboardingMainText2;
        this.onboardingMainTextFlow = onboardingMainTextFlow;
    }

    @Override
    @NonNull
    public View getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ContentOnboardingPage2MainTextsBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The layout is inflated straight into the parent and the parent is then bound as the
        // root, so a null parent fails here with the message "parent".
        Objects.requireNonNull(parent, "parent");
        // With a non-null root, this inflate overload attaches the inflated views to the parent.
        inflater.inflate(R.layout.content_onboarding_page2_main_texts, parent);
        return bind(parent);
    }

    @NonNull
    public static ContentOnboardingPage2MainTextsBinding bind(@NonNull View rootView) {
        // The id variable always holds the ID being looked up, so the error below names the first
        // missing view; for example, if the first text view is found but the second is not, it
        // names onboarding_main_text2.
        int id = R.id.onboarding_main_text;
        TextView onboardingMainText = (TextView) ViewBindings.findChildViewById(rootView, R.id.onboarding_main_text);
        if (onboardingMainText != null) {
            id = R.id.onboarding_main_text2;
            TextView onboardingMainText2 = (TextView) ViewBindings.findChildViewById(rootView, R.id.onboarding_main_text2);
            if (onboardingMainText2 != null) {
                id = R.id.onboarding_main_text_flow;
                Flow onboardingMainTextFlow = (Flow) ViewBindings.findChildViewById(rootView, R.id.onboarding_main_text_flow);
                if (onboardingMainTextFlow != null) {
                    return new ContentOnboardingPage2MainTextsBinding(rootView, onboardingMainText, onboardingMainText2, onboardingMainTextFlow);
                }
            }
        }
        // Turns the numeric ID into its resource name so the exception message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        NullPointerException nullPointerException = new NullPointerException("Missing required view with ID: ".concat(missingId));
        throw nullPointerException;
    }
}
