/*
 * Row holding one search result item, built on ResultRow with 0.
 */
package app.search

import flipboard.model.SearchResultItem

class SearchResultRow(val searchResult: SearchResultItem): ResultRow(0)
