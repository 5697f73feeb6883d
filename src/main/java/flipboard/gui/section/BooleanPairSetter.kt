/*
 * Writes its two arguments into two shared boolean refs, first fieldA, then fieldB.
 */
package flipboard.gui.section

import kotlin.jvm.internal.Ref

internal class BooleanPairSetter(
	private val fieldA: Ref.BooleanRef,
	private val fieldB: Ref.BooleanRef,
) : (Boolean, Boolean) -> Unit {
	override fun invoke(a: Boolean, b: Boolean) {
		fieldA.element = a
		fieldB.element = b
	}
}
