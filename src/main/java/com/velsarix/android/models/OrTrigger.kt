/*
 * Holds serializable "or" groups that map a key to qualifier and threshold pairs, reports whether
 * a numeric value for a key meets any threshold in any group, and turns the groups back into plain
 * maps.
 */
package com.velsarix.android.models

import com.velsarix.android.enums.PNConditionTriggerQualifier
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OrTrigger(
    @SerialName("or")
    val ors: List<Map<String, Map<PNConditionTriggerQualifier, String>>>? = null
) {
    internal fun matches(key: String, value: String): Boolean {
        if (ors == null) return false
        val predicate = { criteria: Collection<Map<PNConditionTriggerQualifier, String>>, envValue: Double ->
            criteria.any {
                it.entries.any { criteriaEntry ->
                    val qualifier = criteriaEntry.key
                    // A threshold that does not parse as a number counts as unmatched and does not
                    // throw.
                    val expectedValue = criteriaEntry.value.toDoubleOrNull() ?: return@any false

                    when (qualifier) {
                        PNConditionTriggerQualifier.GT -> envValue > expectedValue
                        PNConditionTriggerQualifier.GTE -> envValue >= expectedValue
                        PNConditionTriggerQualifier.LT -> envValue < expectedValue
                        PNConditionTriggerQualifier.LTE -> envValue <= expectedValue
                        PNConditionTriggerQualifier.EQ -> envValue == expectedValue
                    }
                }
            }
        }

        // the criteria of every group are evaluated
        val criteria = ors.flatMap { it.filterKeys { k -> k == key }.values }
        // Non-numeric input returns false before any criterion is checked; for key "x" and value
        // "5", groups [{x:{GT:"3"}},{x:{LT:"1"}}] yield true through GT.
        val envValueAsDouble = value.toDoubleOrNull() ?: return false
        return predicate(criteria, envValueAsDouble)
    }

    fun toSimpleObject(): Map<String, Any?> {
        // Qualifier keys become their enum names, so the result holds only strings, maps and
        // lists.
        val _ors = ors?.map { it.mapValues { entry -> entry.value.mapKeys { (k, _) -> k.name } } }

        return mapOf(
            "or" to _ors
        )
    }
}
