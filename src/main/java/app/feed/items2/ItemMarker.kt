/*
 * Declares an empty marker interface with no members.
 */
package app.feed.items2

interface ItemMarker
