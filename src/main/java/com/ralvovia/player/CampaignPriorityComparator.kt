/*
 * Sorts visual campaigns highest priority first by swapping arguments to compareValues.
 */
package com.ralvovia.player

import com.ralvovia.player.data.VisualCampaign

internal class CampaignPriorityComparator : Comparator<VisualCampaign> {
    override fun compare(a: VisualCampaign, b: VisualCampaign): Int =
        compareValues(b.priority, a.priority)
}
