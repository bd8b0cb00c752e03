/*
 * Extension functions that fit a MaterialToolbar into the app's layout and set it up from the app
 * configuration. Window insets go to the toolbar, or to its parent when that parent has the id
 * toolbar_frame: its height and padding grow by the system bar insets, and a separate shim view
 * covers the status bar area while the toolbar is hidden. The colour setters also colour that
 * frame and the Activity's status bar, found by unwrapping the context. setCustomTab builds menu
 * items whose ids are the hash of each icon name. scheduleTips finds those same items again by
 * that id, so it needs setCustomTab to have run and the menu views to be laid out.
 */
package com.altero.pugpigbolt.ui.views

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.TypedValue
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.widget.ActionMenuView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.children
import androidx.core.view.iterator
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.navigation.NavController

import com.google.android.material.appbar.MaterialToolbar
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.domain.BoltConfig
import com.altero.pugpigbolt.domain.BoltConfig.CustomTab
import com.altero.pugpigbolt.domain.BoltConfig.CustomTab.ToolbarIcon.Type
import com.altero.pugpigbolt.domain.BoltTheme
import com.altero.pugpigbolt.ui.util.Display
import com.altero.pugpigbolt.ui.util.MenuUtils
import com.altero.pugpigbolt.util.StringUtils
import com.altero.pugpigbolt.util.ThemeUtils

import java.lang.ref.WeakReference

import kotlin.math.max

/**
 * Height becomes actionBarSize plus the top inset. For example, 56dp at density 2 is 112px, and
 * with a 48px status bar the height is 160px. Left, top and right padding take the insets, and
 * bottom padding is left unchanged.
 */
fun MaterialToolbar.applyEdgeToEdgePadding(context: Context) {
    // The insets are applied to the surrounding toolbar frame when there is one
    val insetsView: View = (parent as? ViewGroup)?.let { vg ->
        if (vg.id == R.id.toolbar_frame)
            vg else null
    } ?: this

    // The listener is stored on the view. It holds the context only weakly, and once the context
    // is collected the listener stops resizing.
    val weakRefContext = WeakReference(context)
    ViewCompat.setOnApplyWindowInsetsListener(insetsView) { v, windowInsets ->

        weakRefContext.get()?.let { context ->

            val tv = TypedValue()
            // The result of resolveAttribute is not checked, so tv.data is read as a dimension
            // either way.
            context.theme.resolveAttribute(R.attr.actionBarSize, tv, true)

            val inset = windowInsets.getInsets(
                WindowInsetsCompat.Type.displayCutout()
                        or WindowInsetsCompat.Type.statusBars()
                        or WindowInsetsCompat.Type.navigationBars()
            )

            v.updateLayoutParams {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = TypedValue.complexToDimension(
                    tv.data,
                    context.resources.displayMetrics
                ).toInt() + inset.top
            }
            v.updatePadding(
                left = inset.left,
                top = inset.top,
                right = inset.right
            )
        }

        // CONSUMED is returned even when the context is gone, so child views never receive these
        // insets.
        WindowInsetsCompat.CONSUMED
    }

}

/**
 * Does nothing while the toolbar is VISIBLE. For a GONE or INVISIBLE toolbar it shows the shim in
 * the given colour, colours the status bar to match, and sizes the shim to the top inset.
 */
fun MaterialToolbar.applyStatusShimIfNeeded(shimView: View, colour: Int) {
    if (visibility == View.VISIBLE) {
        return
    }

    shimView.apply {

        visibility = View.VISIBLE
        setBackgroundColor(colour)

        // Colour the status bar to match the shim
        val base = baseContext()
        if (base is Activity) {
            ThemeUtils.themeStatusBar(base.window, colour)
        }

        ViewCompat.setOnApplyWindowInsetsListener(this) { v, windowInsets ->

            // show as a shim on top of the page, within the system status bar area
            val inset = windowInsets.getInsets(
                WindowInsetsCompat.Type.displayCutout()
                        or WindowInsetsCompat.Type.statusBars()
                        or WindowInsetsCompat.Type.navigationBars()
            )
            v.updateLayoutParams {
                this.width = ViewGroup.LayoutParams.MATCH_PARENT
                // The toolbar's visibility is read on every insets pass. A toolbar made visible
                // later collapses the shim to 0 height on the next pass.
                height = if (this@applyStatusShimIfNeeded.visibility == View.VISIBLE) 0 else inset.top
            }
            WindowInsetsCompat.CONSUMED
        }
    }
    // Asks for a new insets pass so the listener installed above gets insets without waiting for a
    // system change.
    requestApplyInsets()
}


fun MaterialToolbar.setTitle(title: String?, typeface: Typeface?) {
    // A null typeface falls back to Typeface.DEFAULT.
    this.title = BoltTheme.styledStringWithFont(title, typeface ?: Typeface.DEFAULT)
}

fun MaterialToolbar.setTint(colour: Int) {
    setTitleTextColor(colour)
    setNavigationIconTint(colour)
    // Only items already in the menu are tinted. Items added afterwards keep their own tint.
    menu.iterator().forEachRemaining { item -> item.iconTintList = ColorStateList.valueOf(colour) }
}

/**
 * Unwraps ContextWrapper layers until it reaches an Activity or a context that is not a wrapper. A
 * ContextThemeWrapper around an Activity yields that Activity. A chain ending in a non-Activity
 * context returns that context, which is why callers check for Activity.
 */
private fun MaterialToolbar.baseContext(): Context? {
    var base: Context? = context
    while (true) {
        if (base is ContextWrapper && base !is Activity)
            base = base.baseContext
        else
            break
    }
    return base
}

fun MaterialToolbar.setBackgroundColour(colour: Int) {
    setBackgroundColor(colour)
    // Colour the status bar to match the toolbar
    val base = baseContext()
    if (base is Activity)
        ThemeUtils.themeStatusBar(base.window, colour)

    // The toolbar frame surrounding the toolbar gets the same background
    (parent as? ViewGroup)?.let { toolbarFrameLayout ->
        if (toolbarFrameLayout.id == R.id.toolbar_frame) {
            toolbarFrameLayout.setBackgroundColor(colour)
        }
    }
}

/**
 * Each icon's item id is icon.name.hashCode(), so two icons with the same name share an id. The
 * url type uses a theme drawable tinted with navigationIconTint when one is set. It gets a click
 * listener only if its localised action URL is non-empty, and that listener returns true to
 * consume the click. The other type is always shown as an action, with an action view supplied by
 * the analytics object.
 */
private fun MaterialToolbar.setMenuIcons(icons: List<BoltConfig.CustomTab.ToolbarIcon>) {
    icons.forEach { icon ->
        val iconId = icon.name.hashCode()
        val iconTooltip = StringUtils.getNamedLocalisableString("toolbar_button_${icon.name}_title")
        when (icon.type) {
            Type.url -> {
                var iconDrawable: Drawable? = App.getTheme().getIcon(App.getTheme().toolbar_buttonIcons[icon.name])
                navigationIconTint?.let { iconDrawable = BoltTheme.getTintedDrawable(iconDrawable, it) }
                val menuItem = MenuUtils.addMenuItem(menu, iconId, iconTooltip, iconDrawable)

                val actionUrl = StringUtils.getNamedLocalisableString("toolbar_button_${icon.name}_action_url")
                if (actionUrl.isNotEmpty()) {
                    menuItem.setOnMenuItemClickListener {
                        App.handleDeepLink(context, Uri.parse(actionUrl))
                        App.getAnalytics().trackToolbarIconTapped(actionUrl)
                        true
                    }
                }
            }
            Type.viafoura_notification_bell -> {
                val menuItem = menu.add(Menu.NONE, iconId, Menu.NONE, iconTooltip)
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                menuItem.actionView = App.getAnalytics().menuItemActionView(context, icon.type, icon.name)
            }
        }
    }
    // Spacing is adjusted after all items are added, so every item view present in the menu gets
    // the fixed width.
    adjustButtonSpacing()
}

/**
 * Gives every ActionMenuItemView inside each ActionMenuView the toolbar_button_bolt_width
 * dimension. Custom action views are not ActionMenuItemViews and keep their own width.
 */
fun MaterialToolbar.adjustButtonSpacing() {
    val w = resources.getDimensionPixelSize(R.dimen.toolbar_button_bolt_width)
    for (i in children) {
        if (i is ActionMenuView) {
            for (j in i.children) {
                if (j is ActionMenuItemView) {
                    j.layoutParams.let {
                        it.width = w
                        // The layout params are assigned again so the view picks up the changed
                        // width.
                        j.setLayoutParams(it)
                    }
                }
            }
            i.invalidate()
        }
    }
}

/**
 * Matches menu item views by view id against the item id, then passes their bounds, taken relative
 * to the ActionMenuView, to Display.convert with the menu view and this toolbar. Returns null when
 * no matching item view exists.
 */
fun MaterialToolbar.rectForMenuItem(menuItem: MenuItem): Rect? {
    for (i in children) {
        if (i is ActionMenuView) {
            for (j in i.children) {
                val item = j as? ActionMenuItemView
                if (item != null && item.id == menuItem.itemId) {
                    val rect = Rect(item.left, item.top, item.right, item.bottom)
                    return Display.convert(rect, i, this)
                }
            }
        }
    }
    return null
}

fun MaterialToolbar.setCustomTab(customTab: CustomTab) {
    // The toolbar_frame parent, when present, copies this visibility so a hidden toolbar leaves no
    // empty frame.
    visibility = if (customTab.toolbarHidden) View.GONE else View.VISIBLE
    (parent as? ViewGroup)?.let { vg ->
        if (vg.id == R.id.toolbar_frame)
            vg.visibility = visibility
    }

    // Items are appended to the current menu; nothing is removed here.
    setMenuIcons(customTab.toolbarIcons)
}

// helper function to display tool tips shortly after this page is shown
fun MaterialToolbar.scheduleTips(customTab: CustomTab, containerFragment: Fragment) {
    customTab.toolbarIcons.forEach { icon ->
        if (icon.tooltip.isNotEmpty()) {
            // Looks items up with the same name hash used by setMenuIcons. Icons without a
            // tooltip, items not found and items with no view are skipped silently.
            menu.findItem(icon.name.hashCode())?.let { menuItem ->
                rectForMenuItem(menuItem)?.let {
                    App.INSTANCE.tooltipManager.scheduleTip(icon.tooltip, null, null, containerFragment, this, it)
                }
            }
        }
    }
}

fun MaterialToolbar.setUpWithNavController(navController: NavController) {
    // A null listener means the back button falls back to popBackStack.
    setUpWithNavController(navController, null)
}

fun MaterialToolbar.setUpWithNavController(navController: NavController, isAllowedNavigation: Boolean) {
    setUpWithNavController(navController, isAllowedNavigation, onClickLister = null)
}

fun MaterialToolbar.setUpWithNavController(navController: NavController, onClickListener: View.OnClickListener?) {
    setUpWithNavController(navController, true, onClickLister = onClickListener)
}

fun MaterialToolbar.setUpWithNavController(navController: NavController, isAllowedNavigation : Boolean = true, isDialog: Boolean = false, onClickLister: View.OnClickListener? = null ){
    // The icon appears only when navigation is allowed and a previous back stack entry exists, so
    // the start destination shows none.
    if (isAllowedNavigation && navController.previousBackStackEntry != null) {
        // Dialogs get a close icon instead of a back arrow.
        val navIcon = if(isDialog) R.drawable.abc_ic_clear_material else R.drawable.abc_ic_ab_back_material
        val navIconDrawable = ResourcesCompat.getDrawable(resources, navIcon, null)
        navigationIconTint?.let {
            // A colour filter in SRC_ATOP mode tints the icon when navigationIconTint is set.
            navIconDrawable?.setColorFilter(PorterDuffColorFilter(it, PorterDuff.Mode.SRC_ATOP))
        }
        this.navigationIcon = navIconDrawable
        this.navigationContentDescription = resources.getString(R.string.abc_action_bar_up_description)
        // A supplied listener replaces the default popBackStack behaviour.
        this.setNavigationOnClickListener(onClickLister ?: View.OnClickListener{ navController.popBackStack()})
    } else {
        this.navigationIcon = null
        this.navigationContentDescription = null
        this.setOnClickListener(null)
    }
}

/**
 * Reserves room for menu icons on the right: the count (at least 1) times 24dp, or 48dp when
 * smallestScreenWidthDp is over 320, plus 2dp or 4dp. Three items on a narrow screen give 3*24+2 =
 * 74dp. No items on a wide screen give 48+4 = 52dp. A centred logo uses the same value on the left
 * so it stays centred. Otherwise the left side is actionBarSize minus 8dp when a navigation icon
 * shows (56dp gives 48dp), or 10dp.
 */
fun MaterialToolbar.setLogoForToolbarCustomView(logoContainerView: ViewGroup, logo: Drawable?) {
    logoContainerView.removeAllViews()
    logo?.let {
        val menuItemCount = this.menu.size()
        val actionItemCount = max(1, menuItemCount)
        val isTablet = this.context.resources.configuration.smallestScreenWidthDp > 320
        val menuItemWidth = if (isTablet) 48 else 24
        // offset for the space taken by the menu icons so that the logo will not overlap them
        val rightMargin = Display.dpToPixels(
            actionItemCount * menuItemWidth + (if (isTablet) 2 else 1) * 2
        )

        val logoPosition = App.getTheme().toolbar_logo_alignment
        val leftMargin = if (logoPosition == Gravity.CENTER_HORIZONTAL) {
            rightMargin

        } else if (this.navigationIcon != null) { // going back button is showing
            val appCompatActivity = App.topmostActivity()

            appCompatActivity?.let {
                val tv = TypedValue()
                val spaceForNavigationIcon =
                    if (it.theme.resolveAttribute(R.attr.actionBarSize, tv, true)) {
                        TypedValue.complexToDimension(
                            tv.data,
                            App.topmostActivity()!!.resources.displayMetrics
                        ).toInt() - (Display.dpToPixels(4) * 2)
                    } else {
                        Display.dpToPixels(10)
                    }
                spaceForNavigationIcon
            } ?: Display.dpToPixels(10)

        } else Display.dpToPixels(10)


        // With centred alignment the view fills the space between the margins, so CENTER_INSIDE
        // centres the logo there. Other alignments wrap the logo and FIT_START pins it left.
        val layoutParams = FrameLayout.LayoutParams(
            if (logoPosition == Gravity.CENTER_HORIZONTAL) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER_VERTICAL
        )
        layoutParams.setMargins(leftMargin, 0, rightMargin, 0)

        // The logo is shown when its intrinsic width is unknown (0) or when, scaled to the space
        // left between the margins, it is at least a third of the toolbar height
        if ((it.intrinsicWidth == 0) || ((Display.dpToPixels(this.context.resources.configuration.smallestScreenWidthDp - Display.pixelsToDp(leftMargin + rightMargin)) * it.intrinsicHeight / it.intrinsicWidth) >= (this.height / 3))) {

            val imageView = ImageView(this.context, null).apply {
                scaleType =
                    if (logoPosition == Gravity.CENTER_HORIZONTAL) ImageView.ScaleType.CENTER_INSIDE else ImageView.ScaleType.FIT_START
                setImageDrawable(it)
                adjustViewBounds = true
            }
            // The container was cleared first, so it holds at most this one logo. When the logo is
            // null or fails the size check, the container stays empty.
            logoContainerView.addView(imageView, layoutParams)
        }
    }
}
