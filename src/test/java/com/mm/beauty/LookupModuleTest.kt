/*
 * Checks how LookupModuleImpl reacts to valid presets, non-presets, repeated or missing paths,
 * clear and unregistration. The chain contents are read through lineFilters.
 */
package com.mm.beauty

import com.mm.beauty.lookup.LookupModuleImpl
import com.mm.beauty.render.RenderModuleManager
import com.momo.mcamera.mask.NormalFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import project.android.imageprocessing.filter.SingleLineGroupFilter
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LookupModuleTest {

    @Test
    fun setEffectPutsOneFilterOnTheChainAndIgnoresWhatIsNoEffect() {
        val (dir, _) = setUpApp(modelsLocal = false)
        val preset = File(dir, "warm").apply { mkdirs() }
        // A folder preset with two process units, which become the two filters of one group.
        File(preset, "preset.json").writeText("""{"lookupUrl": "lut.png", "processUnits": ["lookup", "sharpen"]}""")
        File(preset, "lut.png").writeText("lut")
        // A valid preset whose lookup file does not exist.
        val missingFiles = File(dir, "gone.json").apply { writeText("""{"lookupUrl": "no.png", "processUnits": ["lookup"]}""") }
        val notPreset = File(dir, "plain.txt").apply { writeText("plain") }
        val manager = RenderModuleManager()
        val chain = manager.filterChainOperator.chain
        val lookup = LookupModuleImpl()
        lookup.setEffect(preset.path)
        manager.registerModule(lookup)
        // setEffect before registration leaves the chain empty.
        assertTrue(lineFilters(chain).isEmpty())

        lookup.setEffect(preset.path)
        // After registration, the same path yields a single group. Its intensity starts at 0 until
        // setIntensity runs.
        val group = lineFilters(chain).single() as SingleLineGroupFilter
        assertEquals(2, group.filters.size)
        assertEquals(0f, group.intensity)
        lookup.setIntensity(0.6f)
        assertEquals(0.6f, group.intensity)
        // With a lookup in place, the output texture differs from the input.
        assertNotEquals(7, manager.renderFrame(7, frame()))

        // An empty path, the current path and a missing path all keep the existing group object.
        listOf("", preset.path, File(dir, "missing").path).forEach { lookup.setEffect(it) }
        assertSame(group, lineFilters(chain).single())

        // A file that is not a preset, and a preset without its files, both replace the group with
        // a NormalFilter.
        lookup.setEffect(notPreset.path)
        assertTrue(lineFilters(chain).single() is NormalFilter)
        lookup.setEffect(missingFiles.path)
        assertTrue(lineFilters(chain).single() is NormalFilter)

        lookup.clear()
        // After clear, rendering returns the input texture unchanged.
        assertEquals(7, manager.renderFrame(7, frame()))
        lookup.setEffect(missingFiles.path)
        // A later setEffect still leaves exactly one filter on the chain.
        assertEquals(1, lineFilters(chain).size)
        manager.unRegisterModule(lookup)
        assertTrue(lineFilters(chain).isEmpty())
    }
}
