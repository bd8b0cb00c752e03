/*
 * Shows a bottom-sheet paywall where the user picks a subscription level and a plan, then confirms
 * the purchase. onCreateView inflates the binding, sets up the fixed texts and listeners, and
 * observes four SubscribeViewModel streams. Levels become a toggle row, features become cards and
 * subscriptions become tappable plan rows. The chosen level index and plan id are stored back on
 * the view model, and the confirm click reads the plan id from there. All styling comes from the
 * current BoltTheme, with per-plan theme entries falling back to the theme's subscribe-button
 * colours and fonts.
 */
package com.altero.pugpigbolt.ui.fragment

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.android.Device
import com.altero.pugpigbolt.databinding.FragmentSubscribeBinding
import com.altero.pugpigbolt.domain.BoltBundle
import com.altero.pugpigbolt.domain.BoltTheme
import com.altero.pugpigbolt.navigation.isCommandDeepLink
import com.altero.pugpigbolt.ui.util.Display
import com.altero.pugpigbolt.util.MarkdownLinkParser
import com.altero.pugpigbolt.util.StringUtils
import com.altero.pugpigbolt.viewmodel.SubscribeViewModel
import kotlin.math.max

class SubscribeFragment : BottomSheetDialogFragment() {

    /**
     * Backing field for the view binding. It is non-null only between onCreateView and
     * onDestroyView, and the binding accessor below throws outside that window.
     */
    private var _binding: FragmentSubscribeBinding? = null
    private val binding get() = _binding!!
    private lateinit var viewModel: SubscribeViewModel
    /**
     * Read from App.getTheme() on every access rather than cached, so each use gets whatever theme
     * the App holds at that moment.
     */
    private val theme: BoltTheme
        get() = App.getTheme()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate so the style is set before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.Theme_BottomSheet_Subscribe)
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists only after the dialog is created, which is why window changes
        // are made here rather than in onCreateView.
        dialog?.window?.let { WindowCompat.enableEdgeToEdge(it) }

        val locale = BoltBundle.activeBundle.preferredLocale
        // Text direction follows the active bundle's preferred locale rather than the device
        // locale. For example, a right-to-left locale gives TEXT_DIRECTION_RTL on the whole decor
        // view.
        val direction = TextUtils.getLayoutDirectionFromLocale(locale)
        dialog?.window?.decorView?.textDirection =
            if (direction == View.LAYOUT_DIRECTION_RTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR

        (view?.parent as? View)?.let { bottomSheet ->
            bottomSheet.backgroundTintList = ColorStateList.valueOf(theme.subscribe_background_colour)
            // The fragment view's parent is the bottom-sheet container, so the behaviour is looked
            // up from that parent.
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // With skipCollapsed set, the sheet opens fully expanded and, when dragged down, hides
            // instead of stopping at a peek height.
            behavior.skipCollapsed = true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DataBindingUtil.inflate(inflater, R.layout.fragment_subscribe, container, false)
        // The view model must exist before setupStaticViews and setupListeners run, because both
        // read from it.
        viewModel = ViewModelProvider(this)[SubscribeViewModel::class.java]
        binding.theme = theme

        setupStaticViews()
        setupListeners()

        // Observers are tied to viewLifecycleOwner, so they stop before onDestroyView clears the
        // binding that the bind methods use.
        viewModel.levels.observe(viewLifecycleOwner) { levels -> bindLevels(levels) }
        viewModel.features.observe(viewLifecycleOwner) { features -> bindFeatures(features) }
        viewModel.subscriptions.observe(viewLifecycleOwner) { subscriptions -> bindSubscriptionPlans(subscriptions) }
        // When the user already holds the selected level, the sentinel id is passed so the confirm
        // button shows the disabled subscribed state. Otherwise the stored plan id is passed.
        viewModel.isSubscribedToSelectedLevel.observe(viewLifecycleOwner) { isSubscribed ->
            val selectedSubscriptionId = if (isSubscribed) "com.altero.pugpigbolt.viewmodel.SubscribeViewModel.SUBSCRIBED_TO_LEVEL_ID" else viewModel.selectedSubscriptionId
            updateConfirmButton(selectedSubscriptionId)
        }

        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, windowInsets ->
            val isPortrait = App.getDevice().orientationState == Device.OrientationState.Portrait
            // Base side padding is 24dp on a phone in portrait and 72dp in every other case.
            val originalPadding =
                Display.dpToPixels(if (App.getDevice().isPhone && isPortrait) 24 else 72)
            val insets = windowInsets.getInsets(
                WindowInsetsCompat.Type.displayCutout() or
                        WindowInsetsCompat.Type.systemBars()
            )
            // Both sides get the larger of the left and right insets so the content stays centred.
            // For example, a landscape cutout of 80px on the left and 0 on the right gives 80px
            // plus the base padding on each side. The top padding is 0 and the bottom padding is
            // the system bar inset.
            binding.root.setPadding(
                max(insets.left, insets.right) + originalPadding, 0,
                originalPadding + max(insets.left, insets.right), insets.bottom
            )
            // The insets are returned unconsumed so child views still receive them.
            windowInsets
        }

        return binding.root
    }

    private fun setupStaticViews() {
        val linkSource = App.DeepLinkSource("Subscription")
        val linkBehaviour = MarkdownLinkParser.LinkBehaviour.app

        binding.subscribeTitle.apply {
            text = theme.subscribe_title_fontstyle.transform(StringUtils.getLocalisableString(R.string.subscribe_title))
            theme.subscribe_title_fontstyle.apply(this, 20)
        }
        binding.subscribeSubtitle.apply {
            text = theme.subscribe_subtitle_fontstyle.transform(StringUtils.getLocalisableString(R.string.subscribe_subtitle))
            // The subtitle is hidden when the localised text transforms to an empty string.
            isVisible = text.isNotEmpty()
            theme.subscribe_subtitle_fontstyle.apply(this, 14)
        }

        val alreadySub = StringUtils.getLocalisableString(R.string.subscription_already_subscribed_third_party_auth_available)
        // The already-subscribed line appears only when its localised string is non-empty and the
        // view model reports eligibility for third-party sign-in. Otherwise the view keeps its
        // layout visibility.
        alreadySub.takeIf { it.isNotEmpty() }?.let { text ->
            if (viewModel.isEligibleForThirdPartySignIn) {
                binding.subscribedAlready.apply {
                    visibility = View.VISIBLE
                    typeface = theme.subscribe_already_subscribed_font
                    theme.subscribe_already_subscribed_fontstyle.apply(this, 12)
                    setTextColor(theme.subscribe_already_subscribed_colour)
                    // The markdown is turned into spans with tappable links. A tap on a "signin"
                    // command deep link also pops this sheet off the back stack.
                    this.text = MarkdownLinkParser.spannedStringFromMarkdownString(
                        requireActivity(),
                        linkSource,
                        text,
                        linkBehaviour,
                        theme.subscribe_already_subscribed_linkColour,
                        theme.subscribe_already_subscribed_link_fontstyle
                    ) { url ->
                        if (url.isCommandDeepLink("signin")) findNavController().popBackStack()
                    }
                    // Links inside the spans only respond to taps when LinkMovementMethod is set.
                    movementMethod = LinkMovementMethod.getInstance()
                }
            }
        }

        val notes = StringUtils.getLocalisableString(R.string.subscribe_notes_android).takeIf { it.isNotEmpty() }
        // The notes string is run through the label font-style transform before markdown parsing,
        // and nothing is shown when the localised string is empty.
        notes?.let { theme.subscribe_label_fontstyle.transform(it) }?.let { spec ->
            binding.subscribeNotes.apply {
                text = MarkdownLinkParser.spannedStringFromMarkdownString(
                    requireActivity(),
                    linkSource,
                    spec,
                    linkBehaviour,
                    theme.subscribe_label_linkColour
                )
                visibility = View.VISIBLE
                movementMethod = LinkMovementMethod.getInstance()

                theme.subscribe_label_fontstyle.apply(this, 14)
            }
        }

        binding.subscribeCancelButton.apply {
            iconTint = ColorStateList.valueOf(theme.subscribe_cancel_button_tint_colour)
            backgroundTintList = ColorStateList.valueOf(theme.subscribe_cancel_button_background_colour)
        }
    }

    private fun setupListeners() {
        // Shared by the cancel button and the back press: it records the dismissal in analytics,
        // then pops the sheet.
        val onDismiss = {
            App.getAnalytics().trackSubscriptionDismissed()
            findNavController().popBackStack()
        }

        binding.subscribeCancelButton.setOnClickListener { onDismiss() }
        // The callback is registered with this fragment as its lifecycle owner, so it applies only
        // while the fragment is active.
        requireActivity().onBackPressedDispatcher.addCallback(this) { onDismiss() }
        binding.subscribeConfirmButton.apply {
            setOnClickListener {
                // A click does nothing when no plan id is stored. Otherwise the purchase is
                // started with the activity and the sheet is popped straight away, without waiting
                // for a result.
                viewModel.selectedSubscriptionId?.let { subscriptionId ->
                    viewModel.subscribe(requireActivity(), subscriptionId)
                    findNavController().popBackStack()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Sets the analytics screen on every resume. The cast gives the null story argument the
        // Story? type.
        App.getAnalytics().setScreen("/Account/Subscribe", null as com.altero.pugpigbolt.domain.Story?, mapOf("pugpigModalVersion" to "new_design"))
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Cancelling the dialog also records a dismissal, separately from the cancel button and
        // back press paths.
        App.getAnalytics().trackSubscriptionDismissed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding so the fragment does not hold views after they are destroyed.
        _binding = null
    }

    private fun bindLevels(levels: List<SubscribeViewModel.Level>) {
        // Old buttons are removed first so that each new emission rebuilds the row rather than
        // adding to it.
        binding.subscribeToggle.removeAllViews()
        // With zero or one level there is nothing to choose between, so the toggle row is hidden
        // and no buttons are made.
        if (levels.size <= 1) {
            binding.subscribeToggle.isVisible = false
            return
        }
        binding.subscribeToggle.isVisible = true
        // ColorStateList uses the first state set that matches: index 0 covers unchecked buttons
        // and index 1 covers checked ones, so each colour array lists the unselected colour first.
        val states = arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked))
        val bgColours = ColorStateList(states, intArrayOf(
            theme.subscribe_levels_background_colour,
            theme.subscribe_levels_selected_background_colour,
        ))
        val fontColours = ColorStateList(states, intArrayOf(
            theme.subscribe_levels_font_colour,
            theme.subscribe_levels_selected_font_colour
        ))
        levels.forEach { level ->
            binding.subscribeToggle.addView(MaterialButton(requireContext(), null, R.attr.boltOutlineButton).apply {
                // Zero width with weight 1 gives every button an equal share of the row, and -1
                // makes it match the parent's height.
                layoutParams = LinearLayout.LayoutParams(0, -1).apply { weight = 1f }
                id = levels.indexOf(level) // the list index rather than level.id, so button ids start at 0
                minHeight = Display.dpToPixels(60)
                iconSize = Display.dpToPixels(30)
                isAllCaps = false
                iconGravity = MaterialButton.ICON_GRAVITY_TEXT_START
                iconTint = fontColours
                iconPadding = 0
                setPadding(
                    Display.dpToPixels(16), paddingTop,
                    Display.dpToPixels(16), paddingBottom
                )
                typeface = theme.subscribe_levels_font
                // A level the user already has shows only the subscribed image and no text. The
                // other levels show their localised name, looked up by level id.
                icon = if (level.subscribed) theme.subscribe_subscribed_image else null
                text = if (level.subscribed) null else StringUtils.getNamedLocalisableString("subscribe_subscription_level_${level.id}")
                setTextColor(fontColours)
                backgroundTintList = bgColours
                strokeColor = bgColours
                isSingleLine = true
                // The click passes the list position, which also serves as the button's view id.
                setOnClickListener { setSelectedSubscriptionLevel(levels.indexOf(level)) }
            })
        }
        // Restores the view model's stored level index so that the selection survives a rebuild of
        // the buttons.
        setSelectedSubscriptionLevel(viewModel.selectedLevelIndex)
    }

    private fun bindFeatures(features: List<SubscribeViewModel.Feature>) {
        binding.subscribeFeature.removeAllViews()
        val featuresHeading = StringUtils.getNamedLocalisableString("subscribe_subscription_features_heading")
        binding.subscribeFeaturesHeading.apply {
            // The heading is hidden when there are no features or when its localised text is
            // empty.
            if (features.isEmpty() || featuresHeading.isEmpty()) {
                isVisible = false
            } else {
                isVisible = true
                text = featuresHeading
                setTextColor(theme.subscribe_levels_features_heading_colour)
                typeface = theme.subscribe_levels_features_heading_font
            }
        }
        binding.subscribeFeature.isVisible = features.isNotEmpty()
        if (features.isEmpty()) return
        val inflater = LayoutInflater.from(context)
        // Each Feature is destructured in component order into key, text and granted.
        features.forEach { (key, text, granted) ->
            val featureTheme: BoltTheme.SubscribeFeatureTheme? = theme.subscribe_levels_feature_theme[key]
            val card = inflater.inflate(R.layout.item_subscribe_feature, binding.subscribeFeature, false)
            card.findViewById<ImageView>(R.id.feature_image)
                .setImageDrawable(if (granted) featureTheme?.granted_image else featureTheme?.not_Granted_image)
            card.findViewById<TextView>(R.id.feature_text).apply {
                this.text = text
                setTextColor(if (granted) theme.subscribe_levels_features_font_colour else theme.subscribe_levels_features_not_granted_font_colour)
                typeface = theme.subscribe_levels_features_font
            }
            binding.subscribeFeature.addView(card)
        }
    }

    /* -------------------------
     * Subscription Plan Options
     * ------------------------- */
    private fun bindSubscriptionPlans(subscriptions: List<SubscribeViewModel.Subscription>) {
        binding.subscriptionOptions.removeAllViews()
        // An empty list is treated as a failed fetch and shows the retry view in place of any
        // plans.
        if (subscriptions.isEmpty()) {
            setRetryViewVisible(true)
            return
        } else if (binding.subscriptionFetchRetry.isVisible) {
            // hide retry stuff before showing the subscriptions below
            setRetryViewVisible(false)
        }

        val inflater = LayoutInflater.from(context)
        val cornerRadius = Display.dpToPixels(16).toFloat()
        val itemMargin = Display.dpToPixels(8) // <-- spacing between items

        subscriptions.forEach { (id, price, smallPrint) ->
            val plan: BoltTheme.SubscribePlanTheme? = theme.subscribe_plans[id]
            val itemView = (inflater.inflate(R.layout.item_subscribe_plan, binding.subscriptionOptions, false) as LinearLayout).apply {
                // Ensure consistent spacing between options
                (layoutParams as LinearLayout.LayoutParams).apply {
                    bottomMargin = itemMargin
                }
                // Each row gets its own GradientDrawable, so selectSubscription can recolour and
                // stroke it later without affecting other rows.
                background = GradientDrawable().apply {
                    setColor(plan?.background_colour ?: theme.getSubscribe_subscribe_button_background_colour(id))
                    setCornerRadius(cornerRadius)
                }
                isClickable = true
                isFocusable = true
                // The user-subscribed flag is read at click time, so the confirm button reflects
                // the current level.
                setOnClickListener { selectSubscription(id, viewModel.isSubscribedToSelectedLevel.value == true) }
                // Tag the item with the product id so we can find it later
                tag = id
            }

            // The product title is looked up by the part of the id before the first slash. For
            // example, "gold/monthly" uses "gold". The view is changed only when that title is
            // non-empty.
            itemView.findViewById<TextView>(R.id.plan_title)
                .applyIfNotEmpty(App.getAuth().productTitle(id.split("/").first())) { view, value ->
                    view.text = value
                    view.setTextColor(
                        plan?.title_colour ?: theme.getSubscribe_subscribe_button_tint_colour(
                            id
                        )
                    )
                    view.typeface = plan?.title_font ?: theme.getSubscribe_subscribe_button_font(id)
                }

            // Price (primary)
            itemView.findViewById<TextView>(R.id.plan_price)
                .applyIfNotEmpty(price) { view, value ->
                    view.text = value
                    view.setTextColor(plan?.price_period_colour ?: theme.getSubscribe_subscribe_button_tint_colour(id))
                    view.typeface = plan?.price_period_font ?: theme.getSubscribe_subscribe_button_font(id)
                }

            // Small print (if present)
            itemView.findViewById<TextView>(R.id.plan_small_print)
                .applyIfNotEmpty(smallPrint) { view, value ->
                    view.text = value
                    view.setTextColor(plan?.thereafter_colour ?: theme.getSubscribe_subscribe_button_tint_colour(id))
                    view.typeface = plan?.thereafter_font ?: theme.getSubscribe_subscribe_button_font(id)
                }

            // Every row starts with an unselected check circle. The selectSubscription call at the
            // end of this method then marks one row.
            setCheckCircle(itemView.findViewById(R.id.plan_check_icon), plan, id, false)

            binding.subscriptionOptions.addView(itemView)
        }
        // Confirm button
        binding.subscribeConfirmButton.isVisible = true
        val isSubscribed = viewModel.isSubscribedToSelectedLevel.value == true
        // Each new subscription list resets the choice to its first plan, replacing any plan id
        // selected earlier.
        subscriptions.firstOrNull()?.let { selectSubscription(it.id, isSubscribed) }
    }

    /* -------------------------------------------------
     * Single-selection helper to drive styling + CTA
     * ------------------------------------------------- */
    private fun selectSubscription(chosenId: String, isSubscribed: Boolean = false) {
        // The id is stored first because the confirm button's click listener reads it from the
        // view model.
        viewModel.selectedSubscriptionId = chosenId

        val count = binding.subscriptionOptions.childCount
        for (i in 0 until count) {
            val child = binding.subscriptionOptions.getChildAt(i)
            if (child is LinearLayout) {
                // Read the id we stored earlier on the item
                val id = child.tag as? String ?: continue
                val plan: BoltTheme.SubscribePlanTheme? = theme.subscribe_plans[id]

                val isSelected = id == chosenId

                // CTA colours for this plan (used by multiple branches below)
                val tintColour = theme.getSubscribe_subscribe_button_tint_colour(id)
                val backgroundColour = theme.getSubscribe_subscribe_button_background_colour(id)

                if (isSelected) {
                    // Background: use plan.selected_background_colour if present, else CTA background
                    (child.background as? GradientDrawable)
                        ?.apply {
                            setColor(plan?.selected_background_colour ?: backgroundColour)
                            // The selected row gets a 2dp border in the plan's selected border
                            // colour, or in the button background colour when the plan sets none.
                            val width = Display.dpToPixels(2)
                            val color = plan?.selected_border_colour ?: backgroundColour
                            setStroke(width, color)
                        }

                    // Title: plan.selected_title_colour or CTA tint
                    child.findViewById<TextView>(R.id.plan_title)
                        .setTextColor(plan?.selected_title_colour ?: tintColour)

                    // Price: plan.selected_price_period_colour or CTA tint
                    child.findViewById<TextView>(R.id.plan_price)
                        .setTextColor(plan?.selected_price_period_colour ?: tintColour)

                    // Small print: plan.selected_thereafter_colour or CTA tint
                    child.findViewById<TextView>(R.id.plan_small_print)
                        .setTextColor(plan?.selected_thereafter_colour ?: tintColour)
                } else {
                    // Background: plan.background_colour or CTA background (no stroke)
                    (child.background as? GradientDrawable)
                        ?.apply {
                            setColor(plan?.background_colour ?: backgroundColour)
                            // A zero-width stroke removes the border that an earlier selection may
                            // have added.
                            setStroke(0, 0)
                        }

                    // Title: plan.title_colour or CTA tint
                    child.findViewById<TextView>(R.id.plan_title)
                        .setTextColor(plan?.title_colour ?: tintColour)

                    // Price: plan.price_period_colour or CTA tint
                    child.findViewById<TextView>(R.id.plan_price)
                        .setTextColor(plan?.price_period_colour ?: tintColour)

                    // Small print: plan.thereafter_colour or CTA tint
                    child.findViewById<TextView>(R.id.plan_small_print)
                        .setTextColor(plan?.thereafter_colour ?: tintColour)
                }

                setCheckCircle(child.findViewById(R.id.plan_check_icon), plan, id, isSelected)
            }
        }
        // When the user already holds this level, the sentinel id makes the confirm button show
        // the disabled subscribed state.
        updateConfirmButton(if (!isSubscribed) chosenId else "com.altero.pugpigbolt.viewmodel.SubscribeViewModel.SUBSCRIBED_TO_LEVEL_ID")
    }

    private fun updateConfirmButton(selectedId: String?) {
        binding.subscribeConfirmButton.apply {
            // Only a real plan id enables the button and styles it with that plan's colours and
            // font. Both null and the sentinel id fall through to the disabled subscribed look.
            if (selectedId != null && selectedId != "com.altero.pugpigbolt.viewmodel.SubscribeViewModel.SUBSCRIBED_TO_LEVEL_ID") {
                isEnabled = true
                val locStr = StringUtils.getNamedLocalisableString("subscribe_subscribe")
                text = locStr
                backgroundTintList = ColorStateList.valueOf(theme.getSubscribe_subscribe_button_background_colour(selectedId))
                setTextColor(theme.getSubscribe_subscribe_button_tint_colour(selectedId))
                typeface = theme.getSubscribe_subscribe_button_font(selectedId)
                return
            }
            isEnabled = false
            val locStr = StringUtils.getNamedLocalisableString("subscribe_subscription_subscribed")
            text = locStr
            backgroundTintList = ColorStateList.valueOf(theme.subscribe_subscribed_background_colour)
            setTextColor(theme.subscribe_subscribed_font_colour)
            typeface = theme.subscribe_subscribed_font
        }
    }

    private fun setCheckCircle(view: ImageView, plan: BoltTheme.SubscribePlanTheme?, productId: String, isSelected: Boolean) {
        // The ring colour comes from the plan's selected or unselected check-circle tint. If the
        // plan sets neither, the product's subscribe-button tint is used.
        val strokeColor = when {
            isSelected -> plan?.selected_checkcircle_tint_colour
            else -> plan?.checkcircle_tint_colour
        } ?: theme.getSubscribe_subscribe_button_tint_colour(productId)

        // The fill stays transparent unless the row is selected and its plan defines a selected
        // check-circle colour.
        val selectedColor = if (isSelected) plan?.selected_checkcircle_colour ?: Color.TRANSPARENT else Color.TRANSPARENT

        val circle = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(selectedColor)
            setStroke(Display.dpToPixels(1), strokeColor)
        }

        if (isSelected) {
            // Overlay tick
            val tick = ContextCompat.getDrawable(view.context, R.drawable.check_tick)!!
                .mutate()
            DrawableCompat.setTint(tick, strokeColor)
            // In a LayerDrawable later layers are drawn on top, so the tick is painted over the
            // circle.
            val tickCircle = LayerDrawable(arrayOf<Drawable>(circle, tick))
            view.setImageDrawable(tickCircle)
            return
        }
        view.setImageDrawable(circle)
    }

    private fun setRetryViewVisible(visible: Boolean) {
        if (visible) {
            // Shows the fetch-failure message and a retry button. Each call resets the button's
            // text, clears its icon and enables it again, which undoes the loading state set by a
            // previous tap.
            binding.subscribeRetryTitle.apply {
                text = theme.subscribe_subtitle_fontstyle.transform(StringUtils.getLocalisableString(R.string.subscribe_fetch_fail))
                isVisible = true
                theme.subscribe_subtitle_fontstyle.apply(this, 18)
            }
            binding.subscriptionFetchRetry.apply {
                text = StringUtils.getLocalisableString(R.string.subscribe_fetch_retry)
                icon = null
                isEnabled = true
                isVisible = true
                setOnClickListener {
                    // During a retry the text is swapped for a spinning progress icon and the
                    // button is disabled so it cannot be tapped again. The next subscriptions
                    // emission either hides these views or shows them again in their reset state.
                    CircularProgressDrawable(context).apply {
                        setColorSchemeColors(theme.subscribe_reload_products_button_tint_colour)
                        start()
                        icon = this
                    }
                    text = null
                    isEnabled = false
                    viewModel.updateSubscriptions()
                }
            }
        } else {
            binding.subscribeRetryTitle.isVisible = false
            binding.subscriptionFetchRetry.isVisible = false
        }
    }

    /* -------------
     * Subscription Levels
     * ------------- */
    private fun setSelectedSubscriptionLevel(index: Int) {
        // check selects the child whose id equals index. This works because bindLevels set each
        // button's id to its list position.
        binding.subscribeToggle.check(index)
        val btnCount = binding.subscribeToggle.childCount
        for (i in 0 until btnCount) {
            val toggleItem = binding.subscribeToggle.getChildAt(i) as MaterialButton
            val isSelected = toggleItem.isChecked
            // Checked buttons get the selected levels font and all others get the normal one.
            toggleItem.typeface = if (isSelected) theme.subscribe_levels_selected_font else theme.subscribe_levels_font
        }
        // The index is saved so that bindLevels can restore it after rebuilding the buttons.
        viewModel.selectedLevelIndex = index
    }

    /** Applies [block] to a [TextView] if [value] isn't null or empty */
    private fun TextView.applyIfNotEmpty(value: String?, block: (TextView, String) -> Unit) {
        // When the value is null or empty, the view is left as it is, with whatever visibility the
        // layout gave it.
        if (!value.isNullOrEmpty()) {
            isVisible = true
            block(this, value)
        }
    }
}
