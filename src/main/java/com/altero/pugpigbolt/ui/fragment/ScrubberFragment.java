/*
 * Keeps the stories and the visible index in fields and builds a single-choice AlertDialog whose
 * adapter holds their titles. Choices, starts and dismissals are passed on to an optional
 * EventListener. setItems works before or after the dialog exists: before, onCreateDialog reads
 * the fields; after, it refills the adapter and moves the check. The adapter is dropped in
 * onDestroyView, so later setItems calls only update the fields.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's page navigator: a dialog listing the pages by title with the visible one checked.
 * Picking a page tells the listener and closes the dialog.
 */
public class ScrubberFragment extends DialogFragment {
    public interface EventListener {
        void onScrubberItemSelected(Story story, int index);

        void onScrubberOpen();

        void onScrubberClose();
    }

    private final List<Story> items = new ArrayList<>();
    /**
     * -1 leaves no row checked when the dialog is built.
     */
    private int visibleIndex = -1;
    private EventListener eventListener;
    private ArrayAdapter<String> titles;

    /** Can be called while the dialog shows; the list follows. */
    public void setItems(List<Story> stories, int visibleIndex) {
        items.clear();
        items.addAll(stories);
        this.visibleIndex = visibleIndex;
        // titles is null before onCreateDialog and after onDestroyView, and then only the fields
        // change.
        if (titles != null) {
            titles.clear();
            titles.addAll(titlesOf(items));
            AlertDialog dialog = (AlertDialog) getDialog();
            if (dialog != null) {
                ListView list = dialog.getListView();
                // Checking marks the visible page, and setSelection scrolls the list to it.
                list.setItemChecked(visibleIndex, true);
                list.setSelection(visibleIndex);
            }
        }
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    private static List<String> titlesOf(List<Story> stories) {
        List<String> result = new ArrayList<>();
        for (Story story : stories) {
            result.add(story.getTitle());
        }
        return result;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        titles = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_single_choice, titlesOf(items));
        return new AlertDialog.Builder(requireContext())
                .setTitle(StringUtils.getLocalisableString(R.string.menu_content_navigator))
                .setSingleChoiceItems(titles, visibleIndex, (dialog, which) -> {
                    // which is checked against the current items, which setItems can replace while
                    // the dialog shows.
                    if (eventListener != null && which >= 0 && which < items.size()) {
                        eventListener.onScrubberItemSelected(items.get(which), which);
                    }
                    // Any tap closes the dialog, even one the listener is not told about.
                    dismiss();
                })
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start of the fragment, not only the first showing.
        if (eventListener != null) {
            eventListener.onScrubberOpen();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Covers closing by a chosen item and by a back press or outside tap alike.
        if (eventListener != null) {
            eventListener.onScrubberClose();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the adapter of the destroyed dialog.
        titles = null;
    }
}
