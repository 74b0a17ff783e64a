/*
 * Holds one home-screen button's icon, texts and primary flag.
 */
package it.synonor.cyrotor.home

import androidx.annotation.DrawableRes

data class HomeButton(val id: Int, @DrawableRes val drawableRes: Int, val title: String, val subTitle: String, val isPrimary: Boolean)
