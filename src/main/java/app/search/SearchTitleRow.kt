/*
 * Row carrying only a title string, built on ResultRow with 7.
 */
package app.search

class SearchTitleRow(val title: String): ResultRow(7)
