/*
 * Holds one color for the light theme and one for the dark theme, and picks between them by the
 * app's dark-mode state at call time. It can be passed through a Parcel.
 */
package com.altero.pugpigbolt.domain

import android.os.Parcel
import android.os.Parcelable
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.android.AppUtils

class ThemeColor : Parcelable {

	var lightColor: Int = 0
	var darkColor: Int = 0

	constructor(fn: (BoltTheme) -> Int) {
		lightColor = fn(App.INSTANCE.theme)
		// With no dark theme, the dark color equals the light one, so resolvedColor returns the
		// same value in both modes.
		darkColor = App.INSTANCE.darkTheme?.let {
            fn(it)
        } ?: lightColor
	}

    fun resolvedColor(): Int = if (AppUtils.isAppInDarkmode()) darkColor else lightColor

    protected constructor(p: Parcel) {
		// Reads follow the order writeToParcel writes: light first, then dark.
		lightColor = p.readInt()
		darkColor = p.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeInt(lightColor)
		dest.writeInt(darkColor)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: android.os.Parcelable.Creator<ThemeColor?> = object : android.os.Parcelable.Creator<ThemeColor?> {
            override fun createFromParcel(`in`: Parcel) = ThemeColor(`in`)
            override fun newArray(size: Int) = arrayOfNulls<ThemeColor>(size)
        }
    }
}
