package app.commentary

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import com.flipboard.data.models.Commentary

internal class LikesItemRenderer(
    private val likes: List<Commentary>,
    private val sheet: CommentaryComposeBottomSheet,
) : (LazyItemScope, Int, Composer, Int) -> Unit {

    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        flags: Int,
    ) {
        renderItem(scope, index, composer, flags)
    }

    fun renderItem(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        flags: Int,
    ) {
        // Bits 0xE record whether scope changed. If the caller left them unset, the composer is
        // asked: 4 means changed, 2 means same.
        val updatedScope =
            if ((flags and 0xE) == 0) {
                flags or
                        if (composer.changed(scope)) {
                            4
                        } else {
                            2
                        }
            } else {
                flags
            }

        // Bits 0x70 do the same for index: 0x20 means changed, 0x10 means same.
        val updatedFlags =
            if ((flags and 0x70) == 0) {
                updatedScope or
                        if (composer.changed(index)) {
                            0x20
                        } else {
                            0x10
                        }
            } else {
                updatedScope
            }

        // Skip recomposition when neither scope nor index changed.
        if ((updatedFlags and 0x2DB) == 0x92 && composer.skipping) {
            // With incoming 0x80 and both inputs unchanged, 0x80|0x2|0x10 = 0x92, so the body is
            // skipped. A changed scope gives 0x94 and renders.
            composer.skipToGroupEnd()
            return
        }

        // Index must lie within likes. A new link handler is built on each render.
        LikesCommentaryViews.LikesItem(
            item = likes[index],
            onSectionLinkClick = LikesLinkClick(sheet),
            composer = composer,
            flags = 8,
        )
    }
}
