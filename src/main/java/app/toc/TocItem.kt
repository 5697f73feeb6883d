package app.toc

import flipboard.model.TocSection

/** One tile of the TOC grid. */
class TocItem(val section: TocSection)
