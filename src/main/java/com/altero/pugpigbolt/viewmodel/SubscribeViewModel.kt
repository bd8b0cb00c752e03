/*
 * Backs a subscription screen by reading the level group and active subscription IDs from the
 * app's auth object and publishing levels, features, offered subscriptions and coverage of the
 * selected level through LiveData. Setting selectedLevelIndex drives loadFeatures and
 * loadSubscriptions. An auth listener registered in init republishes the level list when the
 * subscribed level changes, and onCleared removes it. Without a level group nothing can be
 * selected, so every active subscription is listed.
 */
package com.altero.pugpigbolt.viewmodel

import android.app.Activity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.domain.BoltConfig
import com.altero.pugpigbolt.util.StringUtils

class SubscribeViewModel : ViewModel() {

    data class Feature(val id : String, val text : String, val enabled : Boolean)
    data class Level(val id : String, val subscribed : Boolean)

    private val auth = App.getAuth()
    private val subscriptionLevelGroup = auth.getSubscriptionLevelGroup()

    private var currentlySubscribedLevel : BoltConfig.SubscriptionLevel? = auth.getCurrentlySubscribedLevel()

    val isEligibleForThirdPartySignIn  = auth.isEligibleForThirdPartySignIn()

    private val _levels  = MutableLiveData<List<Level>>()
    val levels : LiveData<List<Level>> = _levels

    /**
     * Reloads only on an actual change; -1 or an out-of-range index makes getSelectedLevel return
     * null, so no features are published.
     */
    var selectedLevelIndex = -1
        set(value) {
            if (field != value) {
                field = value
                loadFeatures()
                loadSubscriptions()
            }
        }

    /**
     * Null when there is no group, no level list, or the index falls outside the list.
     */
    private fun getSelectedLevel() : BoltConfig.SubscriptionLevel? {
        return subscriptionLevelGroup?.let { slg ->
            return slg.subscriptionLevels?.let { sl ->
                return sl.getOrNull(selectedLevelIndex)
            }
        }
    }

    /**
     * Union of every level's granted features, deduplicated by toSet in first-seen order, so each
     * selected level shows the same feature rows.
     */
    private val allFeatures = ArrayList<String>().apply {
        subscriptionLevelGroup?.let {
            it.subscriptionLevels?.forEach { level ->
                this.addAll(level.grantedFeatures)
            }
        }
    }.toSet()

    private val _features = MutableLiveData<List<Feature>>()
    val features : LiveData<List<Feature>> = _features

    data class Subscription(val id : String, val price : String?, val smallPrint : String?)
    private val _subscriptions = MutableLiveData<List<Subscription>>()
    val subscriptions : LiveData<List<Subscription>> = _subscriptions

    private val _isSubscribedToSelectedLevel = MutableLiveData<Boolean>(false)
    val isSubscribedToSelectedLevel : LiveData<Boolean> = _isSubscribedToSelectedLevel

    init {
        subscriptionLevelGroup?.let { slg ->
            selectedLevelIndex = slg.subscriptionLevels.indexOf(slg.initialLevel)
            _levels.postValue(slg.subscriptionLevels.map {
                Level(it.name, it.name == currentlySubscribedLevel?.name)
            })
            // Keyed by hashCode so onCleared can remove this same listener; only a changed
            // subscribed level triggers a republish.
            auth.addOnAuthChanged(hashCode()) { _ ->
                if (currentlySubscribedLevel != auth.getCurrentlySubscribedLevel()) {
                    currentlySubscribedLevel = auth.getCurrentlySubscribedLevel()
                    _levels.postValue(slg.subscriptionLevels.map { l ->
                        Level(l.name, l.name == currentlySubscribedLevel?.name)
                    })
                }
            }
        } ?: run {
            // With no level group, loadSubscriptions lists every active subscription ID.
            loadSubscriptions()
        }
    }

    private fun loadFeatures() {
        getSelectedLevel()?.let { level ->
            val features = allFeatures.map {
                // Enabled only when the selected level grants this feature, so other levels'
                // features appear disabled.
                Feature(
                    it,
                    StringUtils.getNamedLocalisableString("subscribe_subscription_feature_${it}_description"),
                    level.grantedFeatures.contains(it)
                )
            }
            _features.postValue(features)
        }
    }

    private fun loadSubscriptions() {
        // Index of the subscribed level matched by name; -1 when none matches or no list exists.
        val currentlySubscribedLevelIndex = subscriptionLevelGroup?.subscriptionLevels?.let {
            it.forEachIndexed { index, level ->
                if (level.name == currentlySubscribedLevel?.name) return@let index
            }
            return@let -1
        } ?: -1
        // Example: with levels [basic, premium] and premium subscribed, the subscribed index is 1;
        // selecting basic gives 0 <= 1, so true, while selecting premium with basic subscribed
        // gives 1 <= 0, so false.
        val selectedLevelIndex = subscriptionLevelGroup?.subscriptionLevels?.indexOf(getSelectedLevel())?:-1
        // The selected level counts as subscribed when it is at or below the currently subscribed level
        _isSubscribedToSelectedLevel.postValue((currentlySubscribedLevelIndex >= 0 && selectedLevelIndex >= 0 && selectedLevelIndex <= currentlySubscribedLevelIndex))
        if (getSelectedLevel()!=null) {
            // Only active IDs that appear in the selected level's subs are offered.
            val slgSubIds = auth.getActiveSubscriptionIds().filter { getSelectedLevel()!!.subs.contains(it) }
            _subscriptions.postValue(slgSubIds.map { subscriptionForId(it) })
        } else {
            val activeSubscriptionIds = auth.getActiveSubscriptionIds()
            _subscriptions.postValue(activeSubscriptionIds.map { subscriptionForId(it) })
        }
    }
    /**
     * Price and small print come from localisable strings keyed by the subscription ID and filled
     * with the auth object's pricing substitutions.
     */
    private fun subscriptionForId(subscriptionId: String) = Subscription(
        subscriptionId,
        StringUtils.getNamedLocalisableStringWithSubstitutions("subscribe_to_${subscriptionId}", auth.productPricingSubstitutions()),
        StringUtils.getNamedLocalisableStringWithSubstitutions("thereafter_for_${subscriptionId}", auth.productPricingSubstitutions())
    )

    var selectedSubscriptionId : String? = null
    fun subscribe(activity: Activity, id: String) {
        auth.storeSubscribe(activity, id)
    }

    fun updateSubscriptions() {
        // Reloads inside the callback, so the lists are rebuilt from the active IDs after auth
        // finishes its update.
        auth.updateSubscriptions {
            loadSubscriptions()
        }
    }

    companion object {
        const val SUBSCRIBED_TO_LEVEL_ID = "com.altero.pugpigbolt.viewmodel.SubscribeViewModel.SUBSCRIBED_TO_LEVEL_ID"
    }

    override fun onCleared() {
        super.onCleared()
        // The listener was registered only when a level group existed.
        if(subscriptionLevelGroup !== null) {
            auth.removeOnAuthChanged(hashCode())
        }
    }
}
