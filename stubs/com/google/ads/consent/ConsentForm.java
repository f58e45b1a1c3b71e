// Stand-in for the ads consent SDK, which is not served here: the consent form as a plain AlertDialog of its options.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ConsentForm {
    private final Context context;
    private final ConsentFormListener listener;
    private final List<String> labels;
    private final List<ConsentStatus> choices;

    private ConsentForm(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        labels = builder.labels;
        choices = builder.choices;
    }

    public void load() {
        // Always reports loaded on the next main-loop turn; the consent SDK loads a web form and
        // can report onConsentFormError instead.
        new Handler(Looper.getMainLooper()).post(listener::onConsentFormLoaded);
    }

    /** The chosen option becomes the stored status; ad-free gives no ad consent, so it stores UNKNOWN. */
    public void show() {
        // Shows the dialog whether or not load() ran; the consent SDK reports an error when the
        // form has not loaded.
        listener.onConsentFormOpened();
        new AlertDialog.Builder(context)
            .setCancelable(false)
            .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                ConsentStatus status = choices.get(which);
                ConsentInformation.getInstance(context).setConsentStatus(status);
                listener.onConsentFormClosed(status, status == ConsentStatus.UNKNOWN);
            })
            .show();
    }

    public static class Builder {
        private final Context context;
        private ConsentFormListener listener;
        private final List<String> labels = new ArrayList<>();
        private final List<ConsentStatus> choices = new ArrayList<>();

        /** The privacy policy is not shown by this form. */
        public Builder(Context context, URL privacyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return option("Personalized ads", ConsentStatus.PERSONALIZED);
        }

        public Builder withNonPersonalizedAdsOption() {
            return option("Non-personalized ads", ConsentStatus.NON_PERSONALIZED);
        }

        public Builder withAdFreeOption() {
            return option("Ad-free version", ConsentStatus.UNKNOWN);
        }

        private Builder option(String label, ConsentStatus status) {
            labels.add(label);
            choices.add(status);
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
