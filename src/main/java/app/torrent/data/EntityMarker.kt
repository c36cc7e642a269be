/*
 * Declares an empty interface in the torrent data package with no members to implement.
 */
package app.torrent.data

interface EntityMarker
