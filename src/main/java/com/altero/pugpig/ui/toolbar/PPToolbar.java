/*
 * Builds a themed app bar whose colours, fonts, navigation icon and action icons are read from
 * PPTheme keys under a prefix such as "Document.Toolbar". An icon list string like
 * "Search:NEVER;Share:ALWAYS" is split into entries, and each name is resolved through an ordered
 * chain of icon providers that supply resources, titles, visibility and show-as-action modes.
 * Clicks go first to every registered PPToolbarDelegate and only fall through to the owning
 * provider if none consumed them. Menu items are rebuilt from the last requested string whenever
 * the layout width changes, and per-icon state set through the public setters is carried over by
 * lowercase name.
 */
package com.altero.pugpig.ui.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.Toolbar;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.ui.Font;
import com.altero.pugpig.ui.PPConfig;
import com.altero.pugpig.ui.PPStateDrawable;
import com.altero.pugpig.ui.PPTheme;
import com.altero.pugpig.util.PPCustomClassHelper;
import com.altero.pugpig.util.PPStringUtils;
import com.altero.pugpig.util.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PPToolbar extends Toolbar {

    private int _logoResource = 0;
    /**
     * Used for action items and the navigation icon; overflow items use _actionSheetTintColor
     * instead.
     */
    private int _tintColor = Color.WHITE;
    private int _actionSheetTintColor = Color.BLACK;

    private ArrayList<PPToolbarDelegate> _delegates = new ArrayList<>();

    /**
     * The last string passed to setIcons, kept so resetIcons can rebuild the same menu after a
     * width change.
     */
    private String _requestedIcons = null;

    /**
     * Maps lowercase icon name to its current menu item; replaced wholesale on each rebuild.
     */
    private HashMap<String, MenuItem> _icons = new HashMap<>();
    /**
     * Lowercase names that setIcons skips; changes only take effect on the next rebuild.
     */
    private final ArrayList<String> _invalidIcons = new ArrayList<>();
    /**
     * Ordered: the first provider that knows an icon wins, and the last acts as the fallback.
     */
    private ArrayList<PPToolbarIconsProvider> _toolbarIconsDelegates = new ArrayList<>();
    /**
     * Stays -1 until the first layout pass that reports a change, then holds that width.
     */
    private int initialWidth = -1;

    private String themePrefix = "Toolbar";

    public PPToolbar(Context context) {
        super(context);
        initToolbar(context, null);
    }
    public PPToolbar(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initToolbar(context, attrs);
    }

    public PPToolbar(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initToolbar(context, attrs);
    }

    /**
     * Only PPStateDrawable icons are tinted; on Jelly Bean and older a colour filter is applied as
     * well as setColor.
     */
    private void colorIcon(Drawable icon, int tintColor) {
        if (icon instanceof PPStateDrawable) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                icon.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            }

            ((PPStateDrawable)icon).setColor(tintColor);
        }
    }

    /**
     * Visible action items take the main tint while items in the overflow take the action-sheet
     * tint, so both stay legible on their own backgrounds.
     */
    private void colorIcons() {
        if (getMenu() instanceof MenuBuilder) {
            for (MenuItemImpl item : ((MenuBuilder) getMenu()).getActionItems())
                colorIcon(item.getIcon(), _tintColor);
            for (MenuItemImpl item : ((MenuBuilder) getMenu()).getNonActionItems())
                colorIcon(item.getIcon(), _actionSheetTintColor);
        }

        colorOverflowIcon();
    }

    private void colorNavigationIcon() {
        Drawable icon = getNavigationIcon();
        if (icon != null && icon instanceof PPStateDrawable) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                icon.setColorFilter(_tintColor, PorterDuff.Mode.SRC_ATOP);
            }

            ((PPStateDrawable)icon).setColor(_tintColor);
        }
    }

    private void colorOverflowIcon() {
        Drawable icon = getOverflowIcon();

        if (icon != null) {
            icon.setColorFilter(_tintColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    // Not enough room when narrower than 250dp, or when not on a tablet and narrower than the initial width
    private boolean dontShowAsMightNotHaveEnoughRoom() {
        PPTheme theme = PPTheme.currentTheme();
        // Example: on a phone whose toolbar first laid out at 1080px and is now 900px wide, this
        // returns true even if 900 exceeds the scaled 250.
        return getWidth() < theme.scaleToDisplayDensity(250) || (!PPTheme.isTablet() && getWidth() < initialWidth);
    }

    /**
     * Every delegate is asked because |= always evaluates its right side; the icon's provider only
     * handles the click when no delegate consumed it. Returns true if either side handled it.
     */
    private boolean handleIconClick(final String toolbarIconName) {
        boolean toolbarConsumedEvent = false;

        for (PPToolbarDelegate delegate : _delegates)
            toolbarConsumedEvent |= delegate.handleIconClick(toolbarIconName);

        if (!toolbarConsumedEvent && !toolbarIconsDelegate(toolbarIconName).handleClick(toolbarIconName))
            return false;

        return true;
    }

    /**
     * iconsIfNotDefined returns the default configuration of toolbar icons
     * if they aren't defined in the theme. This allows us to centralise
     * logic about which icons should be displayed and simplify the theme files.
     */
    private String iconsIfNotDefined(String toolbarProperty) {
        // Entries are "Name" or "Name:ACTION" separated by ';'. Example: with the doc picker
        // disabled, "TableOfContents.Toolbar" yields
        // "Reorder;Scrapbook:NEVER;Account:NEVER;Settings:NEVER". A null result leaves the toolbar
        // with no menu items.
        switch (toolbarProperty) {
            case "TableOfContents.Toolbar":
                return "Reorder" + (PPConfig.sharedConfig().enableDocPicker() ? "" : ";Scrapbook:NEVER;Account:NEVER;Settings:NEVER");
            case "Document.Toolbar":
                return "ScrapbookDirectToggle:NEVER;Search:NEVER;Audio:NEVER;Share:NEVER" +
                        (PPConfig.sharedConfig().enableWishlist() ? ";Wishlist:NEVER" : "") +
                        (PPConfig.sharedConfig().enableDocPicker() && !PPConfig.sharedConfig().enableCanZoomPages() ? "" : ";Thumbnails:NEVER");
            case "Wishlist.Toolbar":
                return (PPTheme.currentTheme().booleanForKey("Wishlist.Products.List.Toolbar.ShowShareListButton", true) ? "Share:ALWAYS;" : "") + "Delete:NEVER";
            case "Settings.Toolbar":
            case "Settings.Details.Toolbar":
            case "Search.Toolbar":
                return null;
            case "Picker.Toolbar":
                return "GlobalSearch:NEVER;Scrapbook:NEVER;Account:NEVER;Settings:NEVER";
            case "Sounds.Toolbar":
                return "MediaPrevious:ALWAYS;MediaPlay:ALWAYS;MediaNext:ALWAYS";
            case "Scrapbook.Toolbar":
                return "ScrapbookDirectToggle;Search:NEVER;Audio:NEVER;Share:NEVER" +
                        (PPConfig.sharedConfig().enableDocPicker() && !PPConfig.sharedConfig().enableCanZoomPages() ? "" : ";Thumbnails:NEVER");
        }

        return null;
    }

    private void initToolbar(Context context, AttributeSet attrs) {
        // Reads the theme prefix and logo resource from the XML attributes, then recycles the
        // array before any other work.
        TypedArray defaultAttrs = context.obtainStyledAttributes(attrs, R.styleable.View, 0, 0);
        String prefix = defaultAttrs.getString(R.styleable.View_theme_prefix);

        final int logo = defaultAttrs.getResourceId(R.styleable.Toolbar_logo, 0);

        defaultAttrs.recycle();

        // Providers are set up before the edit-mode return so they exist even in the layout
        // preview.
        setToolbarIconsDelegates();

        if ((prefix == null) || ("".equals(prefix)))
            prefix = "Toolbar";

        // In the layout editor the theme and menu callbacks are skipped.
        if (isInEditMode())
            return;

        setMenuCallbacks(null, new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                // Don't actually do anything here; click handling is done by each item's OnMenuItemClickListener
                return false;
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {
                // Items can move between the bar and the overflow on a mode change, so both groups
                // are recoloured with their own tint.
                colorIcons();
            }
        });

        // themePrefix is assigned only after styling, so setTitle uses the resolved prefix from
        // then on.
        styleToolbar(prefix);
        setLogo(logo);
        themePrefix = prefix;
    }

    /**
     * Reads the private mLogoView field of the AppCompat Toolbar by reflection; any failure yields
     * null, which callers check.
     */
    private ImageView logoView() {
        try {
            Field logoViewField = Toolbar.class.getDeclaredField("mLogoView");
            logoViewField.setAccessible(true);

            return (ImageView)logoViewField.get(PPToolbar.this);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Chooses the default navigation icon name per toolbar type. Example: "Document.Toolbar" gives
     * "TableOfContents", while an unknown prefix falls to Default and gives null, so no navigation
     * icon is shown.
     */
    private String navigationIconIfNotDefined(String toolbarProperty) {
        enum ToolbarType {
            Default,
            Picker,
            Settings,
            SettingsDetails,
            Document,
            Contents,
            Search,
            Sounds,
            Wishlist,
            Scrapbook
        }

        ToolbarType type = ToolbarType.Default;
        switch (toolbarProperty) {
            case "Picker.Toolbar":
                type = ToolbarType.Picker;
                break;
            case "Settings.Toolbar":
                type = ToolbarType.Settings;
                break;
            case "Settings.Details.Toolbar":
                type = ToolbarType.SettingsDetails;
                break;
            case "Document.Toolbar":
                type = ToolbarType.Document;
                break;
            case "TableOfContents.Toolbar":
                type = ToolbarType.Contents;
                break;
            case "Search.Toolbar":
                type = ToolbarType.Search;
                break;
            case "Sounds.Toolbar":
                type = ToolbarType.Sounds;
                break;
            case "Wishlist.Toolbar":
                type = ToolbarType.Wishlist;
                break;
            case "Scrapbook.Toolbar":
                type = ToolbarType.Scrapbook;
                break;
        }

        switch (type) {
            case Default:
                return null;
            case Settings:
            case SettingsDetails:
            case Search:
            case Sounds:
            case Wishlist:
                return "Back";
            case Document:
                return "TableOfContents";
            case Contents:
                return (PPConfig.sharedConfig().enableDocPicker() ? "Home" : "Refresh");
            case Scrapbook:
                return "Home";
            case Picker:
                // With the filter bar shown (the default), the picker needs no filter menu button.
                return PPTheme.currentTheme().booleanForKey("Picker.ShowFilterBar", true) ? null : "FilterMenu";
        }

        return null;
    }

    /**
     * Splits on ';' only outside parentheses, so "A;B(x;y);C" gives ["A", "B(x;y)", "C"].
     * Parentheses are not counted for nesting: any ')' ends the protected region. A trailing ';'
     * adds no empty entry, but ";;" in the middle adds an empty string, and an empty input gives
     * an empty list.
     */
    private ArrayList<String> parseIconListFromString(String iconListString) {
        int startIndex, parenthesesCount;

        ArrayList<String> iconList = new ArrayList<>();
        startIndex = parenthesesCount = 0;

        for (int index = 0; index < iconListString.length(); index++) {
            switch (iconListString.charAt(index)) {
                case '(':
                    parenthesesCount = 1;
                    break;

                case ')':
                    parenthesesCount = 0;
                    break;

                case ';':
                    if (parenthesesCount == 0) {
                        iconList.add(iconListString.substring(startIndex, index));
                        startIndex = index + 1;
                    }
                    break;
            }
        }

        if (startIndex < iconListString.length()) {
            iconList.add(iconListString.substring(startIndex));
        }

        return iconList;
    }

    /**
     * Rebuilds every menu item from the icon string. Passing null clears the menu and empties
     * _icons.
     */
    private void setIcons(String icons) {
        _requestedIcons = icons;

        HashMap<String, MenuItem> menuItems = new HashMap<>();
        Menu menu = getMenu();
        menu.clear();
        setIconsVisibleInOverflowPopup(menu);


        if (icons != null) {
            ArrayList<String> iconList = parseIconListFromString(icons);

            for (int index = 0; index < iconList.size(); index++) {
                // Splits one entry into its icon name and its show-as-action token.
                String[] values = PPToolbarIconsHelper.iconSplitFromAction(iconList.get(index));
                String toolbarIconName = values[0];
                String toolbarIconAction = values[1];

                // The provider can hide an icon outright, in which case it gets no item and no
                // entry in _icons.
                if ( !toolbarIconsDelegate(toolbarIconName).iconVisible(toolbarIconName) ) {
                    continue;
                }

                String iconKey = toolbarIconName.toLowerCase(Locale.getDefault());
                if (!_invalidIcons.contains(iconKey)) {
                    int iconResourceID = toolbarIconsDelegate(toolbarIconName).iconResourceID(toolbarIconName);
                    // The icon resource ID doubles as the item ID, and the list position sets the
                    // display order.
                    MenuItem item = menu.add(Menu.NONE, iconResourceID, index,
                            PPStringUtils.get(toolbarIconsDelegate(toolbarIconName).textResourceID(toolbarIconName)));
                    item.setIcon(new PPStateDrawable(iconResourceID, _tintColor, toolbarIconsDelegate(toolbarIconName).selectedIconResourceID(toolbarIconName)));
                    int itemAction = toolbarIconsDelegate(toolbarIconName).iconAction(toolbarIconAction);
                    // If space is at a premium, move "if room" action items into the overflow menu.
                    if (dontShowAsMightNotHaveEnoughRoom() && itemAction == MenuItem.SHOW_AS_ACTION_IF_ROOM)
                        itemAction = MenuItem.SHOW_AS_ACTION_NEVER;

                    item.setShowAsAction(itemAction);
                    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            return handleIconClick(toolbarIconName);
                        }
                    });

                    // Copies state from the item this name had before the rebuild, so enabled,
                    // visible, title and any custom drawable set through the public setters
                    // survive a resetIcons.
                    if (_icons.containsKey(iconKey)) {
                        MenuItem oldItem = _icons.get(iconKey);

                        item.setIcon(oldItem.getIcon());
                        item.setEnabled(oldItem.isEnabled());
                        item.setVisible(oldItem.isVisible());
                        item.setTitle(oldItem.getTitle());
                    }

                    // Keys are stored in lower case, matching how the public setters look names up.
                    menuItems.put(iconKey, item);

                }
            }

            colorIcons();
        }

        // Names missing from the new list drop out, so later setter calls for them are ignored.
        _icons = menuItems;
    }

    private void setIconsVisibleInOverflowPopup(Menu menu) {
        // Show icons next to the items in the action overflow menu
        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            //noinspection RestrictedApi
            m.setOptionalIconsVisible(true);
        }
    }

    private void setTitleFont(Font font) {
        TextView titleView = titleView();

        if (titleView != null) {
            // Applies the font's typeface in bold and its size in raw pixels.
            titleView.setTypeface(font.typeface, Typeface.BOLD);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.size);
        }
    }

    /**
     * Providers named in the "ToolbarIconProvider Class" config come first so they can override
     * the built-in ones; classes that fail to instantiate are skipped.
     */
    private void setToolbarIconsDelegates() {
        _toolbarIconsDelegates = new ArrayList<>();

        ArrayList<String> customClassNames = (ArrayList<String>) PPConfig.sharedConfig().arrayForKey("ToolbarIconProvider Class");
        PPToolbarIconsProvider delegate;

        if (customClassNames != null) {
            for (String className : customClassNames) {
                delegate = (PPToolbarIconsProvider) PPCustomClassHelper.instanceFromName(className, "com.altero.pugpig.ui.toolbar", PPToolbarIconsProvider.class);
                if (delegate != null)
                    _toolbarIconsDelegates.add(delegate);
            }
        }

        _toolbarIconsDelegates.add(new PPToolbarURLActions());
        _toolbarIconsDelegates.add(new PPToolbarIcons()); //Make this last, as it covers fallback icons

        // Each provider is given this toolbar once, after the whole list is built.
        for (PPToolbarIconsProvider fDelegate : _toolbarIconsDelegates)
            fDelegate.init(this);
    }

    private void styleToolbar(String prefix) {
        PPTheme theme = PPTheme.currentTheme();

        // 65793 is returned for colours that are not set
        int backgroundColor = theme.colorForKey(StringUtils.machineFormat("%s.BackgroundColor", prefix));
        if (backgroundColor != 65793)
            setBackgroundColor(backgroundColor);

        int tintColor = theme.colorForKey(StringUtils.machineFormat("%s.TintColor", prefix));
        if (tintColor != 65793)
            setTintColor(tintColor);

        int textColor = theme.colorForKey(StringUtils.machineFormat("%s.TextColor", prefix));
        if (textColor != 65793)
            setTitleTextColor(textColor);

        // 18 is the default size when the theme has no font for this prefix.
        Font font = theme.fontForKey(StringUtils.machineFormat("%s.Font", prefix), 18);
        setTitleFont(font);

        // The action-sheet tint defaults to black when the theme does not set it.
        _actionSheetTintColor = theme.colorForKey(StringUtils.machineFormat("%s.ActionSheet.TintColor", prefix), Color.BLACK);

        // An empty or missing theme value falls back to the per-type default; the same applies to
        // the icon list below.
        String navigationIcon = (String) theme.entryForKey(StringUtils.machineFormat("%s.NavigationIcon", prefix));
        if ((navigationIcon == null) || (navigationIcon.equals("")))
            navigationIcon = navigationIconIfNotDefined(prefix);
        setNavigationIcon(navigationIcon);

        String icons = (String) theme.entryForKey(StringUtils.machineFormat("%s.Icons", prefix));
        if ((icons == null) || (icons.equals("")))
            icons = iconsIfNotDefined(prefix);
        setIcons(icons);
    }

    /**
     * Reads the private mTitleTextView field by reflection; it may be null before a title has been
     * set, and setTitleFont then does nothing.
     */
    private TextView titleView() {
        try {
            Field titleTextViewField = Toolbar.class.getDeclaredField("mTitleTextView");
            titleTextViewField.setAccessible(true);

            return (TextView)titleTextViewField.get(PPToolbar.this);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the first provider that reports a non-zero resource ID for the name; when none does,
     * the last provider is returned so callers always get one.
     */
    private PPToolbarIconsProvider toolbarIconsDelegate(String toolbarIconName) {
        for (PPToolbarIconsProvider delegate : _toolbarIconsDelegates ) {
            int resID = delegate.iconResourceID(toolbarIconName);
            if (resID != 0)
                return delegate;
        }

        return _toolbarIconsDelegates.get(_toolbarIconsDelegates.size() - 1);
    }

    public int backgroundColor() {
        if (getBackground() instanceof ColorDrawable)
            return ((ColorDrawable)getBackground()).getColor();

        // Uses the same sentinel the theme returns for unset colours, so callers can compare
        // against one value.
        return 65793;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Icons are recreated after the initial layout whenever the layout changes
            super.onLayout(changed, left, top, right, bottom);
            // The first changed layout records the reference width; later changes rebuild the
            // icons so the room check in setIcons is evaluated against the new width.
            if (changed) {
                if (initialWidth < 0)
                    initialWidth = right - left;
                else
                    resetIcons();
            }
        } else {
            // On older platforms a match-parent toolbar is forced to its parent's width;
            // setLayoutParams triggers another layout, so super.onLayout is skipped on this pass.
            int parentWidth = ((View)getParent()).getWidth();
            // Keep a match-parent Toolbar as wide as its parent
            if (getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT && parentWidth != getWidth()) {
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.width = parentWidth;
                setLayoutParams(layoutParams);
            }
            else {
                super.onLayout(changed, left, top, right, bottom);
                if (changed) {
                    if (initialWidth < 0)
                        initialWidth = right - left;
                    else
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resetIcons();
                            }
                        }, 100); // Run after onLayout() has completed
                }
            }
        }
    }

    /**
     * Rebuilding reapplies the room check and _invalidIcons changes while keeping per-icon state.
     */
    public void resetIcons() {
        setIcons(_requestedIcons);
    }

    /**
     * Adds rather than replaces, so several delegates can be registered and each sees every click;
     * adding the same one twice makes it be called twice.
     */
    public void setDelegate(PPToolbarDelegate delegate) {
        _delegates.add(delegate);
    }

    /**
     * Names are matched case-insensitively through the lowercase key; unknown names are ignored by
     * this and the other icon setters.
     */
    public void setIconDrawable(String iconName, Drawable icon) {
        String fIconName = iconName.toLowerCase(Locale.getDefault());
        if (_icons.containsKey(fIconName)) {
            _icons.get(fIconName).setIcon(icon);
            _icons.get(fIconName).getIcon().invalidateSelf();
        }
    }

    public void setIconEnabledState(String iconName, boolean enabled) {
        String fIconName = iconName.toLowerCase(Locale.getDefault());
        if (_icons.containsKey(fIconName)) {
            _icons.get(fIconName).setEnabled(enabled);
            _icons.get(fIconName).getIcon().invalidateSelf();
        }
    }

    /**
     * Expects the item's icon to still be a PPStateDrawable, as created by setIcons.
     */
    public void setIconSelectedState(String iconName, boolean selected) {
        String fIconName = iconName.toLowerCase(Locale.getDefault());
        if (_icons.containsKey(fIconName)) {
            ((PPStateDrawable)_icons.get(fIconName).getIcon()).setSelected(selected);
            _icons.get(fIconName).getIcon().invalidateSelf();
        }
    }

    public void setIconText(String iconName, String title) {
        String fIconName = iconName.toLowerCase(Locale.getDefault());
        if (_icons.containsKey(fIconName))
            _icons.get(fIconName).setTitle(title);
    }

    /**
     * Only updates the skip list; call resetIcons for the menu to reflect it.
     */
    public void setIconValidity(String iconName, boolean valid) {
        iconName = iconName.toLowerCase(Locale.getDefault());
        if (valid && _invalidIcons.contains(iconName))
            _invalidIcons.remove(iconName);
        else if (!valid && !_invalidIcons.contains(iconName))
            _invalidIcons.add(iconName);
    }

    public void setIconVisibleState(String iconName, boolean visible) {
        String fIconName = iconName.toLowerCase(Locale.getDefault());
        if (_icons.containsKey(fIconName)) {
            _icons.get(fIconName).setVisible(visible);
            _icons.get(fIconName).getIcon().invalidateSelf();
        }
    }

    @Override
    public void setLogo(int resId) {
        _logoResource = resId;

        // Both 0 and -1 mean no logo.
        if ((resId == 0) || (resId == -1))
            super.setLogo(null);
        else {
            super.setLogo(resId);

            ImageView logoView = logoView();

            if (logoView != null) {
                ViewGroup.LayoutParams logoLayoutParams = logoView.getLayoutParams();
                // Fixes the logo height to the toolbar_logo_height dimension and anchors the image
                // to the start so wide logos are not centred.
                logoLayoutParams.height = (int)Application.context().getResources().getDimension(R.dimen.toolbar_logo_height);
                logoView.setLayoutParams(logoLayoutParams);
                logoView.setScaleType(ImageView.ScaleType.FIT_START);
            }
        }
    }

    /**
     * Resolves the name through the providers; if none yields a resource, the navigation button
     * and its listener are removed.
     */
    public void setNavigationIcon(final String toolbarIconName) {
        int navigationIconResID = toolbarIconsDelegate(toolbarIconName).iconResourceID(toolbarIconName);

        if (navigationIconResID != 0) {
            final String fIconName = toolbarIconName.toLowerCase(Locale.getDefault());
            super.setNavigationIcon(new PPStateDrawable(navigationIconResID, _tintColor));
            super.setNavigationContentDescription(PPStringUtils.get(toolbarIconsDelegate(toolbarIconName).textResourceID(toolbarIconName)));
            super.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click handler receives the lowercase name, whereas menu items pass the
                    // name as written in the icon string.
                    handleIconClick(fIconName);
                }
            });
            colorNavigationIcon();
        } else {
            super.setNavigationIcon(null);
            super.setNavigationOnClickListener(null);
        }
    }


    /**
     * Updates the title colour and navigation icon immediately; menu icons pick up the new tint on
     * the next colorIcons or rebuild.
     */
    public void setTintColor(int tintColor) {
        _tintColor = tintColor;

        super.setTitleTextColor(_tintColor);

        colorNavigationIcon();
    }

    public void setTitle(String title) {
        super.setTitle(title);

        // A logo, when one is set, replaces an empty or null title; any real title hides the logo
        // and uses the prefix's font with a default size of 24.
        if (_logoResource != 0 && _logoResource != -1 && (title == null || title.equals(""))) {
            super.setLogo(_logoResource);
        }
        else {
            super.setLogo(null);
            PPTheme theme = PPTheme.currentTheme();

            Font font = theme.fontForKey(StringUtils.machineFormat("%s.Font", themePrefix), 24);
            setTitleFont(font);
        }
    }

    public int tintColor() {
        return _tintColor;
    }

    /**
     * Lets each icon's provider react to the given context; only icons whose provider reports a
     * change are redrawn.
     */
    public void updateToolbarIconsWithContext(Map context) {
        for (String key : _icons.keySet()) {
            PPToolbarIconsProvider toolbarIconsDelegate = toolbarIconsDelegate(key);
            if ( toolbarIconsDelegate != null ) {
                if ( toolbarIconsDelegate.updateWithContext(key, context) ) {
                    _icons.get(key).getIcon().invalidateSelf();
                }
            }
        }
    }
}
