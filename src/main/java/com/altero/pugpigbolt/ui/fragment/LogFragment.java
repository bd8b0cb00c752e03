/*
 * logsInfo assembles a plain-text report: the app id and version, the device maker, model and
 * Android release, and, when asked, the recent log lines. sendLogsInfo puts that report in a send
 * intent behind a chooser. onCreateView shows the full report, logs included, in a selectable,
 * scrollable text view on the timeline background colour.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.altero.pugpigbolt.App;

/** The app's recent log lines, for support (reached by the /c/logs link). */
public class LogFragment extends Fragment {

    /**
     * Lets the user send the app's details, with the recent log lines when includeLogs, by
     * email or another app.
     */
    public static void sendLogsInfo(Context context, boolean includeLogs) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, App.getAppId() + " logs")
                .putExtra(Intent.EXTRA_TEXT, logsInfo(includeLogs));
        // A null title lets the system show its default chooser title.
        Intent chooser = Intent.createChooser(send, null);
        // Starting an activity from a context that is not an Activity, such as the application,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    private static String logsInfo(boolean includeLogs) {
        StringBuilder text = new StringBuilder()
                .append("App: ").append(App.getAppId()).append(' ').append(App.getVersionName()).append('\n')
                .append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append(", Android ").append(Build.VERSION.RELEASE).append('\n');
        if (includeLogs) {
            // A blank line separates the app and device header from the log lines.
            text.append('\n');
            // Each log line is followed by its own newline, so the report ends with one.
            for (String line : App.getLog().recentLines()) text.append(line).append('\n');
        }
        return text.toString();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView lines = new TextView(inflater.getContext());
        lines.setTextIsSelectable(true);
        lines.setText(logsInfo(true));
        ScrollView view = new ScrollView(inflater.getContext());
        view.setBackgroundColor(App.getTheme().getTimeline_backgroundColour());
        view.addView(lines);
        return view;
    }
}
