package flipboard.io

import flipboard.service.Section

/**
 * The user's home carousel: the sections pinned to it ([favorites]) and the sections the user
 * opted out of ([optOuts]).
 */
class FavoritesAndOptOuts(val favorites: List<Section>, val optOuts: List<Section>)
