/*
 * Installs at most one lookup or preset effect, read from a file path, into a filter chain that
 * innerChainAdd must supply first. setEffect takes the previous filter off the chain. It then
 * builds a new filter from the preset parsed from the file, adds it, and records the path.
 * setIntensity only reaches group filters. clear removes the filter and forgets the path, so the
 * same file can be applied again.
 */
package com.mm.beauty.lookup

import androidx.annotation.FloatRange
import com.cosmos.beauty.module.lookup.ILookupModule
import com.mm.beauty.filtergroup.FilterChainHolder
import com.mm.beauty.filterchain.FilterChainOperator
import com.mm.beauty.preset.PresetFilterProvider
import com.mm.mmutil.app.AppContext
import com.momo.mcamera.filtermanager.MMFilter
import com.momo.mcamera.filtermanager.MMPresetFilter
import com.momo.mcamera.mask.FaceDetectSingleLineGroup
import com.momo.mcamera.mask.NormalFilter
import project.android.imageprocessing.filter.BasicFilter
import project.android.imageprocessing.filter.SingleLineGroupFilter
import java.io.File

class LookupModuleImpl: ILookupModule {

    /**
     * Path of the installed effect; setEffect returns early when asked for this same path again.
     */
    private var effectPath: String? = null
    /**
     * Set only by innerChainAdd. It is cast to FaceDetectSingleLineGroup for removal and to
     * FilterChainHolder for adding, so the operator must be both.
     */
    private var filterChain: FilterChainOperator? = null
    /**
     * Filter this module last added to the chain, kept so it can be removed or its intensity
     * changed.
     */
    private var basicFilter: BasicFilter? = null
    private val presetFilterProvider: PresetFilterProvider by lazy {
        PresetFilterProvider()
    }

    override fun setEffect(path: String) {
        // With no chain attached, setEffect is ignored and nothing is recorded.
        val filterChain = filterChain ?: return
        if (path.isEmpty() || path == effectPath) {
            return
        }

        val file = File(path)
        if (!file.exists()) {
            return
        }
        // The old filter comes off the line before a new one is built, so the chain holds only one
        // effect filter from this module.
        basicFilter?.apply {
            (filterChain as FaceDetectSingleLineGroup).removeFilterFromLine(this)
        }

        val presetFilter: MMPresetFilter? = presetFilterProvider.getPresetFilter(file)
        // A file that yields no preset still gets a NormalFilter, so every accepted path adds some
        // filter.
        if (presetFilter == null) {
            basicFilter = NormalFilter()
        } else if (presetFilter.lookupUrl == null && presetFilter.manifestUrl == null) {
            val group = MMFilter.getFilterGroupByUnits(
                presetFilter.processUnits,
                AppContext.getContext()
            )
            basicFilter = SingleLineGroupFilter(group)
        } else {
            // A preset that names a lookup or manifest file is built from its process units only
            // if one of those files exists on disk; otherwise it falls back to NormalFilter.
            val hasLookup = File(presetFilter.lookupUrl ?: "").exists()
            val hasManifest = File(presetFilter.manifestUrl ?: "").exists()
            if (!hasLookup && !hasManifest) {
                basicFilter = NormalFilter()
            } else {
                val group = MMFilter.getFilterGroupByUnits(
                    presetFilter.processUnits,
                    AppContext.getContext()
                )
                basicFilter = SingleLineGroupFilter(group)
            }
        }
        filterChain.apply {
            (this as FilterChainHolder).addFilter(basicFilter!!)
        }
        // A new group filter starts at intensity 0, so the effect stays invisible until
        // setIntensity is called.
        effectPath = path
        (basicFilter as? SingleLineGroupFilter)?.setIntensity(0f)
    }

    /**
     * Has no effect on NormalFilter or when no filter is installed.
     */
    override fun setIntensity(@FloatRange(from = 0.0, to = 1.0) value: Float) {
        (basicFilter as? SingleLineGroupFilter)?.setIntensity(value)
    }

    override fun clear() {
        // When no filter is installed, nothing is removed and effectPath is left as it is.
        basicFilter?.apply {
            (filterChain as FaceDetectSingleLineGroup?)?.removeFilterFromLine(this)
            basicFilter = null
            effectPath = null
        }
    }

    override fun innerChainAdd(filterChainModifyOperator: FilterChainOperator) {
        // Only stores the chain; an existing filter is not re-added here.
        filterChain = filterChainModifyOperator
    }

    override fun innerChainRemove(filterChainModifyOperator: FilterChainOperator) {
        // Takes the filter off the given chain but keeps basicFilter and effectPath, so a later
        // setEffect with the same path returns early.
        basicFilter?.apply {
            (filterChainModifyOperator as FaceDetectSingleLineGroup).removeFilterFromLine(this)
        }
    }
}
