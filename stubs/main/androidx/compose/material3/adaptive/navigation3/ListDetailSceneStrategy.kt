// Stand-in for androidx.compose.material3.adaptive:adaptive-navigation3, which no registry here
// serves: only what NavDisplay.kt calls. The strategy lays the last list entry and the detail entry
// on top of it side by side when the directive allows two panes; otherwise it gives no scene and
// navigation3 shows the single top entry.
package androidx.compose.material3.adaptive.navigation3

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.adaptive.layout.PaneScaffoldDirective
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation3.runtime.NavEntry
import androidx.navigation3.scene.Scene
import androidx.navigation3.scene.SceneStrategy
import androidx.navigation3.scene.SceneStrategyScope

class ListDetailSceneStrategy<T : Any>(private val directive: PaneScaffoldDirective) : SceneStrategy<T> {

    override fun SceneStrategyScope<T>.calculateScene(entries: List<NavEntry<T>>): Scene<T>? {
        if (directive.maxHorizontalPartitions < 2) return null
        val detail = entries.lastOrNull()?.takeIf { it.metadata.containsKey(DETAIL) } ?: return null
        val list = entries.dropLast(1).lastOrNull { it.metadata.containsKey(LIST) } ?: return null
        return ListDetailScene(listOf(list, detail), entries.dropLast(1))
    }

    companion object {
        private const val LIST = "ListDetailSceneStrategy-List"
        private const val DETAIL = "ListDetailSceneStrategy-Detail"

        fun listPane(): Map<String, Any> = mapOf(LIST to true)

        fun detailPane(): Map<String, Any> = mapOf(DETAIL to true)
    }
}

private class ListDetailScene<T : Any>(
    override val entries: List<NavEntry<T>>,
    override val previousEntries: List<NavEntry<T>>,
) : Scene<T> {
    override val key: Any = entries.map { it.contentKey }
    override val content: @Composable () -> Unit = {
        Row(Modifier.fillMaxSize()) {
            entries.forEach { entry -> Box(Modifier.weight(1f)) { entry.Content() } }
        }
    }
}

@Composable
fun <T : Any> rememberListDetailSceneStrategy(directive: PaneScaffoldDirective): ListDetailSceneStrategy<T> =
    remember(directive) { ListDetailSceneStrategy(directive) }
