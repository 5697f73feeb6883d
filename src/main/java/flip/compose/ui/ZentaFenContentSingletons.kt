/*
 * Holds ten lambda-valued properties inside a Kotlin object, so each is created once and the same
 * instance is handed to every caller. Each is built by o0.c_2.c with its own integer key and
 * false, and each takes a composer and a changed flag word. Every body has the same shape: it
 * tests bits of changed and composer.k(), then either runs its content or calls composer.I().
 * Content runs between an opening l_2.Z call and a closing l_2.Y call, both made only when l_2.O()
 * is true. Items are fed sample ActionType objects or string resources read through g_2, with
 * empty callbacks.
 */
package flip.compose.ui

import f2.h_2
import h0.j_2
import h0.l_2
import q1.g_2
import u.p0_2
import u.s0_2
import app.action.ActionType
import res.StringRes as Strings

/**
 * Shared composable lambdas for the create-flip-content screen.
 */
internal object ZentaFenContentSingletons {
    /**
     * Unlike the others, this lambda takes an item as well as the composer and flag word, so its
     * mask is 0x51 compared against 16 rather than 0xb against 2. For example, changed = 16 gives
     * 16 and 0x51 = 16, so the else branch depends on composer.k(), while changed = 0 gives 0 and
     * the body runs.
     */
    val spacerLambda: (v.g_2, j_2, Int) -> Unit =
        o0.c_2.c(-1068075917, false) { item: v.g_2, composer: j_2, changed: Int ->
            // Skips only when the inputs are unchanged and the composer allows skipping
            if ((changed and 0x51) != 16 || !composer.k()) {
                // The key passed to l_2.Z matches the one given to o0.c_2.c above, and the string
                // names this lambda; the same pairing is repeated in every property below.
                if (l_2.O()) {
                    l_2.Z(
                        -1068075917,
                        changed,
                        -1,
                        "com.example.flip_compose.ui.ComposableSingletons\$ZentaFenContentScreenKt.lambda-1.<anonymous> (ZentaFenContentScreen.kt:195)",
                    )
                }
                // The one content call here hands s0_2.a a value built by p0_2.r from s0.g_2.l0
                // and h_2.m(12), plus the composer and the literal 6.
                s0_2.a(
                    p0_2.r(
                        s0.g_2.l0,
                        h_2.m(
                            12,
                        ),
                    ),
                    composer,
                    6,
                )
                // This must close what the Z call opened, so it sits after the content under the
                // same l_2.O() test; if both tests do not match, only one side runs.
                if (l_2.O()) {
                    l_2.Y()
                }
            } else {
                // Reached only when the masked flags equal 16 and composer.k() returns true; no
                // content is emitted on this path.
                composer.I()
            }
        }

    /**
     * With changed = 2, 2 and 0xb = 2, so composer.k() decides; with changed = 3 or 10, the masked
     * value is 3 or 10 and the body always runs. Between the guarded Z and Y calls this lambda
     * emits nothing.
     */
    val emptyContentLambda: (j_2, Int) -> Unit =
        o0.c_2.c(1131309881, false) { composer: j_2, changed: Int ->
            if ((changed and 0xb) != 2 || !composer.k()) {
                if (l_2.O()) {
                    l_2.Z(
                        1131309881,
                        changed,
                        -1,
                        "com.example.flip_compose.ui.ComposableSingletons\$ZentaFenContentScreenKt.lambda-2.<anonymous> (ZentaFenContentScreen.kt:779)",
                    )
                }
                if (l_2.O()) {
                    l_2.Y()
                }
            } else {
                composer.I()
            }
        }

    /**
     * This and the next lambda differ only in the third ToggleAction argument: true here, false
     * there.
     */
    val captionedFlipLambda: (j_2, Int) -> Unit =
        o0.c_2.c(-1478629830, false) { composer: j_2, changed: Int ->
            if ((changed and 0xb) != 2 || !composer.k()) {
                if (l_2.O()) {
                    l_2.Z(
                        -1478629830,
                        changed,
                        -1,
                        "com.example.flip_compose.ui.ComposableSingletons\$ZentaFenContentScreenKt.lambda-3.<anonymous> (ZentaFenContentScreen.kt:826)",
                    )
                }
                // The sample action uses placeholder literals, empty strings and 0L for its last
                // field. The callback is empty, so interacting with this item has no effect.
                ToggleActionItem(
                    ActionType.ToggleAction(
                        "",
                        "Caption",
                        true,
                        "Flip Name",
                        "Author Name",
                        "",
                        "",
                        "",
                        0L,
                    ),
                    { },
                    composer,
                    48,
                )
                if (l_2.O()) {
                    l_2.Y()
                }
            } else {
                composer.I()
            }
        }

    /**
     * Same flow as the captioned lambda, but with the boolean set to false, so the two show the
     * item in both of its states.
     */
    val uncaptionedFlipLambda: (j_2, Int) -> Unit =
        o0.c_2.c(1613350021, false) { composer: j_2, changed: Int ->
            if ((changed and 0xb) != 2 || !composer.k()) {
                if (l_2.O()) {
                    l_2.Z(
                        1613350021,
                        changed,
                        -1,
                        "com.example.flip_compose.ui.ComposableSingletons\$ZentaFenContentScreenKt.lambda-4.<anonymous> (ZentaFenContentScreen.kt:850)",
                    )
                }
                ToggleActionItem(
                    ActionType.ToggleAction(
                        "",
                        "Caption",
                        false,
                        "Flip Name",
                        "Author Name",
                        "",
                        "",
                        "",
                        0L,
                    ),
                    { },
                    composer,
                    48,
                )
                if (l_2.O()) {
                    l_2.Y()
                }
            } else {
                composer.I()
            }
        }

    /**
     * Same guard on 0xb and 2 as the other two-parameter lambdas, followed by one SubmitActionItem
     * call.
     */
    val titleDescriptionLambda: (j_2, Int) -> Unit =
        o0.c_2.c(1099353276, false) { composer: j_2, changed: Int ->
            if ((changed and 0xb) != 2 || !composer.k()) {
                if (l_2.O()) {
                    l_2.Z(
                        1099353276,
                        changed,
                        -1,
                        "com.example.flip_compose.ui.ComposableSingletons\$ZentaFenContentScreenKt.lambda-5.<anonymous> (ZentaFenContentScreen.kt:874)",
                    )
                }
                // SubmitAction takes eight arguments here, one fewer than ToggleAction and
                // ChoiceAction, and ends with 0L like them.
                SubmitActionItem(
                    ActionType.SubmitAction(
                        "",
                        "Title",
                        "Description",
                        "Author",
                        "",
                        "Publisher Name",
                        "",
                        0L,
                    ),
                    { },
                    composer,
                    48,
                )
                if (l_2.O()) {
                    l_2.Y()
                }
            } else {
                composer.I()
            }
        }

    /**
     * Follows the common pattern with a ChoiceActionItem as its only content.
     */
    val articleTitleLambda: (j_2, Int) -> Unit =
        o0.c_2.c(-594291417, false) { composer: j_2, changed: Int ->
            if ((changed and 0xb) != 2 || !composer.k()) {
                if (l_2.O()) {
                    l_2.Z(
                        -594291417,
                        changed,
                        -1,
                        "com.example.flip_compose.ui.ComposableSingletons\$ZentaFenContentScreenKt.lambda-6.<anonymous> (ZentaFenContentScreen.kt:897)",
                    )
                }
                // The first two ChoiceAction arguments are empty, so the readable text starts at
                // the third, "Article Title".
                ChoiceActionItem(
                    ActionType.ChoiceAction(
                        "",
                        "",
                        "Article Title",
                        "Flip Name",
                        "Item Attribution",
                        "",
                        "",
                        "",
                        0L,
                    ),
                    { },
                    composer,
                    48,
                )
                if (l_2.O()) {
                    l_2.Y()
                }
            } else {
                composer.I()
            }
        }

    /**
     * This is the first of the lambdas whose text comes from string resources rather than
     * literals.
     */
    val labelPairLambda: (j_2, Int) -> Unit =
        o0.c_2.c(-1778809649, false) { composer: j_2, changed: Int ->
            if ((changed and 0xb) != 2 || !composer.k()) {
                if (l_2.O()) {
                    l_2.Z(
                        -1778809649,
                        changed,
                        -1,
                        "com.example.flip_compose.ui.ComposableSingletons\$ZentaFenContentScreenKt.lambda-7.<anonymous> (ZentaFenContentScreen.kt:921)",
                    )
                }
                // Both strings are looked up through g_2.b with the composer and 0 on every run of
                // the body, then passed with an empty callback and 384.
                LabelPairItem(
                    g_2.b(Strings.firstPairTitle, composer, 0),
                    g_2.b(Strings.firstPairDescription, composer, 0),
                    { },
                    composer,
                    384,
                )
                if (l_2.O()) {
                    l_2.Y()
                }
            } else {
                composer.I()
            }
        }

    /**
     * Shows one title and one description from resources, using the same argument layout as the
     * pair lambdas.
     */
    val singleLabelLambda: (j_2, Int) -> Unit =
        o0.c_2.c(-122469219, false) { composer: j_2, changed: Int ->
            if ((changed and 0xb) != 2 || !composer.k()) {
                if (l_2.O()) {
                    l_2.Z(
                        -122469219,
                        changed,
                        -1,
                        "com.example.flip_compose.ui.ComposableSingletons\$ZentaFenContentScreenKt.lambda-8.<anonymous> (ZentaFenContentScreen.kt:936)",
                    )
                }
                // Uses the same linkTitle resource as the last lambda, but a different
                // description.
                SingleLabelItem(
                    g_2.b(Strings.linkTitle, composer, 0),
                    g_2.b(Strings.linkDescription, composer, 0),
                    { },
                    composer,
                    384,
                )
                if (l_2.O()) {
                    l_2.Y()
                }
            } else {
                composer.I()
            }
        }

    /**
     * Same layout as labelPairLambda, but reads the second title and description resources instead
     * of the first.
     */
    val publisherPairLambda: (j_2, Int) -> Unit =
        o0.c_2.c(-2009537918, false) { composer: j_2, changed: Int ->
            if ((changed and 0xb) != 2 || !composer.k()) {
                if (l_2.O()) {
                    l_2.Z(
                        -2009537918,
                        changed,
                        -1,
                        "com.example.flip_compose.ui.ComposableSingletons\$ZentaFenContentScreenKt.lambda-9.<anonymous> (ZentaFenContentScreen.kt:951)",
                    )
                }
                LabelPairItem(
                    g_2.b(Strings.secondPairTitle, composer, 0),
                    g_2.b(Strings.secondPairDescription, composer, 0),
                    { },
                    composer,
                    384,
                )
                if (l_2.O()) {
                    l_2.Y()
                }
            } else {
                composer.I()
            }
        }

    /**
     * This is the only lambda that builds one of its strings with a format argument.
     */
    val twitterLinkLambda: (j_2, Int) -> Unit =
        o0.c_2.c(2046394058, false) { composer: j_2, changed: Int ->
            if ((changed and 0xb) != 2 || !composer.k()) {
                if (l_2.O()) {
                    l_2.Z(
                        2046394058,
                        changed,
                        -1,
                        "com.example.flip_compose.ui.ComposableSingletons\$ZentaFenContentScreenKt.lambda-10.<anonymous> (ZentaFenContentScreen.kt:966)",
                    )
                }
                // The description goes through g_2.c instead of g_2.b, with "twitter.com" as the
                // single element of the argument array and 64 in place of 0, while the title
                // reuses linkTitle through g_2.b.
                SingleLabelItem(
                    g_2.b(Strings.linkTitle, composer, 0),
                    g_2.c(Strings.linkDomainDescription, arrayOf<Any>("twitter.com"), composer, 64),
                    { },
                    composer,
                    384,
                )
                if (l_2.O()) {
                    l_2.Y()
                }
            } else {
                composer.I()
            }
        }
}
