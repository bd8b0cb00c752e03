/*
 * Shows a bottom sheet titled with the payload's "title" and three themed buttons. Each button
 * hands AudioUtil.handleAudioPayload a copy of the payload with "add_to_front" and "play" set for
 * its action, then closes the sheet.
 */
package com.altero.pugpigaudio.ui.fragment

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.altero.pugpigaudio.util.AudioUtil
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.json.JSONObject

/**
 * The actions for one track (argument "payload": the track's audio payload JSON, as
 * AudioUtil.handleAudioPayload takes it): play it now, play it next, or add it to the end of the
 * queue.
 */
class AudioActionsFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_audio_actions, container, false)
        // The argument is required: without "payload", the !! or the JSON parse throws when the
        // view is made.
        val payload = JSONObject(requireArguments().getString("payload")!!)
        val theme = App.getTheme()
        view.setBackgroundColor(theme.audioplayer_actions_backgroundcolor)
        view.findViewById<TextView>(R.id.audio_actions_title).apply {
            text = payload.optString("title")
            setTextColor(theme.audioplayer_actions_header_title_textcolor)
        }
        // Play now sets both flags true, play next puts the track at the front without starting
        // it, and add to queue appends it unplayed.
        action(view, R.id.audio_actions_play_now, payload, addToFront = true, play = true)
        action(view, R.id.audio_actions_play_next, payload, addToFront = true, play = false)
        action(view, R.id.audio_actions_add_to_queue, payload, addToFront = false, play = false)
        return view
    }

    private fun action(view: View, id: Int, payload: JSONObject, addToFront: Boolean, play: Boolean) {
        val theme = App.getTheme()
        view.findViewById<Button>(id).apply {
            setTextColor(theme.audioplayer_actions_button_textcolor)
            backgroundTintList = ColorStateList.valueOf(theme.audioplayer_actions_button_backgroundcolor)
            setOnClickListener {
                // The payload is copied before the two puts, so one button's flags never land in
                // the object the other buttons share.
                AudioUtil.handleAudioPayload(requireActivity(),
                    JSONObject(payload.toString()).put("add_to_front", addToFront).put("play", play))
                dismiss()
            }
        }
    }
}
