package app.prompt;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import info.syviren.trivia.R;

/**
 * The rate-this-app prompt: counts the launches and the days since the first one and, once both
 * thresholds are reached, asks the user to rate the app, to be asked later or never again.
 */
public class AppPrompt {

    private static final String PREFERENCES = "app_prompt";
    private static final String LAUNCHES = "launches";
    private static final String FIRST_LAUNCH = "first_launch";
    private static final String ASK_AFTER = "ask_after";
    private static final String NEVER = "never";
    /**
     * DAY is a long, so daysUntilPrompt * DAY is worked out in long. For example, 30 days are
     * 2,592,000,000 ms, which an int could not hold.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Context context;

    public AppPrompt(Context context) {
        this.context = context;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Counts this launch and shows the prompt when it is the launchesUntilPrompt-th or a later one,
     * daysUntilPrompt days have passed since the first and no "later" is still pending.
     *
     * @param daysUntilLater days that "later" waits before asking again
     */
    public void show(FragmentManager fragmentManager, int launchesUntilPrompt, int daysUntilPrompt, int daysUntilLater) {
        SharedPreferences p = preferences(context);
        // Once "never" is stored, launches are no longer counted and nothing else is read or
        // written.
        if (p.getBoolean(NEVER, false))
            return;
        long now = System.currentTimeMillis();
        int launches = p.getInt(LAUNCHES, 0) + 1;
        // The first launch finds no stored value and takes now. Every later launch keeps that
        // first moment.
        long firstLaunch = p.getLong(FIRST_LAUNCH, now);
        // The count is saved before the check, so a launch that shows the prompt is counted too.
        p.edit().putInt(LAUNCHES, launches).putLong(FIRST_LAUNCH, firstLaunch).apply();
        // ASK_AFTER is 0 until "later" is pressed, so only the launch and day thresholds matter
        // until then. With 3 and 3, the third launch asks once three days have passed since the
        // first.
        if (launches >= launchesUntilPrompt && now - firstLaunch >= daysUntilPrompt * DAY
                && now >= p.getLong(ASK_AFTER, 0)) {
            PromptDialog dialog = new PromptDialog();
            Bundle args = new Bundle();
            // The days go in the arguments because the FragmentManager recreates the dialog with
            // its arguments, but not with constructor values.
            args.putInt(ASK_AFTER, daysUntilLater);
            dialog.setArguments(args);
            // The tag is also the name the tests look the dialog up by.
            dialog.show(fragmentManager, PREFERENCES);
        }
    }

    /**
     * This class is public and static and has no constructor, so the FragmentManager can rebuild
     * it, for example after a rotation.
     */
    public static class PromptDialog extends DialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = requireContext();
            SharedPreferences p = preferences(context);
            int daysUntilLater = requireArguments().getInt(ASK_AFTER);
            // "Later" stores now plus daysUntilLater days: 4 days put the next prompt 345,600,000
            // ms ahead. The launch count and the first launch stay as they are.
            return new AlertDialog.Builder(context)
                    .setTitle(R.string.valorarTitulo)
                    .setMessage(R.string.valorarMensaje)
                    .setPositiveButton(R.string.valorar, (d, w) -> {
                        // "Never" is stored before the store opens, so rating ends all further
                        // prompts.
                        p.edit().putBoolean(NEVER, true).apply();
                        try {
                            // The market: scheme needs a store app; when nothing handles it, the
                            // web page opens instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                        }
                    })
                    .setNeutralButton(R.string.masTarde, (d, w) -> p.edit()
                            .putLong(ASK_AFTER, System.currentTimeMillis() + daysUntilLater * DAY).apply())
                    .setNegativeButton(R.string.noGracias, (d, w) -> p.edit().putBoolean(NEVER, true).apply())
                    .create();
        }
    }
}
